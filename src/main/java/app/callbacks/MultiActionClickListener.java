/*
 * Click listener whose target type depends on kind. Kind 0 treats the target as HistorialActivity
 * and opens SolicitudActivity. Kind 1 treats it as ReservasActivasFragment and opens
 * ProgramandoActivity. Other kinds do nothing, and a target of the wrong type makes the cast
 * throw.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evbevel.auty.activities.HistorialActivity;
import com.evbevel.auty.activities.ProgramandoActivity;
import com.evbevel.auty.activities.ReservasActivasFragment;
import com.evbevel.auty.activities.SolicitudActivity;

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
                // requireContext throws IllegalStateException when the fragment is not attached,
                // so a click arriving after detach would crash here.
                Context context = fragment.requireContext();
                Intent action = new Intent(context, (Class<?>) ProgramandoActivity.class);
                fragment.startActivity(action);
                break;
        }
    }
}
