package com.drateRen.application;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
