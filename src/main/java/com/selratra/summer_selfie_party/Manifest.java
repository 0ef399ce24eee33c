package com.selratra.summer_selfie_party;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name prefixed with the application package to keep it unique.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.selratra.summer_selfie_party.permission.C2D_MESSAGE";
    }
}
