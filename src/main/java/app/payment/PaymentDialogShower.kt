/*
 * Builds and shows the payment-progress bottom sheet for the chosen payment method, with the whole
 * layout created in code. It runs against the manager's state. It closes any open dialog, reads
 * the current request, then lays out an icon, a title, a subtitle and the price. For gateway
 * payments it also adds a status line and posts a polling task on the manager's handler. The new
 * sheet becomes the manager's dialog, and a dismiss listener tied to that sheet undoes the polling
 * state when the sheet closes.
 */
package app.payment

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.tasks.TaggedTask
import com.evbevel.auty.R
import kotlin.jvm.internal.Ref

class PaymentDialogShower(
    @JvmField val manager: WompiPaymentManager,
    @JvmField val metodoUsado: String,
    @JvmField val fromGateway: Boolean
) : Runnable {
    override fun run() = with (manager) {
        // Closes any previous sheet first, so only one payment dialog is open at a time.
        dismissDialog()

        // If there is no current request, nothing is shown, even though the old dialog has already
        // been dismissed.
        val cfg     = request ?: return@with
        val dp      = activity.resources.displayMetrics.density
        // Converts dp to pixels by truncation; at density 2.75, 80.px() gives 220.
        fun Int.px(): Int = (this * dp).toInt()

        val bgColor = Color.parseColor("#1E2C3D")
        // The price is truncated to whole units and the thousands separators become dots, so
        // 15000.9 gives "15,000" and then "$ 15.000".
        val priceStr = "$ ${
            String.format("%,d", cfg.precio.toInt()).replace(",", ".")
        }"

        // Matching uses the lowercased, trimmed method, so "Tarjeta déb/créd" reaches the card
        // branch, and any unknown method gets the generic text with the cash icon.
        val (iconRes, title, subtitle) = when (metodoUsado.lowercase().trim()) {
            "efectivo"                     -> Triple(R.drawable.bg_cash,     "Pago en efectivo", "El conductor confirmará cuando reciba el pago.")
            "nequi"                        -> Triple(R.drawable.img_nequi,    "Iniciando cobro Nequi", "Estamos procesando tu pago con Nequi.")
            "daviplata"                    -> Triple(R.drawable.img_daviplata,  "Iniciando cobro Daviplata", "Estamos procesando tu pago con Daviplata.")
            "tarjeta", "tarjeta déb/créd" -> Triple(R.drawable.img_card,    "Procesando tarjeta...", "Estamos procesando tu cobro de forma segura.")
            else                           -> Triple(R.drawable.bg_cash,        "Procesando pago...", "Por favor espera un momento.")
        }

        // The icon takes 18% of the screen width, capped at 80dp; at 1080px width and density 3
        // that is min(194, 240) = 194px.
        val iconSize = minOf(
            (activity.resources.displayMetrics.widthPixels * 0.18f).toInt(),
            80.px()
        )

        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(bgColor)
            setPadding(0, 0, 0, 40.px())
        }

        // The padding is set only when a vertical padding is given, and it then adds 24dp on each
        // side.
        fun text(value: String, sp: Float, bold: Boolean = false, color: Int = WHITE, topPx: Int = 0, botPx: Int = 0) =
            TextView(activity).apply {
                text = value
                textSize = sp
                gravity  = Gravity.CENTER
                if (bold) setTypeface(null, Typeface.BOLD)
                setTextColor(color)
                if (topPx != 0 || botPx != 0) setPadding(24.px(), topPx, 24.px(), botPx)
            }

        // A small translucent bar centred at the top of the sheet.
        root.addView(View(activity).apply {
            layoutParams = LinearLayout.LayoutParams(44.px(), 4.px()).also {
                it.gravity      = Gravity.CENTER_HORIZONTAL
                it.topMargin    = 14.px()
                it.bottomMargin = 24.px()
            }
            setBackgroundColor(Color.argb(80, 255, 255, 255))
        })

        root.addView(ImageView(activity).apply {
            layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).also {
                it.gravity      = Gravity.CENTER_HORIZONTAL
                it.bottomMargin = 14.px()
            }
            setImageResource(iconRes)
            scaleType = ImageView.ScaleType.FIT_CENTER
        })

        root.addView(text(title, 20f, bold = true))
        root.addView(text(subtitle, 13f, color = Color.argb(180, 255, 255, 255), topPx = 8.px(), botPx = 20.px()))

        // An accent colour string that Color.parseColor cannot read makes it throw; without an
        // accent the price is white.
        root.addView(text(priceStr, 40f, bold = true, color = cfg.colorAccent?.let { Color.parseColor(it) } ?: WHITE).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also { it.bottomMargin = 20.px() }
        })

        // Gateway payments get a status line and a polling task. Any earlier poll is removed
        // first, so two tasks never post on the handler at once.
        if (fromGateway) {
            val statusTv = text("Procesando...", 12f, color = Color.argb(120, 255, 255, 255))
            root.addView(statusTv)
            pollRunnable?.let { timeoutHandler.removeCallbacks(it) }
            pollRunnable = null
            statusView   = statusTv
            // Each shown sheet gets its own fresh counter for its task.
            val counter = Ref.IntRef()
            val task = TaggedTask(5, this, counter)
            pollRunnable = task
            timeoutHandler.post(task)
        }

        val sheet = BottomSheetDialog(activity, 2132017480).apply {
            // The user cannot close the sheet with back or an outside tap, so it closes only
            // through code.
            setCancelable(false)
            setOnDismissListener(PaymentDialogDismissListener(this@with, this))
            setContentView(root)
            window?.navigationBarColor = bgColor
        }

        // The content starts transparent and fades in over 320 ms.
        root.apply { alpha = 0f; animate().alpha(1f).setDuration(320).start() }

        sheet.show()
        // The sheet is stored after show(), and the dismiss listener compares against this
        // reference.
        dialog = sheet
    }
}

/**
 * Opaque white as an ARGB int, used as the default text colour.
 */
private const val WHITE = 0xFFFFFFFF.toInt()
