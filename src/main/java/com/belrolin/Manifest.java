package com.belrolin;

public final class Manifest {

    /**
     * Permissions that this package requires for applications which depend on it.
     */
    public static final class permission {
        /**
         * Permission string that applications depending on this package must hold, used exactly as
         * written.
         */
        public static final String C2D_MESSAGE = "com.Act2ImpactFund.permission.C2D_MESSAGE";
    }
}
