/*
 * Builds the app's user-facing messages: short and long toasts, with Toasty adding an icon to
 * success and error ones. durationItem and distanceItem build StatsItem rows. paymentText and
 * paymentIcon turn a method name into a line of text and a drawable. tripSummaryDialog lays out a
 * non-cancelable dialog in code, reading its labels, stats, payment row and button text from
 * Config, and hands the rating bar and the dialog to a ClickHandler.
 */
package app.helpers

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.ClickHandler
import com.evbevel.auty.R
import es.dmoral.toasty.Toasty

/**
 * The app's messages: info, success, error and warning toasts; and the trip summary
 * dialog (header, total, two stats, payment row and a rating that must be set to confirm).
 */
object Messages {

    @JvmStatic
    fun showInfo(message: String?, context: Context) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    /**
     * The final true asks Toasty to draw its success icon beside the text.
     */
    @JvmStatic
    fun showSuccess(message: String?, context: Context) = Toasty.success(context, message, Toast.LENGTH_SHORT, true).show()

    @JvmStatic
    fun showError(message: String?, context: Context) = Toasty.error(context, message, Toast.LENGTH_LONG, true).show()

    /**
     * A plain platform Toast, not Toasty's warning style, kept on screen for the long duration.
     */
    @JvmStatic
    fun showWarning(message: String?, context: Context) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    @JvmStatic
    fun durationItem(minutes: Int) = StatsItem("Duración", "$minutes min", R.drawable.ic_hora)

    /**
     * %.1f uses the default locale, so 3.46 gives "3.5 km", or "3,5 km" where the decimal mark is
     * a comma.
     */
    @JvmStatic
    fun distanceItem(km: Double) = StatsItem("Distancia", String.format("%.1f km", km), R.drawable.ic_location)

    /** The payment row's text: the approval text when there is one, else what the method asks of the client. */
    @JvmStatic
    fun paymentText(method: String?, legal: String?): String = if (!legal.isNullOrEmpty()) legal else when (method) {
        "Daviplata" -> "Pagaste con Daviplata"
        "Bre-B" -> "Paga al conductor por Bre-B"
        "Nequi" -> "Pagaste con Nequi"
        "Daviplata directo" -> "Paga al conductor por Daviplata"
        "Nequi directo" -> "Paga al conductor por Nequi"
        "Tarjeta", "Tarjeta déb/créd" -> "Cobro con tarjeta procesado"
        else -> "Paga en efectivo al conductor"
    }

    /**
     * The "directo" variants share their wallet's icon; null or any unknown name falls to the cash
     * icon, matching paymentText's cash line.
     */
    @JvmStatic
    fun paymentIcon(method: String?): Int = when (method) {
        "Daviplata", "Daviplata directo" -> R.drawable.ic_daviplata
        "Bre-B" -> R.drawable.ic_breb
        "Nequi", "Nequi directo" -> R.drawable.ic_nequi
        "Tarjeta", "Tarjeta déb/créd" -> R.drawable.ic_tarjeta
        else -> R.drawable.ic_efectivo
    }

    /** The summary dialog; its button hands the rating and the dialog to config.onConfirm. */
    @JvmStatic
    fun tripSummaryDialog(activity: AppCompatActivity, config: Config): Dialog {
        val dialog = Dialog(activity)
        // Back and outside taps can't close the dialog, so leaving it depends on the confirm
        // button's handler.
        dialog.setCancelable(false)
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // Padding and the 56×56 icon size below are raw pixels, not dp, so they look smaller
            // on dense screens.
            setPadding(48, 48, 48, 48)
            setBackgroundColor(Color.WHITE)
        }
        // Each helper call appends to root, so the order of the calls below is the order on
        // screen.
        fun text(value: String, size: Float) = root.addView(TextView(activity).apply {
            text = value; textSize = size; gravity = Gravity.CENTER; setTextColor(Color.parseColor("#0F172A"))
        })
        fun row(icon: Int, value: String) = root.addView(LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, 12, 0, 12)
            addView(ImageView(activity).apply { setImageResource(icon) }, LinearLayout.LayoutParams(56, 56))
            addView(TextView(activity).apply { text = value; setPadding(24, 0, 0, 0) })
        })
        text(config.header.badge, 12f)
        text(config.header.titulo, 20f)
        text(config.header.subtitulo, 14f)
        // toInt drops the decimals, and the locale's grouping commas become dots: 12500.7 →
        // "12,500" → "$ 12.500". In a locale that doesn't group with commas, the replace changes
        // nothing.
        text("$ " + String.format("%,d", config.total.toInt()).replace(",", "."), 28f)
        for (item in listOf(config.statsPrimero, config.statsSegundo)) row(item.iconRes, "${item.label}: ${item.value}")
        row(config.metodoPagoIconRes, config.metodoPagoTexto)
        // Five stars in whole steps, so the rating is 0 to 5.
        val rating = RatingBar(activity).apply { numStars = 5; stepSize = 1f }
        root.addView(rating, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val button = Button(activity).apply { text = config.confirmText }
        button.setOnClickListener(ClickHandler(activity, rating, config, button, dialog, 1))
        root.addView(button)
        dialog.setContentView(root)
        // The dialog is returned unshown; the caller calls show().
        return dialog
    }
}

/**
 * Same short plain toast as Messages.showInfo, as a top-level function.
 */
fun showToast(message: String?, context: Context) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

fun showMessage(message: String?, context: Context) = Messages.showInfo(message, context)
