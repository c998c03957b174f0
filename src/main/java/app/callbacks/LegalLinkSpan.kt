/*
 * Styles a span in the given colour, underlined and fake-bold, and on tap opens LegalActivity with
 * the URL. Only the exact terms URL gets the terms title; any other URL is titled as the privacy
 * policy.
 */
package app.callbacks

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.evbevel.auty.activities.LegalActivity
import com.evbevel.auty.activities.RegistroActivity

class LegalLinkSpan(private val activity: RegistroActivity, private val url: String, private val color: Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.startActivity(Intent(activity, LegalActivity::class.java).apply {
            putExtra("extra_url", url)
            putExtra("extra_title", if (url == "https://app.example/terminos-cliente") "Términos y Condiciones" else "Política de Privacidad")
        })
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = true
        ds.isFakeBoldText = true
    }

}
