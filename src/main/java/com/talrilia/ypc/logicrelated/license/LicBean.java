package com.talrilia.ypc.logicrelated.license;

/**
 * Licence answer of the licence server (read by Gson).
 */
public class LicBean {
    private String license;
    private String sn;

    public String getLicense() {
        return license;
    }

    public String getSn() {
        return sn;
    }
}
