/*
 * Feeds a two-page ViewPager2 on the reservations screen: position 0 holds active reservations,
 * and every other position holds the history list.
 */
package app.callbacks;

import androidx.fragment.app.Fragment;

import com.evbevel.auty.activities.MisReservasActivity;
import com.evbevel.auty.activities.ReservasActivasFragment;
import com.evbevel.auty.activities.ReservasHistorialFragment;

public final class ReservasPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public ReservasPagerAdapter(MisReservasActivity activity) {
        super(activity);
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

    @Override
    public final Fragment createFragment(int position) {
        // Returns a new fragment on each call, because FragmentStateAdapter recreates pages
        // itself; getItemCount must stay in step with these branches.
        return position == 0 ? new ReservasActivasFragment() : new ReservasHistorialFragment();
    }
}
