/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package net.minemex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.minemex.permission.C2D_MESSAGE";
    }
}
