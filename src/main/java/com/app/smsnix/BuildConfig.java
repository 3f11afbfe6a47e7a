package com.app.smsnix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
