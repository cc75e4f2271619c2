/*
 * Holds three custom permission names, each prefixed with com.melnotix.permission, as string
 * constants inside a nested permission class.
 */
package com.melnotix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melnotix.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.melnotix.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.melnotix.permission.MIPUSH_RECEIVE";
    }
}
