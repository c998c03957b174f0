/*
 * Validates a payment phone number entered in a bottom sheet and writes it into the client's
 * Firestore document under metodosPago. Daviplata also needs an ID number and stores both values;
 * other methods store only the number, under a key built from the method name. Success and failure
 * go to separate callback classes. The dialog closes as soon as the write starts, while a failed
 * check shows a warning and leaves the dialog open.
 */
package app.callbacks;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.evbevel.auty.activities.MetodosPagoActivity;

import java.util.Map;

import kotlin.Pair;

public final class PaymentMethodSaveClickListener implements View.OnClickListener {
    /**
     * May be null; a missing field or text counts as an empty number and then fails the length
     * check.
     */
    public final /* synthetic */ EditText numberInput;
    public final /* synthetic */ MetodosPagoActivity activity;
    public final /* synthetic */ String paymentMethod;
    public final /* synthetic */ EditText secondaryInput;
    /**
     * flag and reference are only passed on to the non-Daviplata success and failure handlers.
     */
    public final /* synthetic */ int flag;
    public final /* synthetic */ String reference;
    public final /* synthetic */ com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    public PaymentMethodSaveClickListener(EditText numberInput, MetodosPagoActivity metodosPagoActivity, String paymentMethod, EditText secondaryInput, int flag, String reference, com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
        this.numberInput = numberInput;
        this.activity = metodosPagoActivity;
        this.paymentMethod = paymentMethod;
        this.secondaryInput = secondaryInput;
        this.flag = flag;
        this.reference = reference;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditText editText = this.numberInput;
        String idNumber = "";
        Editable text;
        String rawNumber;
        String phoneNumber;
        // Each step of the null chain falls back to an empty string. Trimming removes only leading
        // and trailing whitespace, so inner spaces still count toward the length.
        if (editText == null || (text = editText.getText()) == null || (rawNumber = text.toString()) == null || (phoneNumber = kotlin.text.StringsKt.trim((CharSequence) rawNumber).toString()) == null) {
            phoneNumber = "";
        }
        // Only length is checked: "3001234567" (10 characters) passes, "300123456" (9) warns and
        // returns before any write, and longer input is accepted unchanged.
        if (phoneNumber.length() < 10) {
            app.helpers.Messages.showWarning("Ingresa un número válido de 10 dígitos", this.activity);
            return;
        }
        String method = this.paymentMethod;
        MetodosPagoActivity metodosPagoActivity = this.activity;
        if (method.equals("daviplata")) {
            EditText editText2 = this.secondaryInput;
            Editable idText;
            String rawId;
            String trimmedId;
            if (editText2 != null && (idText = editText2.getText()) != null && (rawId = idText.toString()) != null && (trimmedId = kotlin.text.StringsKt.trim((CharSequence) rawId).toString()) != null) {
                idNumber = trimmedId;
            }
            // Trimmed the same way as the number; fewer than 6 characters shows a warning and
            // returns early, so the dialog stays open.
            if (idNumber.length() < 6) {
                app.helpers.Messages.showWarning("Ingresa tu número de cédula para Daviplata", this.activity);
                return;
            }
            Map mapImmutableMap = kotlin.collections.MapsKt.mapOf(new Pair("numero", phoneNumber), new Pair("cedula", idNumber));
            PaymentUpdateCallback paymentMethodSaver = new PaymentUpdateCallback(metodosPagoActivity, phoneNumber, 1);
            // update() sets only the nested metodosPago.daviplata field, leaving other entries in
            // the document alone. Mode 28 makes SuccessCallbackListener cast its callback to
            // PaymentUpdateCallback.
            metodosPagoActivity.firestore.collection("Clients").document(metodosPagoActivity.clientUid).update("metodosPago.daviplata", mapImmutableMap).addOnSuccessListener(new SuccessCallbackListener(28, paymentMethodSaver)).addOnFailureListener(new SwitchFailureListener(phoneNumber, idNumber, metodosPagoActivity));
        } else {
            // For a method string m the updated key is "metodosPago.m", holding a map with only
            // numero.
            Task taskUpdate = metodosPagoActivity.firestore.collection("Clients").document(metodosPagoActivity.clientUid).update("metodosPago.".concat(method), kotlin.collections.MapsKt.mapOf(new Pair("numero", phoneNumber)));
            PaymentSavedAction paymentSavedAction = new PaymentSavedAction(this.flag, this.activity, phoneNumber, method, this.reference);
            taskUpdate.addOnSuccessListener(new SuccessDispatcher(2, paymentSavedAction)).addOnFailureListener(new PaymentMethodSaveFailure(this.flag, this.activity, method, phoneNumber, this.reference));
        }
        // Runs right after the write is issued, without waiting for its result; the outcome
        // arrives later through the listeners.
        this.dialog.dismiss();
    }
}
