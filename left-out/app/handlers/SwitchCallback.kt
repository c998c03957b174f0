// Left out of the build: parts of the first commit's src/main/java/app/handlers/SwitchCallback.kt that can't compile (see README).

// ---- first commit, lines 171-301
    @Throws(Exception::class)
    override fun apply(obj: Any?): Any? {
        when (kind) {
            10 -> {
                val mDb = obj as SQLiteDatabase
                val store = target as EventStore
                val deleteEventsStatement = extra as String
                // The caller-supplied statement runs first, so rows it removes are never counted
                // as retry drops.
                mDb.compileStatement(deleteEventsStatement).execute()
                mDb.rawQuery(
                    "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                    null
                ).use {
                    while (it.moveToNext()) {
                        val count = it.getInt(0)
                        val transport = it.getString(1)
                        val dropped: DropReason = DropReason.MAX_RETRIES_REACHED
                        store.recordDropped(count.toLong(), dropped, transport)
                    }
                }
                // The count query above must run before this delete; reversing them would remove
                // the rows and no retry drops would be recorded. Both statements use the same
                // threshold of 16 attempts and must stay in step.
                mDb.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
                return null
            }

            else -> {
                val db = obj as SQLiteDatabase
                val sql = target as EventStore
                val limits = sql.config
                val maxBatchSize = limits.maxBatchSize

                val selectedEvents = extra as DeliveryContext
                val batch: ArrayList<PersistedEvent> = sql.loadEvents(db, selectedEvents, maxBatchSize)

                // Tops up the batch from the other priorities in enum order, skipping the one
                // already loaded. For example, with maxBatchSize 50 and 30 events loaded, the next
                // priority is asked for at most 20. The loop stops as soon as the batch is full.
                for (backend in EventPriority.values()) {
                    if (backend == selectedEvents.priority) continue
                    val batchCount = batch.size
                    val remainingCapacity = maxBatchSize - batchCount
                    when {
                        remainingCapacity > 0 -> {
                            val context = selectedEvents.withPriority(backend)
                            batch.addAll(sql.loadEvents(db, context, remainingCapacity))
                        }

                        else -> break
                    }
                }

                val eventIdsToMetadata = HashMap<Long, MutableSet<EventMetadata>>()
                // Builds a clause such as "event_id IN (4,7,9)", with commas only between ids.
                val metadataSql: StringBuilder = StringBuilder("event_id IN (")
                for (i in batch.indices) {
                    metadataSql.append(batch[i].id)
                    if (i < batch.size - 1) metadataSql.append(',')
                }
                val metadataQuery: String = metadataSql.append(')').toString()
                db.query("event_metadata", arrayOf<String>("event_id", "name", "value"),
                    metadataQuery, null, null, null, null)
                    .use {
                        while (it.moveToNext()) {
                            val eventId: Long = it.getLong(0)

                            // The set for an event id is created on its first metadata row and
                            // reused for later rows.
                            val meta = eventIdsToMetadata[eventId] ?: HashSet<EventMetadata>()
                            eventIdsToMetadata[eventId] = meta
                            meta.add(EventMetadata(it.getString(1), it.getString(2)))
                        }
                    }
                // Events with no metadata keep their original object. The others are replaced in
                // place through the iterator, so batch order is preserved.
                val batchIterator = batch.listIterator()
                while (batchIterator.hasNext()) {
                    val event = batchIterator.next()
                    if (!eventIdsToMetadata.containsKey(event.id)) {
                        continue
                    }
                    val newEvent = event.event.toBuilder()
                    for (metadata in eventIdsToMetadata[event.id]!!) {
                        val name = metadata.key
                        val value = metadata.value
                        newEvent.addMetadata(name, value)
                    }
                    val updated = PersistedEvent(event.id, event.deliveryContext, newEvent.build())
                    batchIterator.set(updated)
                }
                return batch
            }
        }
    }

    @Throws(Exception::class)
    override fun execute(): Any? {
        when (kind) {
            8 -> {
                val eventStore = target as UploadWorker
                val store = eventStore.eventStore as EventStore

                val events = extra as Iterable<Long>
                // The delete is skipped when there are no ids, so no statement with an empty id
                // list is built.
                if (events.iterator().hasNext()) {
                    val eventIdList = EventStore.toIdList(events)
                    val query = "DELETE FROM events WHERE _id in " + eventIdList
                    store.database().compileStatement(query).execute()
                }
                return null
            }

            else -> {
                val db = target as UploadWorker
                val extra1 = extra as HashMap<String, Int>
                // Records one drop entry per transport name, carrying that transport's count.
                for (iteratorWrapper in extra1.entries) {
                    val count = iteratorWrapper.value.toLong()
                    val iteratorKey = iteratorWrapper.key
                    val droppedEvents = db.clientHealthStore as EventStore
                    val dropped: DropReason = DropReason.INVALID_PAYLOD
                    droppedEvents.recordDropped(count, dropped, iteratorKey)
                }
                return null
            }
        }
    }


// ---- first commit, lines 328-349

    @Throws(Exception::class)
    override fun then(task: Task<Any?>): Any? {
        // Kinds 5 and 6 go to ConfigFetchHandler, and every other kind goes to
        // ConfigRealtimeHttpClient. The task is passed through unchanged.
        when (kind) {
            5 -> {
                val cachedConfigsPath = extra as Date?
                return ConfigFetchHandler.c(target as ConfigFetchHandler, cachedConfigsPath, task)
            }

            6 -> {
                val clearStorageTask = extra as HashMap<String?, kotlin.Any?>?
                return ConfigFetchHandler.d(target as ConfigFetchHandler, clearStorageTask, task)
            }

            else -> {
                return ConfigRealtimeHttpClient.a(target as ConfigRealtimeHttpClient, extra as Task<*>?, task)
            }
        }
    }
}
