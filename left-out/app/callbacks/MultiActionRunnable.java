// Left out of the build: parts of the first commit's src/main/java/app/callbacks/MultiActionRunnable.java that can't compile (see README).

// ---- first commit, lines 86-122
            case 2:
                SQLiteDocumentOverlayCache overlayCache = (SQLiteDocumentOverlayCache) target;
                byte[] bytes = (byte[]) arg1;
                Map map = (Map) arg2;
                SQLiteDocumentOverlayCache.a(overlayCache, bytes, code, map);
                return;
            default:
                r1.k_2 transportContext = (r1.k_2) arg1;
                Runnable runnable = (Runnable) arg2;
                x1.i uploader = (x1.i) target;
                z1.c_2 guard = uploader.f;
                try {
                    // requireNonNull makes a missing event store throw NullPointerException; the
                    // finally below still runs runnable.
                    y1.d_2 eventStore = uploader.c;
                    Objects.requireNonNull(eventStore);
                    ((y1.i) guard).i(new x1.h(eventStore, 0));
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) uploader.a.getSystemService("connectivity")).getActiveNetworkInfo();
                    // When a network is connected, uploader.a runs at once with code. When there
                    // is no active network, or it is disconnected, an x1.g_2 for the same context
                    // and code is passed to guard.i instead.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        uploader.a(transportContext, code);
                        return;
                    } else {
                        ((y1.i) guard).i(new x1.g_2(uploader, transportContext, code));
                        return;
                    }
                } catch (z1.a_2 exception) {
                    // A z1.a_2 from guard reports the context to uploader.d with code + 1 and
                    // false.
                    uploader.d.a(transportContext, code + 1, false);
                    return;
                } finally {
                    // Runs on every exit, whether a normal return or an exception, so the caller's
                    // runnable always follows the attempt.
                    runnable.run();
                }
