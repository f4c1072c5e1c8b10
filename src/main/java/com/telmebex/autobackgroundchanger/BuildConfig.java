package com.telmebex.autobackgroundchanger;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
