/*
 * Watches one OTP digit field out of an ordered list of EditTexts. When the field gets a
 * character, focus moves to the next field in the list; once every field holds exactly one
 * character, the activity is asked to verify the code. The index given at construction tells the
 * watcher which field in the shared list it belongs to.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evbevel.auty.activities.OtpVerificationActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Text watcher for mode 0: advances focus across OTP digit fields.
 */
public final class OtpTextWatcher implements TextWatcher {

    // In mode 0 this holds the index of the watched OTP field
    public int previousLineCount;

    public final Object fields;

    public final KeyEvent.Callback host;

    public final int mode;

    public OtpTextWatcher(int previousLineCount, List fields, OtpVerificationActivity host) {
        this.previousLineCount = previousLineCount;
        this.fields = fields;
        this.host = host;
        mode = 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        KeyEvent.Callback callback = host;
        Object obj = fields;
        switch (mode) {
            case 0:
                List fields = (List) obj;
                // Focus moves forward only when the field holds exactly one character and is not
                // the last one; for example, with 6 fields, the watcher at index 5 never moves
                // focus.
                if (s != null && s.length() == 1 && previousLineCount < fields.size() - 1) {
                    ((EditText) fields.get(previousLineCount + 1)).requestFocus();
                }
                Iterable allFilled = fields;
                // An empty list skips the scan and goes straight to verifyCode; otherwise any
                // field whose length is not 1 ends the method without verifying.
                if (!(allFilled instanceof Collection) || !((Collection<?>) allFilled).isEmpty()) {
                    Iterator it = allFilled.iterator();
                    while (it.hasNext()) {
                        EditText tf = (EditText) it.next();
                        if (tf.getText().length() != 1) {
                            return;
                        }
                    }
                }
                // The host is kept as a KeyEvent.Callback and cast back here, so it must be the
                // OtpVerificationActivity passed to the constructor.
                OtpVerificationActivity otpActivity = (OtpVerificationActivity) callback;
                otpActivity.verifyCode();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start1, int count1, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int before, int count1, int count2) {}
}
