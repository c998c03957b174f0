package app.helpers

/** The service area ("Configs/operative_zone"): a latitude and longitude box, Bogotá's by default; an inactive zone admits everywhere. */
data class OperativeZone(
    val active: Boolean = true,
    val latMin: Double = 3.90,
    val latMax: Double = 4.84,
    val lngMin: Double = -74.25,
    val lngMax: Double = -73.95
)
