/*
 * Saves and restores a checkable view's checked flag together with the superclass view state,
 * appending the flag to the parcel as an int after the parent's data.
 */
package app.button.state;

import app.parcel.IndexedCreator;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class CheckableSavedState extends AbsSavedState {
    public static final Parcelable.Creator<CheckableSavedState> CREATOR = new IndexedCreator(3);
    public boolean checked;

    /**
     * Restores from a parcel, so it must read fields in the same order writeToParcel wrote them:
     * the superclass state first, then the flag.
     */
    public CheckableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            CheckableSavedState.class.getClassLoader();
        }
        // Only the int 1 restores true. Any other stored value, including 0, leaves the flag
        // false.
        this.checked = parcel.readInt() == 1;
    }

    @Override // AbsSavedState, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written after super's data, which is the position the parcel constructor reads it from.
        parcel.writeInt(this.checked ? 1 : 0);
    }

    /**
     * Used when saving. The checked flag stays false until the caller sets it.
     */
    public CheckableSavedState(Parcelable superState) {
        super(superState);
    }
}
