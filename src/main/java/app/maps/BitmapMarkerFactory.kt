package app.maps

import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap

/** The steps the trip screens draw a route line with: points and width, colour and joint, round caps, then onto the map at a z-index. */
object BitmapMarkerFactory {
    /**
     * Width is in pixels.
     */
    @JvmStatic
    fun routeOptions(points: List<LatLng>, width: Float): PolylineOptions = PolylineOptions().addAll(points).width(width)

    /**
     * hex must be a Color.parseColor form such as "#RRGGBB"; anything else throws
     * IllegalArgumentException.
     */
    @JvmStatic
    fun withColor(hex: String, options: PolylineOptions, jointType: Int): PolylineOptions =
        options.color(Color.parseColor(hex)).jointType(jointType)

    @JvmStatic
    fun withRoundCap(options: PolylineOptions): PolylineOptions = options.startCap(RoundCap()).endCap(RoundCap())

    /**
     * A higher z-index draws over lines with a lower one.
     */
    @JvmStatic
    fun addToMap(options: PolylineOptions, zIndex: Float, map: GoogleMap): Polyline = map.addPolyline(options.zIndex(zIndex))
}
