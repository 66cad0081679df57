/*
 * Device report payload whose fields serialize next to the inherited perf object under their own
 * names.
 */
package com.vellerel.landiclassplatform.utils.log.ali.entity;

public class AliSDKDeviceReportEntity extends AliLogEntity {
    public String v;
    public int code;
    public int systime;
    public String cid;
    public String ua;
    public String rmk;
    public String sdk;
}
