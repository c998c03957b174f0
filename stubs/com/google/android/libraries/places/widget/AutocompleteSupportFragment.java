// Stand-in for the Places SDK's autocomplete widget (the SDK needs Play services): a real Fragment holding a search
// button and a text field. When the search is sent (keyboard action or button) the typed text is looked up through
// the Places geocoder (android.location.Geocoder); the first address in the allowed countries comes back as a Place,
// else onError.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private final List<Place.Field> placeFields = new ArrayList<>();
    private final List<String> countries = new ArrayList<>();
    private PlaceSelectionListener listener;
    private CharSequence hint;
    private CharSequence text;
    private EditText input;

    public static AutocompleteSupportFragment newInstance() {
        return new AutocompleteSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        ImageView button = new ImageView(inflater.getContext());
        button.setId(R.id.places_autocomplete_search_button);
        button.setImageResource(android.R.drawable.ic_menu_search);
        // A tap on the button searches the typed text at once; the SDK's widget opens its
        // autocomplete screen instead.
        button.setOnClickListener(v -> search());
        input = new EditText(inflater.getContext());
        input.setId(R.id.places_autocomplete_search_input);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setHint(hint);
        input.setText(text);
        input.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        view.addView(button);
        view.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    @Override
    public void onDestroyView() {
        text = input.getText();
        input = null;
        super.onDestroyView();
    }

    public void setPlaceFields(List<Place.Field> fields) {
        placeFields.clear();
        placeFields.addAll(fields);
    }

    public void setCountry(String country) {
        setCountries(country);
    }

    public void setCountries(String... countries) {
        this.countries.clear();
        this.countries.addAll(Arrays.asList(countries));
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (input != null) input.setHint(hint);
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (input != null) input.setText(text);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search() {
        String query = input.getText().toString().trim();
        if (query.isEmpty()) {
            if (listener != null) listener.onError(Status.RESULT_CANCELED);
            return;
        }
        if (!Places.isInitialized()) {
            fail(CommonStatusCodes.DEVELOPER_ERROR, "Places must be initialized first");
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        // Up to five geocoder matches are asked for, and the first usable one is taken with no
        // list to pick from; the SDK shows predictions as the user types and uses the one tapped.
        Places.getGeocoder().getFromLocationName(query, 5, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                main.post(() -> select(query, addresses));
            }

            @Override
            public void onError(String message) {
                main.post(() -> fail(CommonStatusCodes.NETWORK_ERROR, message));
            }
        });
    }

    private void select(String query, List<Address> addresses) {
        for (Address found : addresses) {
            if (!found.hasLatitude() || !found.hasLongitude()) continue;
            if (!countries.isEmpty() && !countries.contains(found.getCountryCode())) continue;
            String name = found.getFeatureName() != null ? found.getFeatureName() : query;
            String address = found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : name;
            Place place = new Place(placeFields.contains(Place.Field.NAME) ? name : null,
                    placeFields.contains(Place.Field.ADDRESS) ? address : null,
                    placeFields.contains(Place.Field.LAT_LNG) ? new LatLng(found.getLatitude(), found.getLongitude()) : null);
            if (input != null) input.setText(name);
            if (listener != null) listener.onPlaceSelected(place);
            return;
        }
        fail(CommonStatusCodes.ERROR, "No place found for " + query);
    }

    private void fail(int code, String message) {
        if (listener != null) listener.onError(new Status(code, message));
    }
}
