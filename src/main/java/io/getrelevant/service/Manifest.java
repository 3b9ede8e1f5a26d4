/*
 * Holds permission name strings as constants, nested so that code reads them as
 * Manifest.permission.NAME.
 */
package io.getrelevant.service;

/**
 * Permission names declared by the application.
 */

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "co.getrelevant.android.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "io.getrelevant.service.permission.MAPS_RECEIVE";
    }
}
