// Left out of the build: parts of the first commit's src/main/java/app/callbacks/BackPressedCallback.java that can't compile (see README).

// ---- first commit, lines 26-31
    public BackPressedCallback(androidx.fragment.app.V_2 targetFragmentManager) {
        // The fragment-manager callback starts disabled and is enabled elsewhere.
        super(false);
        // target is stored untyped, so the cast in run() throws ClassCastException unless this
        // constructor set it.
        this.kind = 5;
        this.target = targetFragmentManager;
    }

// ---- first commit, lines 66-73
            default: {
                androidx.fragment.app.V_2 fm = (androidx.fragment.app.V_2) target;
                // The fragment manager's pending operations run before deciding which back action
                // to take.
                fm.x(true);
                // Exactly one of the two back actions runs, and only after the pending operations
                // have executed.
                if (fm.h.isEnabled()) fm.N();
                else fm.g.b();
            }
