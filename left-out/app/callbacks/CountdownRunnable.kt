// Left out of the build: parts of the first commit's src/main/java/app/callbacks/CountdownRunnable.kt that can't compile (see README).

// ---- first commit, lines 112-388
            1 -> {
                val task = target as P.d_2
                var result: Any? = null
                // Any Exception from call() is swallowed, so the reply is still posted with a null
                // result; a Throwable that is not an Exception skips the post.
                try {
                    result = task.call()
                } catch (e: Exception) {
                    // On failure the reply carries a null result
                }
                (owner as Handler).post(F.d_2(4, argument as P.e_2, result))
            }
            /**
             * The constructor below sets up these fields. The static call on the view runs before
             * start(), so listeners notified by start() see its effect.
             */
            2 -> {
                val view = target as View
                val animator = owner as ValueAnimator
                T.W_2.h(view, argument as B.i)
                animator.start()
            }
            3 -> (owner as a3.v0_2).execute(target as a3.u0_2)
            4 -> {
                val cc = owner as c3.L0_2
                cc.f.start(target as a3.h, argument as a3.d0_2)
            }
            5 -> (owner as c3.I).a.onClose(target as a3.q0_2, argument as a3.d0_2)
            6 -> {
                val outer = owner as c3.P0_2
                val stateManager = outer.r
                val callback = target as com.google.firebase.firestore.remote.g_2
                val executor = outer.h
                val source = argument as a3.p
                n3.x_2.i(executor, "executor")
                n3.x_2.i(source, "source")
                val entry = c3.C_2(callback, executor)
                // The states are compared with equals. If the state in stateManager.b already
                // differs from source, the callback runs at once on executor; otherwise it is
                // queued with its executor in the list in stateManager.a.
                if ((stateManager.b as a3.p) != source) {
                    executor.execute(callback)
                } else {
                    (stateManager.a as ArrayList<Any?>).add(entry)
                }
            }
            7 -> {
                val helper = owner as c3.H0_2
                val channel = helper.e
                // The identity check drops updates from a helper that is no longer channel.w_3. A
                // SHUTDOWN state still installs the picker but is neither logged nor passed to
                // channel.r.
                if (helper === channel.w_3) {
                    val picker = target as a3.A_2
                    channel.x = picker
                    channel.D.h(picker)
                    val state = argument as a3.p
                    if (state != a3.p.SHUTDOWN) {
                        channel.N.g(2, "Entering {0} state with picker: {1}", state, picker)
                        channel.r.c(state)
                    }
                }
            }
            8 -> {
                // The connection waits for the latch. An interrupt ends the wait early, re-sets
                // the interrupted flag and connects anyway.
                try {
                    (target as CountDownLatch).await()
                } catch (e: InterruptedException) {
                    // Restore the interrupted status
                    Thread.currentThread().interrupt()
                }
                
                val transport = owner as d3.n_2
                var source = k5.q_2(d3.l_2())
                var sslSession: SSLSession? = null
                // Opens the socket (directly or through the proxy), upgrades it to TLS when a factory is set
                try {
                    var socket: Socket
                    val proxy = transport.N
                    // Without a proxy, the socket connects straight to the address and port in
                    // transport.a.
                    if (proxy == null) {
                        socket = transport.A.createSocket(transport.a.address, transport.a.port)
                    } else {
                        val proxyAddress = proxy.a
                        // A proxy without an address fails the attempt with an internal error
                        // instead of connecting.
                        if (proxyAddress == null) {
                            throw a3.r0_2(
                                a3.q0_2.l.g("Unsupported SocketAddress implementation " + transport.N.a.javaClass)
                            )
                        }
                        socket = d3.n_2.g(transport, proxy.b, proxyAddress, proxy.c, proxy.d)
                    }
                    val factory = transport.B
                    if (factory != null) {
                        val authority = transport.b
                        // TLS wraps the open socket only when a factory is set. The host name
                        // falls back to the raw authority when parsing it yields no host.
                        val uri = c3.d0_2.a(authority)
                        val sslSocket = d3.s_2.a(
                            factory,
                            socket,
                            if (uri.host != null) uri.host else authority,
                            transport.k(),
                            transport.E
                        )
                        socket = sslSocket
                        sslSession = sslSocket.session
                    }
                    // This disables Nagle's algorithm, so small writes go out without waiting to
                    // be batched.
                    socket.tcpNoDelay = true
                    source = k5.q_2(k5.m_2.c(socket))
                    (argument as d3.c_2).a(k5.m_2.a(socket), socket)
                    // Records both addresses and the session, plus a security level that is
                    // PRIVACY_AND_INTEGRITY exactly when a TLS session exists and NONE otherwise.
                    transport.u = B.i(transport.u, 26).apply {
                        v(a3.g_2.a, socket.remoteSocketAddress)
                        v(a3.g_2.b, socket.localSocketAddress)
                        v(a3.g_2.c, sslSession)
                        v(c3.T1_2.a, if (sslSession == null) a3.n0_2.NONE else a3.n0_2.PRIVACY_AND_INTEGRITY)
                    }.b()
                } catch (e: a3.r0_2) {
                    // Errors raised on purpose above carry their status in e.a and end the attempt
                    // as INTERNAL_ERROR; any other Exception goes to transport.o.
                    transport.r(0, f3.a_2.INTERNAL_ERROR, e.a)
                    return
                } catch (e: Exception) {
                    transport.o(e)
                    return
                } finally {
                    // This also runs on both early returns, so transport.t is always replaced. It
                    // wraps whichever source was assigned last: the socket's stream, or the one
                    // from d3.l_2() set before the try when opening failed first.
                    transport.t = d3.m_2(transport, f3.h(source))
                }
                // Reached only on success, because both catch blocks return; nothing is done for a
                // plain socket.
                synchronized(transport.k) {
                    if (sslSession != null) {
                        a3.m_2(sslSession)
                    }
                }
            }
            else -> {
                val lb = owner as j3.n_2
                // This time is the now used by every ejection check in this pass.
                lb.i = lb.f.d()
                for (value in (owner as j3.n_2).c.a.values) {
                    val tracker = value as j3.e_2
                    // The counter object in c is zeroed and swapped into b. So b starts the
                    // interval empty, and c keeps the counts b held, which both algorithms below
                    // read.
                    val inactive = tracker.c
                    (inactive.b as AtomicLong).set(0L)
                    (inactive.c as AtomicLong).set(0L)
                    val active = tracker.b
                    tracker.b = tracker.c
                    tracker.c = active
                }

                val config = target as j3.i
                val logger = argument as a3.g_2
                val builder = U1.b_2()
                // config.e yields mode 1, handled by the success-rate branch; config.f yields mode
                // 0, handled by the failure-percentage branch.
                if (config.e != null) {
                    builder.d(j3.g_2(config, logger, 1))
                }
                if (config.f != null) {
                    builder.d(j3.g_2(config, logger, 0))
                }
                builder.c = true
                val algorithms = s2.k_2.m(builder.b, builder.d as Array<Any?>).listIterator(0)
                while (algorithms.hasNext()) {
                    val algorithm = algorithms.next() as j3.g_2
                    val current = owner as j3.n_2
                    val trackers = current.c
                    val now: Long = current.i
                    when (algorithm.a) {
                        0 -> {
                            // Failure percentage ejection
                            val algorithmConfig = algorithm.b
                            val candidates = j3.n_2.h(trackers, algorithmConfig.f.d)
                            val failureConfig = algorithmConfig.f
                            // Candidates come from j3.n_2.h with the section's d value. A pass
                            // runs only with at least c of them, and never with none.
                            if (candidates.size >= failureConfig.c && candidates.size != 0) {
                                for (candidate in candidates) {
                                    val tracker = candidate as j3.e_2
                                    // Stops the whole pass once trackers.a() reaches
                                    // algorithmConfig.d.
                                    if (trackers.a() >= algorithmConfig.d) {
                                        break
                                    }
                                    // Trackers with c() below failureConfig.d are never judged.
                                    if (tracker.c() < failureConfig.d) {
                                        continue
                                    }
                                    // Example: a = 50 gives a threshold of 0.5. A tracker with 6
                                    // in c.c out of c() = 10 has a rate of 0.6, so it is logged,
                                    // and tracker.b(now) runs when nextInt(100), which ranges 0 to
                                    // 99, is below b: b = 100 always, b = 0 never.
                                    val threshold = failureConfig.a / 100.0
                                    if ((tracker.c.c as AtomicLong).get().toDouble() / tracker.c() > threshold) {
                                        algorithm.c.g(
                                            1,
                                            "FailurePercentage algorithm detected outlier: {0}, failureRate={1}",
                                            tracker,
                                            (tracker.c.c as AtomicLong).get().toDouble() / tracker.c()
                                        )
                                        if (Random().nextInt(100) < failureConfig.b) {
                                            tracker.b(now)
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // Success rate ejection
                            val algorithmConfig = algorithm.b
                            val candidates = j3.n_2.h(trackers, algorithmConfig.e.d)
                            val successConfig = algorithmConfig.e
                            if (candidates.size >= successConfig.c && candidates.size != 0) {
                                val successRates = ArrayList<Double>()
                                for (candidate in candidates) {
                                    val tracker = candidate as j3.e_2
                                    // Each candidate's rate is its c.b count over c().
                                    successRates.add((tracker.c.b as AtomicLong).get().toDouble() / tracker.c())
                                }
                                var squaredDiffs = 0.0
                                var sum = 0.0
                                for (rate in successRates) {
                                    sum = rate + sum
                                }
                                val mean = sum / successRates.size
                                for (rate in successRates) {
                                    val diff = rate - mean
                                    squaredDiffs = diff * diff + squaredDiffs
                                }
                                // Population standard deviation: the squared differences are
                                // divided by n, not n - 1.
                                val stdev = Math.sqrt(squaredDiffs / successRates.size)
                                // Example: rates 1.0, 1.0 and 0.4 give a mean of 0.8 and a stdev
                                // of about 0.283. With a = 1000 the required rate is about 0.517,
                                // which flags 0.4; with a = 1900 it is about 0.263 and nothing is
                                // flagged.
                                val requiredSuccessRate = mean - successConfig.a / 1000.0f * stdev
                                for (candidate in candidates) {
                                    val tracker = candidate as j3.e_2
                                    if (trackers.a() >= algorithmConfig.d) {
                                        break
                                    }
                                    if ((tracker.c.b as AtomicLong).get().toDouble() / tracker.c() < requiredSuccessRate) {
                                        algorithm.c.g(
                                            1,
                                            "SuccessRate algorithm detected outlier: {0}. Parameters: successRate={1}, mean={2}, stdev={3}, requiredSuccessRate={4}",
                                            tracker,
                                            (tracker.c.b as AtomicLong).get().toDouble() / tracker.c(),
                                            mean,
                                            stdev,
                                            requiredSuccessRate
                                        )
                                        // Same percentage gate as the failure branch.
                                        if (Random().nextInt(100) < successConfig.b) {
                                            tracker.b(now)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                val current = owner as j3.n_2
                val trackers = current.c
                val now: Long = current.i
                for (value in trackers.a.values) {
                    val tracker = value as j3.e_2
                    if (!tracker.d()) {
                        val multiplier = tracker.e
                        // Trackers for which d() is false count e down by one per pass, stopping
                        // at zero.
                        tracker.e = if (multiplier == 0) 0 else multiplier - 1
                    }
                    if (tracker.d()) {
                        val maxEjection = Math.max(tracker.a.b, tracker.a.c)
                        // The wait from tracker.d is a.b times e, capped at the larger of a.b and
                        // a.c. Example: with a.b = 30000 and a.c = 300000, e = 3 waits 90000 and e
                        // = 20 hits the 300000 cap; tracker.e() runs once now passes that point.
                        if (now > Math.min(tracker.a.b * tracker.e, maxEjection) + tracker.d) {
                            tracker.e()
                        }
                    }
                }
            }

// ---- first commit, lines 60-68
    constructor(view: View, animation: T.a0_2, bounds: B.i, animator: ValueAnimator) {
        // Fills the fields that the kind 2 branch reads; the animation parameter is not stored.
        kind = 2
        target = view
        argument = bounds
        owner = animator
    }
