package com.evtero.notasplus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
