// Left out of the build: parts of the first commit's src/main/java/app/callbacks/TripMarkerRunnable.kt that can't compile (see README).

// ---- first commit, lines 157-169

    private fun runNotifyClosed() =
        (extra as c3.a_2).b(target as a3.q0_2?, arg1 as c3.v_2?, arg2 as a3.d0_2?)

    private fun runNotifyListener() =
        (extra as c3.O_2).a.i(target as a3.q0_2?, arg1 as c3.v_2?, arg2 as a3.d0_2?)

    private fun runCloseStream() {
        // The three arguments are cast to nullable types, so null values are passed through to
        // stream.u.
        val stream = extra as c3.E0_2
        // The flag is set before the listener is told, so the listener already sees the stream as
        // closed.
        stream.z = true
        stream.u.i(target as a3.q0_2?, arg1 as c3.v_2?, arg2 as a3.d0_2?)

// ---- first commit, lines 171-208

    // Releases the resource once nobody holds it anymore and stops the executor when none are left
    private fun runReleaseResource() {
        val holder = extra as c3.W1_2
        // The holder lock serialises the release with any other access to the same holder.
        synchronized(holder) {
            // Release happens only when the count is zero.
            if ((target as c3.U1_2).b == 0) {
                // The cleanup in finally runs even when k(arg2) throws, and the exception still
                // propagates after the entry is removed.
                try {
                    (arg1 as c3.V1_2).k(arg2)
                } finally {
                    holder.a.remove(arg1 as c3.V1_2?)
                    if (holder.a.isEmpty()) {
                        holder.c.shutdown()
                        // The executor is set to null after shutdown, so a later user has to
                        // create a new one.
                        holder.c = null
                    }
                }
            }
        }
    }

    private fun runOpenSubMenu() {
        // A null target skips only the C-guarded step, and the item below is still checked and may
        // be opened.
        val nextInfo = target as l.f_2?
        if (nextInfo != null) {
            val popupHolder = extra as k0.a_2
            (popupHolder.a as l.g_2).C = true
            nextInfo.b.c(false)
            (popupHolder.a as l.g_2).C = false
        }
        // Unlike the nullable cast of target above, this cast throws when arg1 is null.
        val item = arg1 as l.o_2
        // Disabled items and items without a submenu are ignored.
        if (item.isEnabled && item.hasSubMenu()) {
            (arg2 as l.m_2).q(item, null, 4)
        }
    }
}
