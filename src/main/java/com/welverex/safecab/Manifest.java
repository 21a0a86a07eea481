/*
 * Exposes the maps-receive permission name as a string constant in a nested permission class.
 */
package com.welverex.safecab;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.welverex.safecab.permission.MAPS_RECEIVE";
    }
}
