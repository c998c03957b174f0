/*
 * Broadcast receiver that reads a title and body from the intent, defaulting to "Comunicado" and
 * an empty body, and hands them to the held MapaActivity's dialog.
 */
package com.evbevel.auty.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AnuncioReceiver(private val activity: MapaActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val title = intent?.getStringExtra("title") ?: "Comunicado"
        val body = intent?.getStringExtra("body") ?: ""
        activity.showAnnouncementDialog(title, body)
    }
}
