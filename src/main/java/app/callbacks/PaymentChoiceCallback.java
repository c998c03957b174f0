/*
 * Reacts to a payment-method choice passed in as an Integer. A choice of 0 makes the method the
 * default, 1 opens the link dialog, and other values do nothing.
 */
package app.callbacks;

import com.evbevel.auty.activities.MetodosPagoActivity;

import kotlin.jvm.functions.Function1;

public final class PaymentChoiceCallback implements Function1<Object, Object> {
    public final String methodName;
    public final boolean forceLink;
    public final int methodType;
    public final MetodosPagoActivity activity;
    public final String methodDetail;

    @Override
    public final Object invoke(Object obj) {
        // The cast expects an Integer: any other type throws ClassCastException, and null throws
        // NullPointerException.
        int intValue = ((Integer) obj).intValue();
        // A forced link skips the choice and always opens the link dialog.
        if (this.forceLink) {
            this.activity.showLinkDialog(this.methodType, this.methodName, this.methodDetail);
        } else if (intValue == 0) {
            MetodosPagoActivity.selectDefaultMethod(this.activity, this.methodName);
        } else if (intValue == 1) {
            this.activity.showLinkDialog(this.methodType, this.methodName, this.methodDetail);
        }
        // Returns Unit because Function1 must return a value even though nothing is produced.
        return kotlin.Unit.INSTANCE;
    }

    public PaymentChoiceCallback(boolean z, MetodosPagoActivity metodosPagoActivity, String str, String str2, int i) {
        this.forceLink = z;
        this.activity = metodosPagoActivity;
        this.methodName = str;
        this.methodDetail = str2;
        this.methodType = i;
    }
}
