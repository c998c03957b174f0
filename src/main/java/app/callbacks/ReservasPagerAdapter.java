package app.callbacks;

import com.evbevel.auty.activities.MisReservasActivity;

public final class ReservasPagerAdapter extends androidx.viewpager2.adapter.c_2 {
    public ReservasPagerAdapter(MisReservasActivity activity) {
        super(activity);
    }

    @Override
    public final int getItemCount() {
        // The pager always has exactly two pages.
        return 2;
    }
}
