// Stand-in for the Places SDK's resource class (the SDK needs Play services): the ids of the autocomplete widget's
// views, declared in the app's res/values/ids.xml.
package com.google.android.libraries.places;

public final class R {
    public static final class id {
        public static final int places_autocomplete_search_button = com.evbevel.auty.R.id.places_autocomplete_search_button;
        public static final int places_autocomplete_search_input = com.evbevel.auty.R.id.places_autocomplete_search_input;
    }
}
