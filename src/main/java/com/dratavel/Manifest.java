/*
 * Custom permission names, kept as string constants for use in code.
 */
package com.dratavel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dratavel.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dratavel.permission.MAPS_RECEIVE";
    }
}
