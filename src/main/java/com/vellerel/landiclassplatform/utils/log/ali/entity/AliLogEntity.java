/*
 * Base log payload for Gson. Construction fills perf with a used-and-total memory string and with
 * empty Net and Sdk objects, so callers and subclasses only set the remaining fields before
 * serializing.
 */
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

    /**
     * Gson serializes the runtime class, so subclass fields appear beside perf, and the private
     * mem field is included as well.
     */
    public String toString(Gson gson) {
        return gson.toJson(this);
    }

    private String obtainMemoryInfo() {
        long totalBytes = FileUtil.getTotalMemorySize(MyApplication.getInstance());
        long availableBytes = FileUtil.getAvailableMemory(MyApplication.getInstance());

        // The subtraction happens in long before the result becomes a double, and both values are
        // divided by 1024*1024 to give megabytes. For example, 4294967296 bytes total and
        // 1073741824 available give 3072 used and 4096 total, formatted and joined by a literal d.
        double usedMb = totalBytes - availableBytes;
        usedMb /= 1024L * 1024;
        String usedText = NumberUtil.keepTwoDecimalPlaces(usedMb);

        double totalMb = totalBytes;
        totalMb/= 1024L * 1024;
        String totalText = NumberUtil.keepTwoDecimalPlaces(totalMb);
        return usedText + "d" + totalText;
    }

    public static class Perf {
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
