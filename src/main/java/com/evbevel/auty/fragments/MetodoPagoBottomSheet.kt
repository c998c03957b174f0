/*
 * Shows a payment-method sheet whose optional cards are turned on or off from the signed-in user's
 * Firestore documents, then gives every card a click handler. onViewCreated reads Clients,
 * Companies, Suscripciones and Users in a nested chain keyed by the user's uid. The values found
 * there decide whether the optionBreBk, optionNequi and optionDavipl cards are visible and what
 * text they show. Every path through that chain, failures included, ends in one call to
 * bindClickListeners, which gives each card in paymentOptions its own PaymentClickListener. The
 * companion's paymentOptions list drives both bindClickListeners and updateSelection, so only
 * cards listed there get clicks or highlighting. For a signed-in user with an email, a separate
 * collection-group query on "empleados" runs alongside the chain and passes its result to a
 * PaymentMethodCallback built with 0.
 */
package com.evbevel.auty.fragments

import app.callbacks.PaymentClickListener
import app.callbacks.PaymentMethodUiUpdater
import app.callbacks.SuccessDispatcher2
import app.ui.PaymentMethodCallback

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.R
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.evbevel.auty.activities.SolicitudActivity


/**
 * The constructor argument is read only inside the lazy initializer below, where the parameter
 * name takes precedence over the property of the same name; it is an optional four-argument
 * function.
 */
class MetodoPagoBottomSheet(listener: ((String, Any?, Any?, Any?) -> Any?)? = null) : BottomSheetDialogFragment() {

    // A sheet that the system rebuilds has no listener passed in; the choice then goes to its host screen.
    val listener by lazy {
        // This runs on first access, not at construction, so requireActivity is only called once
        // the sheet is attached; reading listener earlier throws. The host is cast to
        // AppCompatActivity, and a host of another type throws ClassCastException. The host type
        // then picks a number: ProgramandoActivity gives 0, ServicioGruaActivity gives 1,
        // SolicitudActivity gives 2 and any other activity gives 3.
        listener ?: requireActivity().let { host ->
            PaymentMethodUiUpdater(host as AppCompatActivity, when (host) { is ProgramandoActivity -> 0; is ServicioGruaActivity -> 1; is SolicitudActivity -> 2; else -> 3 })
        }
    }

    /**
     * Every Firestore read in onViewCreated goes through this instance.
     */
    val firestore: FirebaseFirestore = Firebase.firestore
    /**
     * This is read once, when the fragment object is built. With no signed-in user it is the empty
     * string, and onViewCreated then skips all document reads. A user who signs in later does not
     * change it for this instance.
     */
    private val uid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
    /**
     * Read-only access to uid for code outside this class.
     */
    val userId get() = uid

    /**
     * Starts as "Efectivo", the same name as the first paymentOptions entry, so this default names
     * a listed card.
     */
    var selectedMethod      = "Efectivo"
    /**
     * The four pending fields start empty, and nothing in this class assigns them after
     * construction.
     */
    var pendingNote         = ""
    var pendingDetail       = ""
    var pendingAmount       = ""
    var pendingReference    = ""

    /**
     * attachToRoot is false because the dialog fragment adds the returned view to its own dialog.
     */
    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View =
        i.inflate(R.layout.bottom_sheet_metodo_pago, c, false)

    /**
     * Sizing is done here because the dialog and its behavior exist by onStart.
     */
    override fun onStart() {
        super.onStart()

        // as? gives null if the dialog is not a BottomSheetDialog, and every ?. below then skips
        // its assignment.
        val dialog = dialog as? com.google.android.material.bottomsheet.BottomSheetDialog
        val bottomSheet = dialog?.behavior

        val screenHeight = resources.displayMetrics.heightPixels
        // The peek height is 75% of the display height in pixels, cut down to a whole number: 2400
        // px gives 1800 and 2401 px gives 1800 (1800.75 truncated).
        bottomSheet?.peekHeight = (screenHeight * 0.75).toInt()
        // The expanded state opens the sheet fully rather than at the peek height.
        bottomSheet?.state =
            com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Card visibility changes only inside the success callbacks. Until the chain settles, each
     * card keeps its layout visibility and has no click handler from this class.
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Consultar métodos en orden de prioridad
        if (uid.isEmpty()) {
            // With no uid nothing is read, so the optional cards keep their layout visibility and
            // only the click handlers are attached.
            bindClickListeners(v)
        } else {
            // The four reads run one after another: Clients, Companies, Suscripciones, Users. Each
            // one starts only after the previous one succeeds. clientDoc fills the client's own
            // methods; subDoc is fetched but never read.
            firestore.collection("Clients").document(uid).get()
                .addOnSuccessListener { clientDoc ->
                    PaymentMethodCallback(this, v, 1)(clientDoc)
                    // The Companies read starts only after PaymentMethodCallback(this, v, 1) has
                    // run on clientDoc, so that call always comes before any later read is issued.
                    firestore.collection("Companies").document(uid).get()
                        .addOnSuccessListener { compDoc ->
                            firestore.collection("Suscripciones").document(uid).get()
                                .addOnSuccessListener { subDoc ->
                                    firestore.collection("Users").document(uid).get()
                                        .addOnSuccessListener { userDoc ->

                                            // uid nunca vacío aquí (verificado arriba)

                                            // Bre-B — del doc Clients-Companies (compDoc ya leído)
                                            // Se aplican SIEMPRE si el admin los configuró en su documento
                                            run {
                                                // A missing field, a null value and a
                                                // whitespace-only value all become "", and the card
                                                // below is then hidden.
                                                val breb = compDoc.getString("payment_brebk")?.trim() ?: ""

                                                // Bre-B: ocultar siempre cuando no hay breb activo
                                                val breBCard = v.findViewById<MaterialCardView>(R.id.optionBreBk)
                                                val breBExpand = v.findViewById<View>(R.id.expandBreBk)
                                                val breBInfo   = v.findViewById<TextView>(R.id.infoBreBk)
                                                // A non-empty value shows the card and puts the
                                                // value itself in infoBreBk. An empty one hides both
                                                // the card and expandBreBk, so an open detail panel
                                                // cannot stay on screen without its card.
                                                if (breb.isNotEmpty()) {
                                                    breBCard?.visibility = View.VISIBLE
                                                    breBInfo?.text = breb
                                                } else {
                                                    breBCard?.visibility = View.GONE
                                                    breBExpand?.visibility = View.GONE  // oculto siempre aquí
                                                }

                                                // Nequi y Daviplata — super admin (user-doc) tiene prioridad sobre admin
                                                // Si super admin NO tiene → fallback directo a cuenta del admin (compDoc)
                                                val nequiSuperAdmin = userDoc.getString("payment_nequi")?.trim()    ?: ""
                                                val daviSuperAdmin  = userDoc.getString("payment_davipl")?.trim()   ?: ""
                                                val nequiAdmin      = compDoc.getString("payment_nequi")?.trim()    ?: ""
                                                val daviAdmin       = compDoc.getString("payment_davipl")?.trim()   ?: ""

                                                // userDoc comes first: a non-empty trimmed
                                                // payment_nequi there is used, otherwise compDoc's
                                                // value is used. If both are empty, nequiPhone is ""
                                                // and the card is hidden. daviPhone on the next line
                                                // follows the same rule.
                                                val nequiPhone  = nequiSuperAdmin.ifEmpty { nequiAdmin }
                                                val daviPhone   = daviSuperAdmin.ifEmpty  { daviAdmin  }

                                                val nequiCard   = v.findViewById<MaterialCardView>(R.id.optionNequi)
                                                val nequiExpand = v.findViewById<View>(R.id.expandNequi)
                                                val nequiInfo   = v.findViewById<TextView>(R.id.infoNequi)
                                                val nequiText   = v.findViewById<TextView>(R.id.nequiText)
                                                val daviCard    = v.findViewById<MaterialCardView>(R.id.optionDavipl)
                                                val daviExpand  = v.findViewById<View>(R.id.expandDavipl)
                                                val daviInfo    = v.findViewById<TextView>(R.id.infoDavipl)
                                                val daviText    = v.findViewById<TextView>(R.id.daviplText)

                                                // Nequi: visible si hay número
                                                if (nequiPhone.isNotEmpty()) {
                                                    nequiCard?.visibility = View.VISIBLE
                                                    // The info line gets a fixed label, while the number
                                                    // itself goes into nequiText.
                                                    nequiInfo?.text = "Número configurado por el administrador"
                                                    nequiText?.text = nequiPhone
                                                } else {
                                                    // The expand panel is hidden together with the card
                                                    // so that no detail panel shows for a method that is
                                                    // not offered.
                                                    nequiCard?.visibility   = View.GONE
                                                    nequiExpand?.visibility = View.GONE
                                                }

                                                // Daviplata: visible si hay número
                                                if (daviPhone.isNotEmpty()) {
                                                    daviCard?.visibility = View.VISIBLE
                                                    daviInfo?.text = "Número configurado por el administrador"
                                                    daviText?.text = daviPhone
                                                } else {
                                                    daviCard?.visibility   = View.GONE
                                                    daviExpand?.visibility = View.GONE
                                                }
                                            }

                                            // Reached only after all four reads succeed and all
                                            // three card groups are set.
                                            bindClickListeners(v)
                                        }
                                        .addOnFailureListener {
                                            // Fallback a Clients-Companies (compDoc ya leído)
                                            run {
                                                // The Users read failed, so only compDoc is used
                                                // here, and the wallet numbers below get no userDoc
                                                // priority.
                                                val breb = compDoc.getString("payment_brebk")?.trim() ?: ""

                                                // Bre-B: mostrar solo como sección propia
                                                val breBCard = v.findViewById<MaterialCardView>(R.id.optionBreBk)
                                                val breBExpand = v.findViewById<View>(R.id.expandBreBk)
                                                val breBInfo   = v.findViewById<TextView>(R.id.infoBreBk)
                                                if (breb.isNotEmpty()) {
                                                    breBCard?.visibility = View.VISIBLE
                                                    breBInfo?.text = breb
                                                } else {
                                                    breBCard?.visibility = View.GONE
                                                    breBExpand?.visibility = View.GONE  // oculto siempre aquí
                                                }

                                                // Nequi y Daviplata
                                                val nequiPhone  = compDoc.getString("payment_nequi")?.trim()  ?: ""
                                                val daviPhone   = compDoc.getString("payment_davipl")?.trim() ?: ""

                                                val nequiCard   = v.findViewById<MaterialCardView>(R.id.optionNequi)
                                                val nequiExpand = v.findViewById<View>(R.id.expandNequi)
                                                val nequiInfo   = v.findViewById<TextView>(R.id.infoNequi)
                                                val nequiText   = v.findViewById<TextView>(R.id.nequiText)
                                                val daviCard    = v.findViewById<MaterialCardView>(R.id.optionDavipl)
                                                val daviExpand  = v.findViewById<View>(R.id.expandDavipl)
                                                val daviInfo    = v.findViewById<TextView>(R.id.infoDavipl)
                                                val daviText    = v.findViewById<TextView>(R.id.daviplText)

                                                if (nequiPhone.isNotEmpty()) {
                                                    nequiCard?.visibility = View.VISIBLE
                                                    nequiInfo?.text = "Número configurado por el administrador"
                                                    nequiText?.text = nequiPhone
                                                } else {
                                                    nequiCard?.visibility   = View.GONE
                                                    nequiExpand?.visibility = View.GONE
                                                }
                                                // This is the same rule as for optionNequi: a blank
                                                // compDoc payment_davipl hides both optionDavipl and
                                                // expandDavipl.
                                                if (daviPhone.isNotEmpty()) {
                                                    daviCard?.visibility = View.VISIBLE
                                                    daviInfo?.text = "Número configurado por el administrador"
                                                    daviText?.text = daviPhone
                                                } else {
                                                    daviCard?.visibility   = View.GONE
                                                    daviExpand?.visibility = View.GONE
                                                }
                                            }
                                            // A failed Users read still binds the listeners, so
                                            // the cards can be tapped.
                                            bindClickListeners(v)
                                        }
                                }
                                .addOnFailureListener {
                                    // If the Suscripciones read fails, Users is read first. Then
                                    // the Companies document is read, as above.
                                    firestore.collection("Users").document(uid).get()
                                        .addOnSuccessListener { userDoc ->
                                            firestore.collection("Companies").document(uid).get()
                                                .addOnSuccessListener { compDoc ->

                                                    // Bre-B — del doc Clients-Companies
                                                    run {
                                                        // Here compDoc comes from a new Companies read made
                                                        // after Users, not from the outer chain.
                                                        val breb = compDoc.getString("payment_brebk")?.trim() ?: ""

                                                        val breBCard = v.findViewById<MaterialCardView>(R.id.optionBreBk)
                                                        val breBExpand = v.findViewById<View>(R.id.expandBreBk)
                                                        val breBInfo   = v.findViewById<TextView>(R.id.infoBreBk)
                                                        if (breb.isNotEmpty()) {
                                                            breBCard?.visibility = View.VISIBLE
                                                            breBInfo?.text = breb
                                                        } else {
                                                            breBCard?.visibility = View.GONE
                                                            breBExpand?.visibility = View.GONE  // oculto siempre aquí
                                                        }
                                                    }

                                                    // Nequi y Daviplata — del user-doc
                                                    val nequiPhone  = userDoc.getString("payment_nequi")?.trim()  ?: ""
                                                    val daviPhone   = userDoc.getString("payment_davipl")?.trim() ?: ""

                                                    // In this branch the wallet numbers come only from
                                                    // userDoc, and compDoc's payment_nequi and
                                                    // payment_davipl are not read. An empty user field
                                                    // therefore hides the card even when the company
                                                    // document has a number.
                                                    val nequiCard   = v.findViewById<MaterialCardView>(R.id.optionNequi)
                                                    val nequiExpand = v.findViewById<View>(R.id.expandNequi)
                                                    val nequiInfo   = v.findViewById<TextView>(R.id.infoNequi)
                                                    val nequiText   = v.findViewById<TextView>(R.id.nequiText)
                                                    val daviCard    = v.findViewById<MaterialCardView>(R.id.optionDavipl)
                                                    val daviExpand  = v.findViewById<View>(R.id.expandDavipl)
                                                    val daviInfo    = v.findViewById<TextView>(R.id.infoDavipl)
                                                    val daviText    = v.findViewById<TextView>(R.id.daviplText)

                                                    if (nequiPhone.isNotEmpty()) {
                                                        nequiCard?.visibility = View.VISIBLE
                                                        nequiInfo?.text = "Número configurado por el administrador"
                                                        nequiText?.text = nequiPhone
                                                    } else {
                                                        nequiCard?.visibility   = View.GONE
                                                        nequiExpand?.visibility = View.GONE
                                                    }
                                                    if (daviPhone.isNotEmpty()) {
                                                        daviCard?.visibility = View.VISIBLE
                                                        daviInfo?.text = "Número configurado por el administrador"
                                                        daviText?.text = daviPhone
                                                    } else {
                                                        daviCard?.visibility   = View.GONE
                                                        daviExpand?.visibility = View.GONE
                                                    }
                                                    // Reached only when both Users and Companies succeed
                                                    // in this branch.
                                                    bindClickListeners(v)
                                                }
                                                .addOnFailureListener {
                                                    // When Companies fails here, the optionBreBk and
                                                    // wallet cards keep their layout visibility, and
                                                    // only the listeners are attached.
                                                    bindClickListeners(v)
                                                }
                                        }
                                        .addOnFailureListener {
                                            // A failed Users read here also skips the Companies
                                            // read, so no card visibility changes.
                                            bindClickListeners(v)
                                        }
                                }
                        }
                        .addOnFailureListener {
                            // A failed Companies read leaves every card as the layout set it, but
                            // PaymentMethodCallback has already run on clientDoc.
                            bindClickListeners(v)
                        }
                }
                .addOnFailureListener {
                    // A failed Clients read skips PaymentMethodCallback and every later read.
                    bindClickListeners(v)
                }
        }

        // Consulta si el usuario es un empleado activo
        com.google.firebase.auth.FirebaseAuth.getInstance().currentUser?.email?.let { email ->
            Firebase.firestore.collectionGroup("empleados")
                .whereEqualTo("correo", email)
                .whereEqualTo("activo", true)
                .limit(1)
                .get()
                .addOnSuccessListener(SuccessDispatcher2(PaymentMethodCallback(this, v, 0), 11))
        }

    }

    /**
     * Each paymentOptions entry gives the card with that id a new PaymentClickListener. The
     * listener carries the entry's name and emoji, this fragment, the root view and the card id.
     * An id with no matching view is skipped through ?.. A view holds one click listener, so a
     * second call replaces the first set.
     */
    fun bindClickListeners(v: View) {
        paymentOptions.forEach { (id, name, emoji) ->
            v.findViewById<MaterialCardView>(id)
                ?.setOnClickListener(
                    PaymentClickListener(
                        methodName   = name,
                        fragment     = this,
                        container    = v,
                        containerId  = id,
                        emoji        = emoji,
                    )
                )
        }
    }

    companion object {
        /**
         * These can be const because the R.id values here are compile-time constants, and they
         * also serve as when branches in updateSelection.
         */
        private const val ID_EFECTIVO       = R.id.optionEfectivo
        private const val ID_NEQUI          = R.id.optionNequi
        private const val ID_DAVIPL         = R.id.optionDavipl
        private const val ID_PAGA           = R.id.optionPaga
        private const val ID_TARJETA        = R.id.optionTarjeta
        private const val ID_BREBK        = R.id.optionBreBk

        // Cada opción: id de la tarjeta, nombre del método y emoji
        @JvmField
        val paymentOptions = listOf(
            Triple(ID_EFECTIVO, "Efectivo", "💵"),
            Triple(ID_NEQUI, "Nequi directo", ""),
            Triple(ID_DAVIPL, "Daviplata directo", ""),
            Triple(ID_TARJETA, "Tarjeta déb/créd", "💳"),
            Triple(ID_BREBK, "Bre-B", "")
        )
        /**
         * In updateSelection, a paymentOptions entry whose name is in this set is skipped
         * entirely.
         */
        val walletMethods = setOf("Nequi", "Daviplata")


        /**
         * Highlights the card whose paymentOptions name equals selectedName exactly and resets all
         * the others. For "Efectivo", optionEfectivo gets stroke #0A78F2 at width 3 and
         * expandEfectivo is shown, while every other listed card gets #E8ECF0 at width 1 and its
         * panel hidden. A name that matches no entry, such as one with a trailing space, leaves
         * every listed card plain and every listed panel hidden.
         */
        fun updateSelection(view: View, selectedName: String) {
            paymentOptions.forEach { (id, name, _) ->
                if (name !in walletMethods) {
                    // A card missing from the view skips the whole entry, including its detail
                    // panel, which keeps whatever visibility it had.
                    val card     = view.findViewById<MaterialCardView>(id) ?: return@forEach
                    val isActive = name == selectedName
                    card.strokeColor = if (isActive) Color.parseColor("#0A78F2") else Color.parseColor("#E8ECF0")
                    // strokeWidth is in pixels, so 3 and 1 are raw pixels, not dp.
                    card.strokeWidth = if (isActive) 3 else 1

                    // Maps each card id to its expand panel id. An id with no branch gives null,
                    // and no panel is touched.
                    val detailId: Int? = when (id) {
                        ID_NEQUI    -> R.id.expandNequi
                        ID_DAVIPL   -> R.id.expandDavipl
                        ID_PAGA     -> R.id.expandPaga
                        ID_TARJETA  -> R.id.expandTarjeta
                        ID_BREBK  -> R.id.expandBreBk
                        ID_EFECTIVO -> R.id.expandEfectivo
                        else        -> null
                    }

                    // Only the active card's panel is set to VISIBLE and every other listed panel
                    // goes to GONE, so after a call at most one listed panel is open.
                    detailId?.let { view.findViewById<MaterialCardView>(it)?.visibility = if (isActive) View.VISIBLE else View.GONE }
                }
            }
        }
    }

}
