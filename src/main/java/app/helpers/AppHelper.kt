/*
 * Groups shared UI and error helpers with a cached operating-zone lookup. Companion functions
 * build and animate views: createDialog sizes a title-less dialog that showConfirmDialog fills
 * through bindDialogContent, while showOptionsSheet assembles a bottom sheet in code. Errors from
 * reportException, logError and showSaveError all end in recordToCrashlytics. getOperativeZone
 * reads one Firestore document and keeps the result in the companion's volatile cachedZone, so
 * every AppHelper instance, logger included, shares it; isInOperativeZone tests a point against
 * that zone.
 */
package app.helpers

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.R

import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

class AppHelper {

    companion object {
        // Singletons
        val logger          = AppHelper()
        val instance        = AppHelper()

        // Zona operativa cacheada, compartida por todas las instancias
        @Volatile private var cachedZone: OperativeZone? = null

        /**
         * Fades each non-null view in from 20 px above its place over 400 ms, staggered by list
         * index: a null entry is skipped but keeps its slot, so with [a, null, c] c starts 160 ms
         * after a.
         */
        fun animateEntrance(items: List<View?>) {
            for ((i, item) in items.withIndex()) {
                if (item == null) continue
                item.alpha = 0f
                item.translationY = -20f
                item.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay((i * 80).toLong())
                    .setDuration(400)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
        }

        /**
         * Builds a title-less dialog with a transparent window background and a width of 90% of
         * the screen (a 1080 px screen gives 972 px), height fitted to content; the caller still
         * has to call show.
         */
        fun createDialog(context: Context, root: View): Dialog {
            val dialog = Dialog(context)
            // Window features must be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(root)
            dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setLayout(
                    (context.resources.displayMetrics.widthPixels * 0.90).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            return dialog
        }

        /**
         * Forwards to recordToCrashlytics with the tag as origin and no extra keys.
         */
        fun reportException(tag: String, e: Exception) = AppHelper.recordToCrashlytics(e, tag)

        // ═══════════════════════════════════════════════════════════════
        // showConfirmDialog — diálogo de confirmación estándar
        // ═══════════════════════════════════════════════════════════════
        @JvmStatic fun showConfirmDialog(
            context: Context,
            icon: String,
            iconBg: String,
            title: String,
            message: String,
            positiveText: String,
            negativeText: String,
            isDestructive: Boolean,
            onConfirm: () -> Unit
        ) {
            val root = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null)
            bindDialogContent(root, icon, iconBg, title, message)

            val btnPositive = root.findViewById<MaterialButton>(R.id.btnDialogPositive)
            val btnNegative = root.findViewById<MaterialButton>(R.id.btnDialogNegative)

            btnPositive.text = positiveText
            btnNegative.text = negativeText

            // Only a destructive action turns the positive button red; otherwise the layout's tint
            // stays.
            if (isDestructive) {
                btnPositive.backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#EF4444"))
            }

            val dialog = createDialog(context, root)

            btnNegative.setOnClickListener { dialog.dismiss() }
            // The dialog is dismissed before onConfirm runs; the negative button only dismisses,
            // so onConfirm never runs from it.
            btnPositive.setOnClickListener {
                dialog.dismiss()
                onConfirm()
            }

            dialog.show()
        }

        // ── Bottom sheet de opciones ──────────────────────────────────────────
        fun showOptionsSheet(
            context: Context,
            title: String,
            options: List<Pair<String, String>>,
            onSelected: (Int) -> Unit
        ) {
            // Builds the sheet in code: a drag handle, the title, a divider, one clickable row per
            // option, a closing divider and Cancel. Each pair shows as a 20 sp and a 14 sp text;
            // tapping a row dismisses the sheet, then passes that row's index in options to
            // onSelected. Any other way of closing skips onSelected, and an empty list leaves only
            // the fixed parts.
            val dialog = BottomSheetDialog(context)
            // Multiplies dp sizes into pixels: at density 3 the 14 dp padding becomes 42 px, with
            // toInt dropping fractions.
            val dp = context.resources.displayMetrics.density

            val container = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.WHITE)
            }

            // Drag handle
            val handleWrapper = FrameLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(0, (14*dp).toInt(), 0, (6*dp).toInt())
            }
            val handle = View(context).apply {
                layoutParams = FrameLayout.LayoutParams((48*dp).toInt(), (4*dp).toInt()).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                background = GradientDrawable().apply {
                    setColor(Color.parseColor("#CBD5E1")); cornerRadius = 2*dp
                }
            }
            handleWrapper.addView(handle)
            container.addView(handleWrapper)

            // Título
            container.addView(TextView(context).apply {
                text = title
                setTextColor(Color.parseColor("#1E293B"))
                textSize = 15f; typeface = Typeface.DEFAULT_BOLD
                setPadding((20*dp).toInt(), (10*dp).toInt(), (20*dp).toInt(), (14*dp).toInt())
            })

            // Divisor
            container.addView(View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (1*dp).toInt())
                setBackgroundColor(Color.parseColor("#F1F5F9"))
            })

            // Resolves the theme's selectableItemBackground once and reuses it as the touch
            // feedback for every row and for Cancel.
            val rippleId = TypedValue().also {
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, it, true)
            }.resourceId

            // Opciones
            options.forEachIndexed { i, option ->
                val (optTitle, optSub) = option
                container.addView(LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding((20*dp).toInt(), (16*dp).toInt(), (20*dp).toInt(), (16*dp).toInt())
                    isClickable = true; isFocusable = true
                    setBackgroundResource(rippleId)
                    addView(TextView(context).apply {
                        text = optTitle; textSize = 20f
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { marginEnd = (16*dp).toInt() }
                    })
                    addView(TextView(context).apply {
                        text = optSub; textSize = 14f
                        setTextColor(Color.parseColor("#334155"))
                    })
                    setOnClickListener { dialog.dismiss(); onSelected(i) }
                })
            }

            // Divisor final
            container.addView(View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (1*dp).toInt()
                ).apply { topMargin = (4*dp).toInt() }
                setBackgroundColor(Color.parseColor("#F1F5F9"))
            })

            // Cancelar
            container.addView(LinearLayout(context).apply {
                gravity = Gravity.CENTER
                setPadding(0, (14*dp).toInt(), 0, (8*dp).toInt())
                addView(TextView(context).apply {
                    text = "Cancelar"; textSize = 14f
                    setTextColor(Color.parseColor("#64748B"))
                    isClickable = true; isFocusable = true
                    setBackgroundResource(rippleId)
                    setPadding((28*dp).toInt(), (10*dp).toInt(), (28*dp).toInt(), (10*dp).toInt())
                    setOnClickListener { dialog.dismiss() }
                })
            })

            dialog.setContentView(container)
            dialog.show()
        }

        // ── Pulso de radar ────────────────────────────────────────────────
        fun startPulseAnimation(target: View) {
            // Each cycle scales the view to 130% and back while alpha goes from 0.15 to 0.4 and
            // back; the set's 1800 ms duration applies to all three.
            val scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 1.3f, 1f)
            val scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 1.3f, 1f)
            val alpha  = ObjectAnimator.ofFloat(target, View.ALPHA, 0.15f, 0.4f, 0.15f)
            val pulse  = AnimatorSet().apply {
                playTogether(scaleX, scaleY, alpha)
                duration = 1800
            }
            // An AnimatorSet has no repeat count of its own, so each child is set to loop
            // indefinitely.
            scaleX.repeatCount = ValueAnimator.INFINITE
            scaleY.repeatCount = ValueAnimator.INFINITE
            alpha.repeatCount  = ValueAnimator.INFINITE
            pulse.start()
        }

        /**
         * Ignores a null throwable; otherwise stores origin under the key origen, then each extra,
         * then records the throwable. Extras are written after origen, so an extra with that key
         * replaces the origin. Any Exception raised while reporting is caught and dropped.
         */
        fun recordToCrashlytics(throwable: Throwable?, origin: String, extras: Map<String, String> = emptyMap()) {
            if (throwable == null) return
            try {
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("origen", origin)
                    for ((k, v) in extras) { setCustomKey(k, v) }
                    recordException(throwable)
                }
            } catch (e: Exception) {}
        }

        /**
         * iconColor must be a string Color.parseColor accepts, such as #RRGGBB, or it throws
         * IllegalArgumentException.
         */
        fun bindDialogContent(root: View, icon: String, iconColor: String, title: String, message: String) {
            root.findViewById<TextView>(R.id.tvDialogIcon).text = icon
            root.findViewById<MaterialCardView>(R.id.cardIcon)
                .setCardBackgroundColor(Color.parseColor(iconColor))
            root.findViewById<TextView>(R.id.tvDialogTitle).text = title

            val tvMessage = root.findViewById<TextView>(R.id.tvDialogMessage)
            // An empty message hides the view with GONE, so it takes no space.
            if (message.isNotEmpty()) {
                tvMessage.text = message
                tvMessage.visibility = View.VISIBLE
            } else {
                tvMessage.visibility = View.GONE
            }
        }
    }

    /**
     * Logs only the throwable's class name, not its message or stack, then reports it under the
     * tag; a null throwable logs Exception and reports nothing.
     */
    fun logError(tag: String, throwable: Throwable?) {
        Log.e(tag, throwable?.javaClass?.simpleName ?: "Exception")
        recordToCrashlytics(throwable, tag)
    }

    /**
     * Same logging and reporting as logError with origin showError, then a long toast about the
     * failed save; a failure to show it is swallowed.
     */
    fun showSaveError(throwable: Exception?, context: Context) {
        Log.e("AutyError", throwable?.javaClass?.simpleName ?: "Exception")
        recordToCrashlytics(throwable, "showError")
        try {
            Toast.makeText(context, "No se pudo guardar la reserva. Intenta de nuevo.", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {}
    }

    //  ZONA OPERATIVA

    suspend fun getOperativeZone(): OperativeZone {
        // A cached zone skips the read; two calls made before the first result is stored can both
        // query Firestore.
        cachedZone?.let { return it }
        return try {
            val doc = FirebaseFirestore.getInstance()
                .collection("Configs")
                .document("operative_zone")
                .get().await()

            // A missing document yields OperativeZone's defaults, and each missing field falls
            // back to a fixed value, with active taken as true; also caches both outcomes.
            if (doc.exists()) {
                OperativeZone(
                    active = doc.getBoolean("active") ?: true,
                    latMin = doc.getDouble("lat_min") ?: 3.90,
                    latMax = doc.getDouble("lat_max") ?: 4.84,
                    lngMin = doc.getDouble("lng_min") ?: -74.25,
                    lngMax = doc.getDouble("lng_max") ?: -73.95
                )
            } else {
                OperativeZone()
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of getting a logged error
            // and a default zone.
            if (e is CancellationException) throw e
            logger.logError("ZonaOperativaHelper", e)
            // This return exits before also runs, so a failed read is not cached and the next call
            // queries again.
            return OperativeZone()
        }.also { cachedZone = it }
    }

    /**
     * An inactive zone accepts every point. Otherwise both ranges are inclusive: with latitude
     * 1.0..2.0 and longitude 5.0..6.0, (2.0, 5.5) is inside and (2.0, 6.1) is not; a min above its
     * max rejects every point.
     */
    suspend fun isInOperativeZone(latLng: LatLng): Boolean {
        val zone = getOperativeZone()
        if (!zone.active) return true
        return latLng.latitude  in zone.latMin..zone.latMax &&
               latLng.longitude in zone.lngMin..zone.lngMax
    }
}
