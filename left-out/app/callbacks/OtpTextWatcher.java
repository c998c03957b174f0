// Left out of the build: parts of the first commit's src/main/java/app/callbacks/OtpTextWatcher.java that can't compile (see README).

// ---- first commit, lines 77-100
            default:
                TextInputLayout tiFrom = (TextInputLayout) callback;
                tiFrom.u(!tiFrom.D0, false);
                if (tiFrom.n) {
                    tiFrom.n(s);
                }
                if (tiFrom.v) {
                    tiFrom.v(s);
                }
                /**
                 * The default branch assumes callback is a TextInputLayout and obj an EditText;
                 * any other type throws ClassCastException.
                 */
                EditText tiEt = (EditText) obj;
                // When the text loses lines, the minimum height is reset so the field can shrink
                // back.
                int cnt = tiEt.getLineCount();
                int pLineCount = previousLineCount;
                if (cnt != pLineCount) {
                    if (cnt < pLineCount) {
                        int min = tiEt.getMinimumHeight();
                        int miniLay = tiFrom.w0;
                        if (min != miniLay) {
                            tiEt.setMinimumHeight(miniLay);
                        }
                    }
                    // Growth only stores the new count; the minimum height is reset only when
                    // lines are lost.
                    previousLineCount = cnt;
                }
