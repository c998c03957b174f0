/*
 * A TextWatcher whose three callbacks do nothing, for places that need a watcher instance but
 * react to no text change.
 */
package app.callbacks;

public final class EmptyTextWatcher implements android.text.TextWatcher {
    @Override
    public final void onTextChanged(CharSequence s, int i, int i2, int i3)          {}
    @Override
    public final void beforeTextChanged(CharSequence s, int i, int i2, int i3)      {}
    @Override
    public final void afterTextChanged(android.text.Editable s)                      {}
}
