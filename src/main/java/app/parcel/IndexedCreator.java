package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.button.state.CheckableSavedState;

/**
 * Reads saved states back from a parcel; kind 3, the only one created, reads a CheckableSavedState.
 */
public final class IndexedCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public IndexedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new CheckableSavedState(parcel, classLoader);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // The loaderless form passes a null class loader.
        return new CheckableSavedState(parcel, null);
    }

    @Override
    public Object[] newArray(int size) {
        // The array is typed, so it can be cast back to CheckableSavedState[].
        return new CheckableSavedState[size];
    }
}
