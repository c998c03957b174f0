// Left out of the build: parts of the first commit's src/main/java/app/callbacks/PressFeedbackTouchListener.java that can't compile (see README).

// ---- first commit, lines 40-52
                l2.i dropdownDelegate = (l2.i) target;
                MotionEvent ev = event;
                /**
                 * Action 1 is MotionEvent.ACTION_UP, so only the release of a touch acts here.
                 */
                if (ev.getAction() == 1) {
                    long delta = System.currentTimeMillis() - dropdownDelegate.o;
                    // A tap more than 300 ms after the last one, or a negative gap from a clock
                    // change, clears m before toggling.
                    if (((delta < 0 || delta > 300 ? 0 : 1) ^ 1) != 0) {
                        dropdownDelegate.m = false;
                    }
                    dropdownDelegate.u();
                    dropdownDelegate.m = true;
                    // The time is taken after u() returns, so the next 300 ms window starts from
                    // here.
                    dropdownDelegate.o = System.currentTimeMillis();
                }
