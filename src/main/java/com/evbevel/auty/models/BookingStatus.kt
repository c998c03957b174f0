/*
 * String constants for booking states, from creation through acceptance, travel, loading and
 * unloading to finishing or cancellation, plus a nested set of push event names.
 */
package com.evbevel.auty.models

object BookingStatus {
    /**
     * Verb forms such as create, accept and cancel sit beside past-tense states such as accepted
     * and cancelled, so both kinds of value exist.
     */
    const val CREATE = "create"
    const val ACCEPT = "accept"
    const val CANCEL = "cancel"
    const val ACCEPTED = "accepted"
    const val ON_WAY = "on_way"
    const val ARRIVED = "arrived"
    const val STARTED = "started"
    const val FINISHED = "finished"
    const val CANCELLED = "cancelled"
    const val LOADING = "loading"
    const val IN_TRANSIT = "in_transit"
    const val UNLOADING = "unloading"

    // Eventos de notificaciones push (FCM) para cambios de estado de mudanzas
    object FcmEvent {
        /**
         * Each event value is a status value with the prefix mudanza_. Arrived and started have no
         * event.
         */
        const val MUDANZA_ACCEPTED = "mudanza_accepted"
        const val MUDANZA_CANCELLED = "mudanza_cancelled"
        const val MUDANZA_ON_WAY = "mudanza_on_way"
        const val MUDANZA_LOADING = "mudanza_loading"
        const val MUDANZA_IN_TRANSIT = "mudanza_in_transit"
        const val MUDANZA_UNLOADING = "mudanza_unloading"
        const val MUDANZA_FINISHED = "mudanza_finished"
    }
}
