/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.teldalia.pubg;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.teldalia.pubg.permission.C2D_MESSAGE";
    }
}
