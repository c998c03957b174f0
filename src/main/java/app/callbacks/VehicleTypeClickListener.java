/*
 * Records whether the move's origin or destination is a house or an apartment, based on tipo. It
 * shows that side's apartment details layout only for apartments. Any tipo other than 0, 1 or 2 is
 * treated as destination apartment.
 */
package app.callbacks;

import android.view.View;

import com.evbevel.auty.activities.SolicitudMudanzaActivity;

public final class VehicleTypeClickListener implements android.view.View.OnClickListener {

    public final SolicitudMudanzaActivity activity;
    public final N2.SolicitudMudanzaContentBinding binding;
    public final int tipo; // 0=origen casa 1=origen apt 2=destino casa 3=destino apt

    public VehicleTypeClickListener(SolicitudMudanzaActivity activity, N2.SolicitudMudanzaContentBinding binding, int tipo) {
        this.activity = activity;
        this.binding = binding;
        this.tipo = tipo;
    }

    @Override
    public final void onClick(View v) {
        switch (tipo) {
            case 0 -> {
                activity.originNotes = "casa";
                // GONE hides the apartment fields and frees their space; anything typed in them
                // stays in place.
                binding.originApartmentLayout.setVisibility(View.GONE);
            }
            case 1 -> {
                activity.originNotes = "apartamento";
                // Making the layout VISIBLE again restores the apartment fields with whatever they
                // held before.
                binding.originApartmentLayout.setVisibility(View.VISIBLE);
            }
            case 2 -> {
                activity.destinationNotes = "casa";
                binding.destinationApartmentLayout.setVisibility(View.GONE);
            }
            default -> {
                activity.destinationNotes = "apartamento";
                binding.destinationApartmentLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
