/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package net.alnotec.acheradios;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "net.alnotec.acheradios.permission.C2D_MESSAGE";

        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
