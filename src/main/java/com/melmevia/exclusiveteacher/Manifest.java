/*
 * Holds the app's one custom permission name as a string constant.
 */
package com.melmevia.exclusiveteacher;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.melmevia.exclusiveteacher.permission.JPUSH_MESSAGE";
    }
}
