/*
 * Marks one cleanup task as finished for a DeferredAction. In either mode it logs any failure
 * under the AuthProvider tag and then invokes the action, so a failed task still counts as done.
 */
package com.evbevel.auty.provider

import app.callbacks.DeferredAction
import app.helpers.AppHelper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class CompletionListener(
    private val callback: DeferredAction,
    private val mode: Int
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) { when (mode) {
        0 -> {
            if (!task.isSuccessful) AppHelper.logger.logError("AuthProvider", task.exception)
            callback.invoke()
        }
        else -> {
            if (!task.isSuccessful) AppHelper.logger.logError("AuthProvider", task.exception)
            callback.invoke()
        }
    } }
}
