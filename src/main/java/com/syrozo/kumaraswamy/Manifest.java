/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.syrozo.kumaraswamy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syrozo.kumaraswamy.permission.C2D_MESSAGE";
    }
}
