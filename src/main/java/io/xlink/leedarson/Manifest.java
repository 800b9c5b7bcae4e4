package io.xlink.leedarson;

/**
 * Container for public constants.
 */
public final class Manifest {


    /**
     * The nested class lets callers write Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission {
        /**
         * The permission that allows a receiver to receive your C2D messages.
         */
        public static final String C2D_MESSAGE = "com.videogo.open.permission.C2D_MESSAGE";
    }
}
