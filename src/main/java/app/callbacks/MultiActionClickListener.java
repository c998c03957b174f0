package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.evbevel.auty.activities.HistorialActivity;
import com.evbevel.auty.activities.ProgramandoActivity;
import com.evbevel.auty.activities.ReservasActivasFragment;
import com.evbevel.auty.activities.SolicitudActivity;

/**
 * One listener class serves several unrelated targets; kind selects the branch, and target must
 * have the matching type or the cast throws ClassCastException.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public MultiActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (kind) {
            case 0:
                HistorialActivity historyActivity = (HistorialActivity) target;
                historyActivity.startActivity(new Intent((Context) historyActivity, (Class<?>) SolicitudActivity.class));
                break;
            case 1:
                Fragment fragment = (ReservasActivasFragment) target;
                Context context = fragment.requireContext();
                Intent action = new Intent(context, (Class<?>) ProgramandoActivity.class);
                fragment.startActivity(action);
                break;
            case 2:
                MaterialDatePicker picker = (MaterialDatePicker) target;
                picker.g();
                // This branch always ends by throwing, so control never reaches the break.
                throw null;
            case 3:
                l2.d_2 clearDelegate = (l2.d_2) target;
                // Clearing only runs when the field exists; q() is then called even if the text
                // was already null.
                if (clearDelegate.i != null) {
                    Editable text = clearDelegate.i.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearDelegate.q();
                    break;
                }
                break;
            case 4:
                l2.i dropdownDelegate = (l2.i) target;
                dropdownDelegate.u();
                break;
            default:
                l2.t_2 toggleDelegate = (l2.t_2) target;
                if (toggleDelegate.f != null) {
                    // The cursor position is saved first because swapping the transformation
                    // method resets the selection.
                    int selection = toggleDelegate.f.getSelectionEnd();
                    // Toggles between hidden and visible text: a password transformation is
                    // removed, any other state gets one.
                    if (toggleDelegate.f != null && (toggleDelegate.f.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        toggleDelegate.f.setTransformationMethod(null);
                    } else {
                        toggleDelegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // A negative selection end means there was no cursor, so nothing is restored.
                    if (selection >= 0) {
                        toggleDelegate.f.setSelection(selection);
                    }
                    toggleDelegate.q();
                }
                break;
        }
    }
}
