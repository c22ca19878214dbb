package com.alnelio.cleanmyram;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
