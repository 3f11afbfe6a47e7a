package com.app.smsnix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    // the gateway's base address: the Java system property smsnix.server, else the real one
    public final static String SERVER = System.getProperty("smsnix.server", "http://203.0.113.10/");
}
