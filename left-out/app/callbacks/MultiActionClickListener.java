// Left out of the build: parts of the first commit's src/main/java/app/callbacks/MultiActionClickListener.java that can't compile (see README).

// ---- first commit, lines 5-6
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;

// ---- first commit, lines 11-11
import com.google.android.material.datepicker.MaterialDatePicker;

// ---- first commit, lines 44-85
            case 2:
                MaterialDatePicker picker = (MaterialDatePicker) target;
                picker.g();
                throw null;
            case 3:
                l2.d_2 clearDelegate = (l2.d_2) target;
                /**
                 * Nothing happens when clearDelegate.i is null. Otherwise q() runs after the text
                 * is cleared, and it also runs when getText() returns null.
                 */
                if (clearDelegate.i != null) {
                    Editable text = clearDelegate.i.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearDelegate.q();
                    break;
                }
                break;
            case 4:
                l2.i dropdownDelegate = (l2.i) target;
                dropdownDelegate.u();
                break;
            default:
                l2.t_2 toggleDelegate = (l2.t_2) target;
                if (toggleDelegate.f != null) {
                    // The selection end is read before the transformation method changes and put
                    // back afterwards, so the cursor stays where it was. A value below zero means
                    // there is no selection, and it is not restored.
                    int selection = toggleDelegate.f.getSelectionEnd();
                    // This toggles the mode. An active PasswordTransformationMethod is removed so
                    // the text shows; any other method, or none, is replaced by it so the text is
                    // hidden.
                    if (toggleDelegate.f != null && (toggleDelegate.f.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        toggleDelegate.f.setTransformationMethod(null);
                    } else {
                        toggleDelegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selection >= 0) {
                        toggleDelegate.f.setSelection(selection);
                    }
                    toggleDelegate.q();
                }
                break;
