package com.garrirel.lapsurg;

/**
 * <h>Manifest Class.</h> Manifest class for permissions.
 */
public final class Manifest {

    /**
     * <h>Permission Class.</h>.
     */
    public static final class permission {

        /**
         * Permission to enable Google Cloud messaging.
         */
        public static final String C2D_MESSAGE = "com.cashgain.permission.C2D_MESSAGE";
    }
}
