package com.dalnelix.ddbaopin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
