/*
 * Opens the span's URL with an ACTION_VIEW intent when the linked text is tapped. Any exception,
 * such as no app able to handle the URL, is caught, so the tap then does nothing.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.evbevel.auty.activities.MainActivity

class UrlClickableSpan(
    private val activity: MainActivity,
    private val url: String
) : ClickableSpan() {
    override fun onClick(view: View) {
        try {
            activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
        } catch (e: Exception) {
        }
    }
}
