package io.xlink.camera.scan.main;

/**
 * Enum to identify the origin of the current Intent.
 */
enum IntentSource {
    /**
     * Package-private, so only classes in this package can use these values.
     */
    NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
