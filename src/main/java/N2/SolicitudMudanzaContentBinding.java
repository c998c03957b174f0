/*
 * Wraps one inflated moving-request form whose root is a ScrollView and keeps a direct field for
 * each view the screen uses. The constructor looks every view up once by id, so the fields stay
 * fixed for the binding's life. inflate builds the view tree and hands it to bind, which can also
 * wrap a tree that already exists. Several fields are second names for views already held, so a
 * change made through either name changes the same view.
 */
package N2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import com.evbevel.auty.R;

/** View binding of res/layout/solicitud_mudanza_content.xml. */
public final class SolicitudMudanzaContentBinding {
    /**
     * Root of the tree that every lookup searches; getRoot hands it out for setContentView or for
     * adding to a parent.
     */
    private final ScrollView rootView;
    public final TextView originAddressText;
    public final TextView destinationAddressText;
    public final TextView distanceText;
    public final TextView durationText;
    public final MaterialButton btnPequena;
    public final MaterialButton btnMediana;
    public final MaterialButton btnGrande;
    public final MaterialButton btnMaxGrande;
    public final MaterialButton windowExit;
    public final MaterialButton windowEnter;
    public final MaterialButton windowEcho;
    public final MaterialButton compton;
    public final MaterialButton contrails;
    public final MaterialButton bigFish;
    public final MaterialButton parallax;
    public final MaterialButton jaeger;
    public final EditText etPickupName;
    public final LinearLayout originApartmentLayout;
    public final EditText etPickupFloor;
    public final EditText originFloorInput;
    public final SwitchMaterial swPickupElevator;
    public final EditText etDropoffName;
    public final LinearLayout destinationApartmentLayout;
    public final EditText etDropoffFloor;
    public final EditText destinationFloorInput;
    public final SwitchMaterial swDropoffElevator;
    public final SwitchMaterial swTools;
    public final EditText etDate;
    public final EditText etHour;
    public final ImageView paymentIcon;
    public final TextView paymentText;
    public final TextView fallbackText;
    public final CheckBox termsCheckBox;
    public final MaterialButton btnSolicitar;
    public final Button submitButton;

    /**
     * Private, so instances come only from bind. findViewById searches the root and its
     * descendants, and an id the layout lacks leaves its field null rather than throwing.
     */
    private SolicitudMudanzaContentBinding(ScrollView rootView) {
        this.rootView = rootView;
        this.originAddressText = rootView.findViewById(R.id.originAddressText);
        this.destinationAddressText = rootView.findViewById(R.id.destinationAddressText);
        this.distanceText = rootView.findViewById(R.id.distanceText);
        this.durationText = rootView.findViewById(R.id.durationText);
        this.btnPequena = rootView.findViewById(R.id.btnPequena);
        this.btnMediana = rootView.findViewById(R.id.btnMediana);
        this.btnGrande = rootView.findViewById(R.id.btnGrande);
        this.btnMaxGrande = rootView.findViewById(R.id.btnMaxGrande);
        this.windowExit = rootView.findViewById(R.id.windowExit);
        this.windowEnter = rootView.findViewById(R.id.windowEnter);
        this.windowEcho = rootView.findViewById(R.id.windowEcho);
        this.compton = rootView.findViewById(R.id.compton);
        this.contrails = rootView.findViewById(R.id.contrails);
        this.bigFish = rootView.findViewById(R.id.bigFish);
        this.parallax = rootView.findViewById(R.id.parallax);
        this.jaeger = rootView.findViewById(R.id.jaeger);
        // Looked up with originAddressText's id, so this field and originAddressText refer to the
        // same view object.
        this.etPickupName = rootView.findViewById(R.id.originAddressText);
        this.originApartmentLayout = rootView.findViewById(R.id.originApartmentLayout);
        this.etPickupFloor = rootView.findViewById(R.id.etPickupFloor);
        // Copies the field just assigned instead of looking it up again. It must stay after the
        // etPickupFloor assignment, because a final field can't be read before it is set.
        this.originFloorInput = etPickupFloor;
        this.swPickupElevator = rootView.findViewById(R.id.swPickupElevator);
        // Uses destinationAddressText's id, so this field and destinationAddressText are one view.
        this.etDropoffName = rootView.findViewById(R.id.destinationAddressText);
        this.destinationApartmentLayout = rootView.findViewById(R.id.destinationApartmentLayout);
        this.etDropoffFloor = rootView.findViewById(R.id.etDropoffFloor);
        // Second name for etDropoffFloor, so it must follow that assignment.
        this.destinationFloorInput = etDropoffFloor;
        this.swDropoffElevator = rootView.findViewById(R.id.swDropoffElevator);
        this.swTools = rootView.findViewById(R.id.swTools);
        this.etDate = rootView.findViewById(R.id.etDate);
        this.etHour = rootView.findViewById(R.id.etHour);
        this.paymentIcon = rootView.findViewById(R.id.paymentIcon);
        this.paymentText = rootView.findViewById(R.id.paymentText);
        this.fallbackText = rootView.findViewById(R.id.fallbackText);
        this.termsCheckBox = rootView.findViewById(R.id.termsCheckBox);
        this.btnSolicitar = rootView.findViewById(R.id.btnSolicitar);
        // submitButton and btnSolicitar are the same button, so a click listener set through one
        // replaces any listener set through the other.
        this.submitButton = btnSolicitar;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and is not
     * attached.
     */
    public static SolicitudMudanzaContentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SolicitudMudanzaContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and attaches by hand below, so the returned root is the
        // layout's own root and not the parent. When attachToParent is true, parent must not be
        // null or addView throws.
        View root = inflater.inflate(R.layout.solicitud_mudanza_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SolicitudMudanzaContentBinding bind(View view) {
        // The cast fails with ClassCastException if the view is not a ScrollView, so only this
        // layout's root may be passed.
        return new SolicitudMudanzaContentBinding((ScrollView) view);
    }
}
