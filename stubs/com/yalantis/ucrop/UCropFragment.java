// Stand-in for uCrop's UCropFragment (com.yalantis:ucrop; only a pre-AndroidX build is served): a plain fragment with
// the view field (d) that the app fades in.
package com.yalantis.ucrop;

import android.view.View;
import androidx.fragment.app.Fragment;

public class UCropFragment extends Fragment {
    public View d;
}
