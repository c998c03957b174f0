// Left out of the build: parts of the first commit's src/main/java/app/callbacks/MultiCallbackDispatcher.kt that can't compile (see README).

// ---- first commit, lines 323-569
        }
    }

    /**
     * Network and encoding failures come back as synthetic 500 and 400 results, not exceptions,
     * while an IOException from reading the response still propagates. The result carries status
     * code, redirect URL and next-request wait in milliseconds.
     */
    @Throws(IOException::class)
    fun sendRequest(request: Any?): com.google.protobuf.g_2 {
        val httpRequest = request as HttpRequest
        val backend = this.owner as TransportBackend
        val url = httpRequest.url
        val tag = TransportLog.tagFor("CctTransportBackend")
        // 4 is Log.INFO.
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val httpURLConnection = httpRequest.url.openConnection() as HttpURLConnection
        // 30000 ms is a fixed 30 s connect limit. The read limit comes from the backend.
        httpURLConnection.connectTimeout = 30000
        httpURLConnection.readTimeout = backend.readTimeout
        httpURLConnection.doOutput = true
        // Redirects are not followed here. A 301, 302 or 307 is handed back with its Location URL
        // so the caller chooses where to resend.
        httpURLConnection.instanceFollowRedirects = false
        httpURLConnection.requestMethod = "POST"
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip")
        httpURLConnection.setRequestProperty("Content-Type", "application/json")
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = httpRequest.apiKey
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            val outputStream = httpURLConnection.outputStream
            try {
                // Closing the gzip stream writes the gzip trailer, so the body is complete only
                // once this block ends. It must stay gzip-wrapped because the request declares
                // Content-Encoding gzip.
                GZIPOutputStream(outputStream).use { gZIPOutputStream ->
                    backend.dataEncoder.encode(
                        httpRequest.requestBody,
                        BufferedWriter(OutputStreamWriter(gZIPOutputStream))
                    )
                }
            } catch (th2: Throwable) {
                if (outputStream != null) {
                    try {
                        outputStream.close()
                    } catch (th3: Throwable) {
                        th2.addSuppressed(th3)
                    }
                }
                throw th2
            }
            if (outputStream != null) {
                outputStream.close()
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are caught before IOException, their
            // supertype. Reordering would turn these 500s into 400s.
            TransportLog.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return com.google.protobuf.g_2(500, null, 0L)
        } catch (e2: UnknownHostException) {
            TransportLog.error(e2, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return com.google.protobuf.g_2(500, null, 0L)
        } catch (e3: EncodingException) {
            TransportLog.error(e3, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return com.google.protobuf.g_2(400, null, 0L)
        } catch (e4: IOException) {
            TransportLog.error(e4, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return com.google.protobuf.g_2(400, null, 0L)
        }
        val responseCode = httpURLConnection.responseCode
        val statusTag = TransportLog.tagFor("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"))
        TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"))
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            return com.google.protobuf.g_2(
                responseCode,
                URL(httpURLConnection.getHeaderField("Location")),
                0L
            )
        }
        // Only a 200 body is parsed for the wait time. Every other code reports a wait of 0.
        if (responseCode != 200) {
            return com.google.protobuf.g_2(responseCode, null, 0L)
        }
        val inputStream = httpURLConnection.getInputStream()
        try {
            // Decompression depends on the response header, not on our Accept-Encoding. A plain
            // response is read unwrapped.
            val inputStream2 =
                if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
            val response = inputStream2.use {
                val bufferedReader = BufferedReader(InputStreamReader(inputStream2))
                val waitMillis = ResponseReader.read(bufferedReader).nextRequestWaitMillis
                com.google.protobuf.g_2(responseCode, null, waitMillis)
            }
            if (inputStream != null) {
                inputStream.close()
            }
            return response
        } catch (th4: Throwable) {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (th5: Throwable) {
                    th4.addSuppressed(th5)
                }
            }
            throw th4
        }
    }

    fun onCommitContent(contentInfo: ContentInfoHolder, flags: Int, bundle: Bundle?): Boolean {
        var bundle = bundle
        if (Build.VERSION.SDK_INT >= 25) {
            // Flag 1 is InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION. Read access
            // is requested before the content is used, and a failure rejects the commit.
            if ((flags and 1) != 0) {
                try {
                    (contentInfo.impl as ContentInfoImpl).requestPermission()
                } catch (e: Exception) {
                    android.util.Log.w(
                        "InputConnectionCompat",
                        "Can't insert content from IME; requestPermission() failed",
                        e
                    )
                    return false
                }
                val unwrapped = (contentInfo.impl as ContentInfoImpl).unwrap() as Parcelable
                // The caller's bundle is copied, never modified, before the content info is
                // attached.
                bundle = if (bundle == null) {
                    Bundle()
                } else {
                    Bundle(bundle)
                }
                bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", unwrapped)
            }
        }
        val impl = contentInfo.impl as ContentInfoImpl
        val clipData = ClipData(impl.getDescription(), ClipData.Item(impl.getContentUri()))
        // API 31 and later use the platform builder. Older versions fill the legacy builder's
        // fields directly. Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD.
        val builder: ContentBuilder = if (Build.VERSION.SDK_INT >= 31) {
            PlatformContentBuilder(clipData, 2)
        } else {
            LegacyContentBuilder().apply {
                clip = clipData
                source = 2
            }
        }
        builder.setLinkUri(impl.getLinkUri())
        builder.setExtras(bundle)
        // True only when the editor consumed everything, because performReceiveContent returns the
        // unconsumed remainder.
        return ViewSupport.performReceiveContent(owner as ContentEditText, builder.build()) == null
    }

    override fun loadDroppedEvents(): Any? {
        val obj = this.owner
        // Kind 28 clears the dropped-event counts and stamps the upload time in one transaction,
        // so either both change or neither does.
        if (this.kind == 28) {
            val store = (obj as EventUploader).eventStore as LocalEventStore
            val sQLiteDatabase = store.getDatabase()
            sQLiteDatabase.beginTransaction()
            try {
                sQLiteDatabase.compileStatement("DELETE FROM log_event_dropped").execute()
                val now = store.clock.getTime()
                sQLiteDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=$now").execute()
                sQLiteDatabase.setTransactionSuccessful()
            } finally {
                sQLiteDatabase.endTransaction()
            }
            return null
        }
        val metricsStore = obj as ClientMetricsStore
        val store = metricsStore as LocalEventStore
        // The report starts empty and is filled from the dropped-event rows the query returns.
        val holder = ValueHolder(24)
        holder.first = null
        holder.entries = ArrayList()
        holder.second = null
        holder.namespace = ""
        val map = HashMap<Any?, Any?>()
        val database = store.getDatabase()
        database.beginTransaction()
        val report: MetricsReport
        try {
            // Reading runs inside a transaction so the counts form one consistent snapshot.
            report = LocalEventStore.tryWithCursor(
                database.rawQuery(
                    "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                    arrayOf<String>()
                ),
                com.google.firebase.firestore.g_2(store, map, holder, 9)
            ) as MetricsReport
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return report
    }

    /**
     * kind chooses which component receives the provider. Any kind not listed goes to
     * FirebaseAuthCredentialsProvider.
     */
    override fun handle(objectProvider: Provider<Any?>) {
        val obj = this.owner
        when (this.kind) {
            14 -> CrashlyticsNativeComponentDeferredProxy.b(
                obj as CrashlyticsNativeComponentDeferredProxy,
                objectProvider
            )
            15 -> RemoteConfigDeferredProxy.a(
                obj as CrashlyticsRemoteConfigListener,
                objectProvider
            )
            18 -> AndroidAppCheckTokenProvider.b(
                obj as AndroidAppCheckTokenProvider,
                objectProvider
            )
            19 -> AndroidAuthTokenProvider.d(
                obj as AndroidAuthTokenProvider,
                objectProvider
            )
            20 -> FirebaseAppCheckTokenProvider.a(
                obj as FirebaseAppCheckTokenProvider,
                objectProvider
            )
            else -> FirebaseAuthCredentialsProvider.b(
                obj as FirebaseAuthCredentialsProvider,
                objectProvider
            )

// ---- first commit, lines 699-720
    }

    /**
     * kind chooses the continuation. Any kind other than 12 or 13 expects a
     * ConfigFetchHandler.FetchResponse owner and a ConfigContainer result.
     */
    override fun then(result: Any?): Task<Any?> {
        val obj = this.owner
        return when (this.kind) {
            12 -> DebugAppCheckProvider.a(
                obj as DebugAppCheckProvider,
                result as String
            )
            13 -> DefaultFirebaseAppCheck.c(
                obj as DefaultFirebaseAppCheck,
                result as AppCheckToken
            )
            else -> ConfigFetchHandler.b(
                obj as ConfigFetchHandler.FetchResponse,
                result as ConfigContainer
            )
        } as Task<Any?>

// ---- first commit, lines 737-744
            16 -> return SessionReportingCoordinator.b(
                obj as SessionReportingCoordinator,
                task
            )
            // The owner must be the CountDownLatch handed to Utils.b.
            17 -> return Utils.b(obj as CountDownLatch, task)
            22 -> return Transaction.a(obj as Transaction, task)
            else -> return FirebaseRemoteConfig.d(obj as Task<*>, task)
