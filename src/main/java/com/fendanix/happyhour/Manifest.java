/*
 * Holds one permission name as a compile-time string constant, nested under permission.
 */
package com.fendanix.happyhour;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.fendanix.happyhour.permission.MAPS_RECEIVE";
    }
}
