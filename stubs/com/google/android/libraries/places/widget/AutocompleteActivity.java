// Stand-in for the Places SDK's autocomplete screen (the SDK needs Play services): one AutocompleteSupportFragment;
// the chosen Place, or the error, is the screen's result.
package com.google.android.libraries.places.widget;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import java.util.List;

public class AutocompleteActivity extends FragmentActivity implements PlaceSelectionListener {
    public static final int RESULT_ERROR = 2;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutocompleteSupportFragment fragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = AutocompleteSupportFragment.newInstance();
            fragment.setPlaceFields((List<Place.Field>) getIntent().getSerializableExtra(Autocomplete.EXTRA_FIELDS));
            String country = getIntent().getStringExtra(Autocomplete.EXTRA_COUNTRY);
            if (country != null) fragment.setCountry(country);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
        fragment.setOnPlaceSelectedListener(this);
    }

    @Override
    public void onPlaceSelected(Place place) {
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }

    @Override
    public void onError(Status status) {
        // The result carries no Status here; the SDK's screen puts it in the result intent, where
        // Autocomplete.getStatusFromIntent reads it.
        setResult(status.isCanceled() ? RESULT_CANCELED : RESULT_ERROR);
        finish();
    }
}
