package com.evbevel.auty

/**
 * Base URLs of the HTTP services the app calls. They default to the real services; runs and tests
 * point them at the local replacements in stubs/servers.
 */
object Endpoints {
    /**
     * These are plain mutable fields, so set them before the first request reads them.
     */
    @JvmField var overpass = "https://overpass-api.de/api/interpreter"
    @JvmField var wompi = "https://production.wompi.co/v1/"
}
