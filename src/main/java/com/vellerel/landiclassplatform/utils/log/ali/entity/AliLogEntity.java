package com.vellerel.landiclassplatform.utils.log.ali.entity;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;

public class AliLogEntity {
    public Perf perf = new Perf();

    public AliLogEntity() {
        this.perf.mem = this.obtainMemoryInfo();
        this.perf.net = new Net();
        this.perf.net.sdk = new Sdk();
    }

    public String toString(Gson gson) {
        return gson.toJson(this);
    }

    /**
     * Returns used and total memory joined by "d", each divided by 1024*1024. A total of
     * 4294967296 with 1073741824 available gives 3072 and 4096 before formatting.
     */
    private String obtainMemoryInfo() {
        long i = FileUtil.getTotalMemorySize(MyApplication.getInstance());
        long k = FileUtil.getAvailableMemory(MyApplication.getInstance());

        // The subtraction is done in long before converting to double.
        double d1 = i - k;
        d1 /= 1024L * 1024;
        String f1 = NumberUtil.keepTwoDecimalPlaces(d1);

        double d2 = i;
        d2/= 1024L * 1024;
        String f2 = NumberUtil.keepTwoDecimalPlaces(d2);
        return f1 + "d" + f2;
    }

    public static class Perf {
        /**
         * Gson also serializes private fields, so mem still appears in the toString output.
         */
        private String mem;
        public String cpu;
        public Net net;
    }

    public static class Net {
        public Sdk sdk;
        public double api;
        public double mqtt;
        public double pub;
    }

    public static class Sdk {
        public String type;
        public int quality;
        public String ver;
    }
}
