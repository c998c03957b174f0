// Stand-in for the Places SDK's autocomplete screen modes (the SDK needs Play services).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
