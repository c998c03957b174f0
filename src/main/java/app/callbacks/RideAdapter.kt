/*
 * Renders five kinds of RecyclerView rows (chat messages, two kinds of towing or driver offers,
 * saved payment cards, and bookings) from one adapter whose mode is fixed by the constructor that
 * builds it. Each constructor stores a row list, a helper and an extra value in untyped fields
 * together with a numeric mode. getItemCount, onCreateViewHolder and onBindViewHolder all switch
 * on that mode and cast the fields back to the types that constructor stored. Taps are handed to
 * listener objects built with this adapter, the row's item and a numeric action code. Recycled
 * holders are reset in both branches of most visibility, listener and animation choices.
 */
package app.callbacks

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.evbevel.auty.R
import com.evbevel.auty.activities.MetodosPagoActivity
import com.evbevel.auty.models.BookingReserva
import com.evbevel.auty.models.OfertaGrua
import com.bumptech.glide.request.RequestOptions
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The primary constructor is private, so the mode and the field types always match one of the
 * public constructors below, and the casts in the binder rely on that pairing.
 */
class RideAdapter private constructor(
    viewType: Int,
    items: Any,
    formatter: Any,
    extra: Any,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Mode selector: 0 chat, 1 operator offers, 2 driver offers, 3 payment cards, and any other
     * value falls to the booking branch, which mode 4 uses.
     */
    val viewType: Int = viewType
    /**
     * Row source for modes 0 to 3; in mode 4 it holds the first function argument and no rows are
     * read from it.
     */
    @JvmField
    val items: Any = items
    /**
     * Holds a SimpleDateFormat in mode 0, a currency NumberFormat in modes 1 and 2, the payment
     * activity in mode 3 and the booking pair list in mode 4; because it is a var, mode 4 shows
     * rows only after it is replaced with a non-empty list and the adapter is notified.
     */
    var formatter: Any = formatter

    /**
     * Holds the viewer's uid in mode 0, a function in modes 1, 2 and 4, and the payment loader in
     * mode 3.
     */
    @JvmField
    val extra: Any = extra

    /**
     * Chat mode: times are printed as 24-hour HH:mm in the device locale, and myUid decides which
     * bubble a message goes into.
     */
    constructor(
        items: ArrayList<*>,
        myUid: String,
    ) : this(
        viewType = 0,
        items = items,
        formatter = SimpleDateFormat("HH:mm", Locale.getDefault()),
        extra = myUid,
    )

    /**
     * Payment-card mode: the activity is kept so the binder can read its selectedMethod and pass
     * it to the card listeners.
     */
    constructor(
        activity: MetodosPagoActivity,
        items: ArrayList<*>,
        paymentLoader: PaymentMethodsLoader,
    ) : this(
        // MetodosPagoActivity
        viewType = 3,
        items = items,
        formatter = activity,
        extra = paymentLoader,
    )

    /**
     * Operator-offer mode: the Colombian-peso currency formatter drops decimals, so a price of
     * 45000.7 is rounded to a whole amount before it is shown.
     */
    constructor(
        items: List<*>,
        viewer: (Any?) -> Any?,
    ) : this(
        viewType = 1,
        items = items,
        formatter = NumberFormat.getCurrencyInstance(Locale("es", "CO")).apply {
            // Applied inside apply so the constructor receives the formatter already configured.
            maximumFractionDigits = 0
        },
        extra = viewer,
    )

    /**
     * Driver-offer mode; it uses the same currency setup as mode 1, and the mode is hard-coded to
     * 2 whatever Byte value is passed.
     */
    constructor(
        items: List<*>,
        callback: (Any?) -> Any?,
        viewType: Byte,
    ) : this(
        viewType = 2,
        items = items,
        formatter = NumberFormat.getCurrencyInstance(Locale("es", "CO")).apply {
            // Zero fraction digits, as in mode 1, so both offer lists print prices identically.
            maximumFractionDigits = 0
        },
        extra = callback,
    )

    /**
     * Mode 4: the three function arguments are stored as items and extra, and none of them is the row
     * source. Rows come only from the pair list held in formatter.
     */
    constructor(
        hostActivity: (Any?) -> Any?,
        context: (Any?) -> Any?,
        reservas: (Any?) -> Any?,
    ) : this(
        viewType = 4,
        items = hostActivity,
        formatter = emptyList<Pair<BookingReserva, Boolean>>(),
        extra = reservas,
    )

    /**
     * Counts rows from the field that each mode binds from; mode 4 reads formatter, so it reports
     * 0 until that list is replaced.
     */
    override fun getItemCount(): Int =
        when (viewType) {
            // These casts throw ClassCastException if the list type stored for a mode ever
            // differs, for example an immutable List given to modes 0 or 3.
            0 -> (items as ArrayList<*>).size
            1 -> (items as List<*>).size
            2 -> (items as List<*>).size
            3 -> (items as ArrayList<*>).size
            else -> (formatter as List<*>).size
        }

    /************************        BINDER       ***************************/
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A single switch on the adapter mode, not on getItemViewType, picks both the data cast
        // and the holder cast, so it must stay aligned with onCreateViewHolder.
        when (viewType) {
            // Chat row: the holder fields are reused as two bubbles, container for the user's own
            // messages and divider for the other party's.
            0 -> {
                // Mensajes del chat
                holder as PaymentCardViewHolder
                // Each element must be a ChatMessage, or the cast fails while binding.
                val chatMessage = (items as ArrayList<*>)[position] as ChatMessage
                val formatter = formatter as SimpleDateFormat
                // The timestamp is read as epoch milliseconds, and a message sent at 14:05 local
                // time shows "14:05".
                val strHora: String = formatter.format(Date(chatMessage.timestamp))
                // Compared with senderId, so a null uid makes every message render on the other
                // party's side unless senderId is also null.
                val myId = extra as String?
                val mensaje = chatMessage.senderId == myId
                val texto: String = chatMessage.text
                // Both bubbles are toggled on every bind, because a recycled holder may still show
                // the side chosen for an earlier message.
                val bubbleMe = holder.container
                val bubbleOther = holder.divider
                // Own messages fill titleText, brandText and the read tick, while others fill
                // subtitleText and typeText, so each side keeps its own text views.
                if (mensaje) {
                    bubbleMe.setVisibility(View.VISIBLE)
                    bubbleOther.setVisibility(View.GONE)
                    holder.titleText.setText(texto)
                    holder.brandText.setText(strHora)
                    val tvCheck: TextView = holder.amountText
                    // Read messages get a blue double tick and unread ones a grey single tick, and
                    // both branches set the colour so recycled rows do not keep the old one.
                    if (chatMessage.isRead) {
                        tvCheck.setText("✓✓")
                        tvCheck.setTextColor(Color.parseColor("#0A78F2"))
                    } else {
                        tvCheck.setText("✓")
                        tvCheck.setTextColor(Color.parseColor("#94A3B8"))
                    }
                } else {
                    // Only the other-party views are written here, and the own-bubble texts stay
                    // hidden with whatever they held before.
                    bubbleOther.setVisibility(View.VISIBLE)
                    bubbleMe.setVisibility(View.GONE)
                    holder.subtitleText.setText(texto)
                    holder.typeText.setText(strHora)
                }
            }

            // Operator-offer row; it shares card_trip and TripViewHolder with mode 2, but uses
            // different fallback texts and a numeric placeholder image.
            1 -> {
                // Ofertas de operadores
                holder as TripViewHolder
                // This local shadows the field with its cast type for the rest of the branch.
                val formatter = formatter as NumberFormat
                // The offer is fetched once per bind, unlike mode 2, which indexes the list again
                // for each field.
                val oferta = (items as List<*>)[position] as OfertaGrua

                // Título: nombre del operador
                val nombre: String = oferta.nombreDriver
                // An empty name falls back to a 1-based label, so position 0 reads "Operador #1".
                holder.titleView.setText(
                    if (nombre.isEmpty()) "Operador #${position + 1}" else nombre
                )

                // Precio formateado
                val precio: String =
                    formatter.format(oferta.precio).replace("COP", "", false).trim() + " COP"
                // The formatted amount has any "COP" text removed and trimmed, then a single "
                // COP" is appended, so the suffix appears once whatever symbol the locale
                // produces.
                holder.subtitleView.text = precio

                // Distancia
                val distKm: Double = oferta.distanciaKm
                // Formatting uses one decimal in the default locale, so 2.36 km shows as 2.4; zero
                // or negative distances show the unavailable text instead.
                holder.priceView.text =
                    if (distKm > 0) "${"%.1f".format(distKm)} km de distancia"
                    else "Distancia no disponible"

                // Rating
                holder.dateView.text = "⭐ ${"%.1f".format(oferta.calificacion)}"

                // Indicador solo en el primer operador
                holder.statusView.visibility = if (position == 0) View.VISIBLE else View.GONE

                // Foto de perfil con Glide
                val fotoUrl: String = oferta.fotoDriver
                // An empty URL skips Glide and sets the placeholder directly; a failed load falls
                // back to the same resource through error().
                if (fotoUrl.isNotEmpty()) {
                    Glide.with(holder.iconView.context)
                        .load(fotoUrl)
                        .circleCrop()
                        .placeholder(2131230975)
                        .error(2131230975)
                        .into(holder.iconView)
                } else {
                    // This replaces whatever image the recycled holder showed for a previous
                    // offer.
                    holder.iconView.setImageResource(2131230975)
                }

                // The divider view acts as the accept button here; the listener gets action code
                // 1, this adapter and the bound offer.
                holder.divider.setOnClickListener(
                    DialogActionClickListener(
                        1,
                        this,
                        oferta,
                    ),
                )
            }

            // Driver-offer row: it shows the same fields as mode 1, with driver wording, a car
            // icon and a relabelled button.
            2 -> {
                // Ofertas de conductores
                holder as TripViewHolder
                val formatter = formatter as NumberFormat
                // This is the 1-based number used in the "Conductor #n" fallback title.
                val numero = position + 1

                // Título: nombre del conductor
                val nombre: String =
                    (items as List<*>)[position].let { it as OfertaGrua }.nombreDriver
                // The name is empty-checked, not null-checked, so a blank but non-empty name is
                // still shown as it is.
                holder.titleView.setText(
                    if (nombre.isEmpty()) "Conductor #$numero" else nombre
                )

                // Precio formateado
                val precio: String =
                    formatter.format(
                        (items as List<*>)[position].let {
                            it as OfertaGrua
                        }.precio,
                    ).replace("COP", "", false).trim() + " COP"
                // The same COP suffix rule as mode 1 applies, so both offer lists print prices in
                // the same form.
                holder.subtitleView.text = precio

                // Distancia
                val distKm: Double =
                    (items as List<*>)[position].let { it as OfertaGrua }.distanciaKm
                // The distance and its fallback text match mode 1 exactly.
                holder.priceView.text =
                    if (distKm > 0) "${"%.1f".format(distKm)} km de distancia"
                    else "Distancia no disponible"

                // Rating
                val calificacion: Double =
                    (items as List<*>)[position].let { it as OfertaGrua }.calificacion
                // The rating always shows with one decimal, including 0.0, because no threshold is
                // applied here.
                holder.dateView.text = "⭐ ${"%.1f".format(calificacion)}"

                // Indicador solo en el primer conductor
                holder.statusView.visibility = if (position == 0) View.VISIBLE else View.GONE
                // The label is set only if the divider is a MaterialButton, and a layout with any
                // other view keeps its own text.
                val col: MaterialButton? = holder.divider as? MaterialButton
                col?.text = "Elegir conductor"

                // Foto de perfil con Glide
                val fotoUrl: String =
                    (items as List<*>)[position].let { it as OfertaGrua }.fotoDriver
                // The car drawable serves as placeholder, error image and empty-URL fallback.
                if (fotoUrl.isNotEmpty()) {
                    Glide.with(holder.iconView.context)
                        .load(fotoUrl)
                        .circleCrop()
                        .placeholder(R.drawable.ic_car)
                        .error(R.drawable.ic_car)
                        .into(holder.iconView)
                } else {
                    // This resets a recycled icon when the driver has no photo.
                    holder.iconView.setImageResource(R.drawable.ic_car)
                }

                // Clic en el botón de la oferta
                holder.divider
                    .setOnClickListener(
                        DialogActionClickListener(
                            2,
                            this,
                            (items as List<*>)[position] as OfertaGrua,
                        ),
                    )
            }

            // Payment-card row: one saved card per item, with a highlight chip driven by the
            // activity's current payment method.
            3 -> {
                // MetodosPagoActivity
                holder as ServiceViewHolder
                // Items must be TarjetaItem, and the list must be an ArrayList to match the mode 3
                // constructor.
                val item = (items as ArrayList<*>)[position] as TarjetaItem
                val formatter = formatter as MetodosPagoActivity
                // The title joins the brand and last digits with a dot separator, for example
                // "Visa ···· 4242".
                holder.titleText.text = "${item.franquicia} ···· ${item.ultimosDigitos}"
                holder.subtitleText.text = item.tipo
                // A tap on the card body sends action code 9 with the item, while its inner views
                // get a separate listener further down.
                holder.card.setOnClickListener(
                    DialogActionClickListener(
                        9,
                        this,
                        item,
                    ),
                )

                // Resaltar tarjeta activa
                val isSelected = formatter.selectedMethod == "Tarjeta déb/créd" ||
                        formatter.selectedMethod == "Tarjeta"

                // chip
                val chip = holder.chip
                // The chip is optional in the layout, so each chip call is null-safe and the row
                // still binds without one.
                chip?.text = if (isSelected) "✓ Predeterminada" else "Activa"
                // Blue for the default card and light green otherwise, each paired with a readable
                // text colour set just below.
                chip?.setChipBackgroundColor(
                    ColorStateList.valueOf(
                        Color.parseColor(if (isSelected) "#0A78F2" else "#EAF3DE"),
                    ),
                )
                // White text on the blue chip, dark green on the pale chip.
                chip?.setTextColor(
                    Color.parseColor(if (isSelected) "#FFFFFF" else "#3B6D11"),
                )
                // Tap en tarjeta → abrir diálogo de configuración
                val cardClick =
                    ActionClickListener2(
                        isSelected,
                        formatter,
                        item,
                        this,
                    )
                // The title, subtitle and chip share one listener that carries isSelected, so taps
                // on them reach ActionClickListener2 and not the card's listener.
                holder.titleText.setOnClickListener(cardClick)
                holder.subtitleText.setOnClickListener(cardClick)
                // With no chip present, only the two text views get this listener.
                chip?.setOnClickListener(cardClick)
            }

            else -> {
                // Reservas
                holder as TripViewHolder2
                // Booking row: it fills up to seven lines of a card_trip_2 card from a booking
                // plus a flag for whether it is upcoming.
                val subtitleText = holder.subtitleText
                val dateText = holder.dateText
                // Rows come from the pair list in formatter; each pair holds the booking and the
                // upcoming flag.
                val par = (formatter as List<*>)[position] as Pair<BookingReserva, Boolean>
                val reserva = par.first
                val esProxima = par.second
                // A null status is treated as "programada", so it counts as both active and
                // searching in the checks below.
                val status = reserva.status ?: "programada"
                val context = holder.itemView.context

                // ── LINEA 1: indicador texto SOLO en reservas próximas activas ──
                val estadosActivos = listOf("programada", "pending", "accepted")
                // The indicator needs both an upcoming booking and an active status, so an
                // upcoming cancelled booking shows none.
                val mostrarIndicador = esProxima && estadosActivos.contains(status)

                // Set in both directions so a recycled card loses an indicator shown for a
                // previous booking.
                holder.titleText.visibility = if (mostrarIndicador) View.VISIBLE else View.GONE

                // ── BORDE de color de la tarjeta ────────────────────────────────
                val cardView = holder.cardView
                // A thick border marks upcoming bookings; the offers branch later forces width 3
                // and orange, overriding this.
                cardView.strokeWidth = if (esProxima) 3 else 1

                // Blue for upcoming bookings, grey otherwise, unless offers recolour it below.
                cardView.strokeColor = if (esProxima) {
                    Color.parseColor("#0A78F2") // azul activo
                } else {
                    Color.parseColor("#E0E0E0") // gris pasado
                }

                // A missing date becomes "--", which flows into the split below as one part.
                val fechaRaw = reserva.fecha ?: "--"
                try {
                    // Splits on single spaces: "7 ab,cd 9" gives day "7" and, with commas removed,
                    // uppercased and cut to three letters, the label "ABC".
                    val partes = fechaRaw.split(" ")
                    // split always returns at least one element, so index 0 holds the whole string
                    // when it has no space.
                    dateText.setText(partes[0])
                    // A missing second part leaves the label empty instead of failing.
                    subtitleText.setText(partes.getOrNull(1)?.replace(",", "")?.uppercase()?.take(3) ?: "")
                } catch (_: Exception) {
                    // On any failure both date fields are reset to neutral values, so stale text
                    // is never left behind.
                    dateText.setText("--")
                    subtitleText.setText("")
                }

                // ── Línea 2: fecha original + hora + servicio ────────────────
                holder.timeText.setText(fechaRaw)
                val hora = reserva.hora ?: "--"
                val servicio = reserva.servicio ?: "Taxi"
                holder.priceText.setText("$hora · $servicio")

                // Lógica ofertas individual
                val cantidad = reserva.ofertas?.size ?: 0
                val estadosBuscando = listOf("programada", "pending")
                // Offers show only when the flag is true, at least one offer exists and the
                // booking is still searching; an accepted booking with offers does not qualify.
                val ofertas = reserva.tieneofertas == true && cantidad > 0 && estadosBuscando.contains(status)

                // ── Línea 3: chip ────────────────────────────────────────────────────
                val statusChip = holder.statusChip
                // The chip state is chosen by priority: offers, accepted, awaiting confirmation,
                // finished, cancelled, then searching as the fallback.
                if (ofertas) {
                    // ── Con ofertas: chip naranja con contador ──
                    statusChip.setText(
                        if (cantidad == 1) {
                            "💬 1 conductor ofertó — ¡Elige!"
                        } else {
                            "💬 $cantidad conductores ofertando"
                        },
                    ) // Naranja cálido — llama la atención
                    // For example, a pending booking with 3 offers shows "3 conductores ofertando"
                    // on orange and gets an orange border of width 3.
                    statusChip.setChipBackgroundColor(colorStateOf("#FFF3E0")) // naranja claro
                    statusChip.setTextColor(Color.parseColor("#E65100")) // naranja oscuro
                    // This overrides the blue or grey border chosen earlier from the upcoming
                    // flag.
                    cardView.strokeColor = Color.parseColor("#FF9800") // ← borde naranja en la card

                    // Width 3 applies even to a past booking, since offers take precedence over
                    // the upcoming flag.
                    cardView.strokeWidth = 3
                } else if (status == "accepted") {
                    // Reached only for "accepted", because the offers test excludes that status.
                    statusChip.setText("✓ Confirmada")
                    statusChip.setChipBackgroundColor(colorStateOf("#E8F5E9"))
                    statusChip.setTextColor(Color.parseColor("#2E7D32"))
                } else if (reserva.esperandoConfirmacion()) {
                    // This is checked before finished and cancelled, so the booking's own
                    // esperandoConfirmacion result decides the label ahead of those statuses.
                    statusChip.setText("⏳ Esperando confirmación")
                    statusChip.setChipBackgroundColor(colorStateOf("#E3F2FD"))
                    statusChip.setTextColor(Color.parseColor("#0A78F2"))
                } else if (status == "finished") {
                    // Completed bookings use the same blue pair as the waiting state.
                    statusChip.setText("✓ Completada")
                    statusChip.setChipBackgroundColor(colorStateOf("#E3F2FD"))
                    statusChip.setTextColor(Color.parseColor("#0A78F2"))
                } else if (status == "cancelled") {
                    // Cancelled bookings use red tones.
                    statusChip.setText("✕ Cancelada")
                    statusChip.setChipBackgroundColor(colorStateOf("#FFEBEE"))
                    statusChip.setTextColor(Color.parseColor("#C62828"))
                } else {
                    // Every other status, including "programada" or "pending" with no offers and
                    // any unknown value, ends up here.
                    statusChip.setText("🔍 Buscando conductor")
                    statusChip.setChipBackgroundColor(colorStateOf("#FFF3E0"))
                    statusChip.setTextColor(Color.parseColor("#E65100"))
                }


                //Botón secundario
                val secondButton: MaterialButton? =
                    holder.secondaryButton
                // The secondary button is optional in the layout; when it is missing, the chip
                // takes over the offer tap further down.
                if (secondButton != null) {
                    // The button shows only when offers qualify and is hidden otherwise, so a
                    // recycled row never keeps a stale offer button.
                    if (ofertas) {
                        secondButton.visibility = View.VISIBLE
                        secondButton.setText(
                            if (cantidad == 1) "Ver oferta" else "Ver $cantidad ofertas",
                        ) // Naranja vibrante llama la atención
                        secondButton.setBackgroundTintList(colorStateOf("#FF9800"))
                        secondButton.setTextColor(Color.WHITE)
                        // The offers tap sends action code 0 with the booking.
                        secondButton.setOnClickListener(
                            ReservaClickListener3(
                                this,
                                reserva,
                                0,
                            ),
                        )
                        // Animación sutil de pulso en el botón
                        if (secondButton.animation == null) {
                            // The pulse fades from full to 55% opacity over 700 ms and reverses
                            // without end; the null check keeps rebinds from restarting it.
                            val pulse: Animation = AlphaAnimation(1f, 0.55f)
                            pulse.setDuration(700)
                            pulse.setRepeatCount(Animation.INFINITE)
                            pulse.setRepeatMode(Animation.REVERSE)
                            pulse.interpolator = AccelerateDecelerateInterpolator()
                            // startAnimation attaches the animation to the view, so later binds
                            // see it as non-null and skip this block.
                            secondButton.startAnimation(pulse)
                        }
                    } else {
                        // The pulse is cleared before hiding, so a recycled button that pulsed
                        // before does not keep animating when shown again.
                        secondButton.clearAnimation()
                        secondButton.visibility = View.GONE
                    }
                }

                // Chip "ofertas" clickeable solo si NO hay botón (fallback seguro)
                if (ofertas && secondButton == null) {
                    // The chip takes the offer tap, with action code 1, only when there is no
                    // button, so one row never has two offer triggers.
                    statusChip.isClickable = true
                    statusChip.setOnClickListener(
                        ReservaClickListener3(
                            this,
                            reserva,
                            1,
                        ),
                    )
                } else {
                    // The clickable flag and the listener are both cleared so a recycled chip does
                    // not keep a tap set for an earlier booking.
                    statusChip.isClickable = false
                    statusChip.setOnClickListener(null)
                }

                // Driver details need a non-empty name, a non-empty conductorUid() and an active
                // status; a finished booking with a driver shows none.
                val nombreConductor: String? = reserva.nombreConductor
                val tieneConductor =
                    !nombreConductor.isNullOrEmpty() &&
                        reserva.conductorUid().isNotEmpty() &&
                        estadosActivos.contains(status)

                // The divider view wraps the driver section and is shown or hidden as a whole.
                val separator = holder.divider
                if (tieneConductor) {
                    separator.visibility = View.VISIBLE
                    // The short name and the initials come from the booking's own helpers.
                    holder.destinationText.setText(reserva.nombreConductorCorto())
                    holder.originText.setText(reserva.inicialesConductor())
                    // An empty vehicle detail shows "Cargando..." instead of a blank line.
                    val detalleModelo: String = reserva.detalleVehiculo()
                    holder.distanceText.setText(
                        if (detalleModelo.isEmpty()) "Cargando..." else detalleModelo,
                    )
                    // A null rating counts as 0, which hides the rating view; 4.75 shows as "★
                    // 4.8" with the default locale's separator.
                    val rating: Double = reserva.ratingConductor ?: 0.0
                    // Visibility is set on every bind, and the text only when it will be shown.
                    holder.durationText.visibility =
                        if (rating > 0) View.VISIBLE else View.GONE
                    if (rating > 0) {
                        holder.durationText.setText("★ ${"%.1f".format(rating)}")
                    }

                    // Avatar con foto de perfil
                    val urlFoto: String = reserva.urlFotoConductor ?: ""
                    // The avatar is hidden instead of showing a placeholder when no photo URL
                    // exists.
                    if (urlFoto.isNotEmpty()) {
                        holder.originIcon.visibility = View.VISIBLE
                        // The circle crop is applied through RequestOptions, with the car drawable
                        // used while loading and when loading fails.
                        Glide
                            .with(context)
                            .load(urlFoto)
                            .apply(RequestOptions.circleCropTransform())
                            .placeholder(R.drawable.ic_car)
                            .error(R.drawable.ic_car)
                            .into(holder.originIcon)
                    } else {
                        // This hides an avatar a recycled card may have shown for an earlier
                        // booking.
                        holder.originIcon.visibility = View.GONE
                    }

                    // Card del vehículo más abajo
                    val urlVehiculo: String = reserva.urlVehiculoConductor ?: ""
                    // The vehicle card is shown only with a vehicle URL, and the image is
                    // center-cropped into destinationIcon.
                    if (urlVehiculo.isNotEmpty()) {
                        holder.detailCardView.setVisibility(View.VISIBLE)

                        val request = Glide
                            .with(context)
                            .load(urlVehiculo)
                        // Opciones compartidas, creadas una sola vez
                        request
                            .apply(RequestOptions.centerCropTransform())
                            .placeholder(2131230971)
                            .error(2131230971)
                            .into(holder.destinationIcon)
                    } else {
                        // Hidden so a recycled card does not show another booking's vehicle.
                        holder.detailCardView.setVisibility(View.GONE)
                    }
                } else {
                    // Without a driver, only the separator visibility changes here.
                    separator.visibility = View.GONE
                }

                //  Línea 4: Origen + Destino
                holder.driverNameText.text = reserva.origin ?: "--"
                // The origin and destination each fall back to "--".
                holder.vehicleText.text = reserva.destination ?: "--"

                // Línea 5: chips atributos
                val tagGroup: ChipGroup = holder.tagGroup
                // Old chips are removed first, because a recycled group would otherwise add this
                // booking's attributes after the previous booking's.
                tagGroup.removeAllViews()
                val atributos: List<String>? = reserva.atributos
                // One non-clickable chip is built per attribute string, in list order, with small
                // text, a light blue fill and no stroke.
                atributos?.forEach { attr: String ->
                    val chip =
                        Chip(context)
                    chip.setText(attr)
                    chip.setTextSize(10f)
                    chip.isClickable = false
                    chip.setChipBackgroundColor(colorStateOf("#E6F1FB"))
                    chip.setTextColor(Color.parseColor("#185FA5"))
                    chip.setChipStrokeWidth(0f)
                    chip.setChipMinHeight(26f)
                    tagGroup.addView(chip)
                }
                // The group is hidden for a null or empty list, so no empty band is shown.
                tagGroup.setVisibility(if (atributos != null && !atributos.isEmpty()) View.VISIBLE else View.GONE)

                //  Línea 6: Método de pago + Ícono
                val metodo: String = reserva.metodoPago ?: "Efectivo"
                // Names are matched exactly, with plain and "directo" variants sharing one icon;
                // any unmatched name, including the "Efectivo" default, gets the cash icon.
                val iconoRes =
                    when (metodo) {
                        "Nequi", "Nequi directo" -> R.drawable.nequi

                        "Daviplata", "Daviplata directo" -> R.drawable.daviplata

                        "Bre-B" -> R.drawable.breb

                        "Tarjeta", "Tarjeta déb/créd" -> R.drawable.tarjeta_credito

                        else -> R.drawable.dinero_plata
                    }

                // The icon view is optional in the layout, so the call is null-safe.
                holder.avatarImage?.setImageResource(iconoRes)

                // The label passes known methods through, merges both card spellings into
                // "Tarjeta" and shows "Efectivo" for anything else.
                val metodoLabel =
                    when (metodo) {
                        "Nequi" -> "Nequi"
                        "Nequi directo" -> "Nequi directo"
                        "Daviplata" -> "Daviplata"
                        "Daviplata directo" -> "Daviplata directo"
                        "Bre-B" -> "Bre-B"
                        "Tarjeta", "Tarjeta déb/créd" -> "Tarjeta"
                        else -> "Efectivo"
                    }
                holder.ratingText.setText(metodoLabel)

                // ── Línea 7: precio ──
                val precio =
                    "$ " +
                        String.format("%,d", reserva.precioFinal().toInt()).replace(
                            ",",
                            ".",
                            false,
                        )
                val totalText = holder.totalText
                totalText.setText(precio)
                // The offers wording takes precedence over an agreed price when both apply.
                holder.feeText.setText(
                    when {
                        ofertas -> "Precio estimado · conductores disponibles"
                        reserva.tienePrecioAcordado() -> "✓ Precio acordado"
                        else -> "Precio estimado"
                    },
                )
                // The total is blue only when the price was agreed, independent of offers.
                totalText.setTextColor(
                    if (reserva.tienePrecioAcordado()) Color.parseColor("#0A78F2") else Color.parseColor("#1C2631"),
                )

                // Sin botón Repetir viaje
                holder.primaryButton.visibility = View.GONE

                // Acción oculta en reservas terminadas o canceladas
                val esTerminal =
                    listOf("finished", "cancelled").contains(status)
                // The action view is hidden for finished and cancelled bookings; its listener,
                // with action code 2, is attached in every case.
                val actionDivider = holder.actionDivider
                actionDivider.visibility = if (esTerminal) View.GONE else View.VISIBLE
                actionDivider.setOnClickListener(
                    ReservaClickListener3(
                        this,
                        reserva,
                        2,
                    ),
                )
            }
        }
    }

    /************************       INFLATER      ***************************/
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Assigned exactly once in each branch before inflation.
        val layoutId: Int

        // Uses the adapter mode, not the viewType parameter, so every row of one adapter gets the
        // same holder and the casts in onBindViewHolder match.
        when (this.viewType) {
            // card_chat_admin is inflated into PaymentCardViewHolder, whose fields the chat branch
            // reuses as bubbles.
            0 -> {
                layoutId = R.layout.card_chat_admin
                val view: View =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(layoutId, parent, false)
                // inflate is called with attachToRoot false, as RecyclerView adds the view itself.
                return PaymentCardViewHolder(view)
            }

            // Modes 1 and 2 inflate the same card_trip layout into TripViewHolder.
            1 -> {
                layoutId = R.layout.card_trip
                val view: View =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(layoutId, parent, false)
                return TripViewHolder(view)
            }

            // Saved cards use their own layout and ServiceViewHolder, whose chip field may be
            // null.
            3 -> {
                layoutId = R.layout.card_payment_method_2
                val view: View =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(layoutId, parent, false)
                return ServiceViewHolder(view)
            }

            2 -> {
                layoutId = R.layout.card_trip
                val view: View =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(layoutId, parent, false)
                return TripViewHolder(view)
            }

            else -> {
                // Any mode other than 0 to 3 inflates the booking card, matching the else branch
                // of the binder.
                layoutId = R.layout.card_trip_2
                val view: View =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(layoutId, parent, false)
                return TripViewHolder2(view)
            }
        }
    }

    /************************       COMPANION      ***************************/
    companion object {
        /**
         * Builds a single-colour ColorStateList from a hex string; Color.parseColor throws
         * IllegalArgumentException on a string it cannot parse.
         */
        @JvmStatic
        fun colorStateOf(hex: String): ColorStateList = ColorStateList.valueOf(Color.parseColor(hex))
    }
}
