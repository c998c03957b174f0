package app.callbacks;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;
import com.evbevel.auty.activities.SolicitudActivity;

import java.util.List;

/**
 * Background task that turns the origin coordinate into a "City, Colombia" label.
 */
public final class CityLookupCoroutine extends s3.i implements z3.c_2 {
    public final SolicitudActivity activity;

    public CityLookupCoroutine(SolicitudActivity activity, q3.d_2 completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final q3.d_2 create(Object value, q3.d_2 completion) {
        return new CityLookupCoroutine(activity, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((CityLookupCoroutine) create(p1, (q3.d_2) p2)).invokeSuspend(m3.p.a);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        n3.x_2.M(value);
        SolicitudActivity solicitudActivity = activity;
        LatLng latLng = solicitudActivity.originLatLng;
        // With no origin yet, the default city is returned without calling the geocoder.
        if (latLng == null) {
            return "Bogotá, Colombia";
        }
        try {
            // Only the first result is requested; the geocoder may block, and any failure falls
            // back to the default label.
            List<Address> addresses = solicitudActivity.getGeocoder().getFromLocation(latLng.latitude, latLng.longitude, 1);
            String city = null;
            // Prefer the locality, then the sub-admin area, then the default city
            if (addresses == null || (Address) n3.k_2.M(addresses) == null || ((Address) n3.k_2.M(addresses)).getLocality() == null) {
                if (addresses != null && (Address) n3.k_2.M(addresses) != null) {
                    city = ((Address) n3.k_2.M(addresses)).getSubAdminArea();
                }
                // If neither locality nor sub-admin area is available, "Bogotá" is used, giving
                // "Bogotá, Colombia".
                city = city == null ? "Bogotá" : city;
            } else {
                city = ((Address) n3.k_2.M(addresses)).getLocality();
            }
            return city + ", Colombia";
        } catch (Exception e) {
            return "Bogotá, Colombia";
        }
    }
}
