package app.compat

import accessibility.NodeInfo
import accessibility.NodeProviderApi19
import accessibility.NodeProviderApi26
import accessibility.ViewCommand
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.ContentInfo
import android.view.View
import android.view.Window
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AccelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import annotations.AnnotationSet
import app.callbacks.ActivityCallback
import app.callbacks.ServiceCancelTask
import app.callbacks.SuccessDispatcher
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.firebase.database.DatabaseError
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.ServicioActivity
import com.evbevel.auty.activities.SplashActivity
import com.yalantis.ucrop.UCropFragment
import contexts.ContextProvider
import coordinator.ChildParams
import crop.ImageTransformListener
import descriptorimpl.ClassNode
import descriptorimpl.ConstructorNode
import descriptorimpl.GetterNode
import descriptorimpl.PackageFragmentNode
import descriptorimpl.PropertyNode
import descriptorimpl.ReceiverParameterNode
import descriptorimpl.ScriptNode
import descriptorimpl.SetterNode
import descriptorimpl.TypeAliasNode
import descriptorimpl.ValueParameterNode
import descriptorimpl.VariableNode
import descriptors.ClassDescription
import descriptors.DescriptorCopyBuilder
import descriptors.FunctionDescription
import descriptors.NeighborProvider
import descriptors.VisibilityKind
import factories.ObjectFactory
import flowimpl.SafeSink
import flows.FlowSink
import flows.FlowSource
import holders.StorePair
import keyboard.SoftKeyboardHelper
import loading.CachedDataLoader
import loading.DataLoader
import loading.LoaderCache
import loading.LoaderFactory
import loading.LoaderRegistry
import loading.TimedLoaderCache
import locks.LockHandle
import modules.ModuleNode
import names.SimpleName
import app.payment.PaymentCallback
import providers.InstanceProvider
import reflection.DeclarationContainer
import reflection.FunctionRef
import reflection.MutablePropertyRef0
import reflection.MutablePropertyRef1
import reflection.MutablePropertyRef2
import reflection.PropertyRef0
import reflection.PropertyRef1
import reflection.PropertyRef2
import reflection.ReflectionError
import resolution.ScopeResolver
import scheduling.EventStore
import scheduling.UploadRunner
import scheduling.WorkSource
import scheduling.WorkStarter
import suppliers.ObjectSupplier
import support.ComponentBundle
import synthetic.SyntheticFunction
import timing.ClockSource
import tracking.NearbyDriversTracker
import types.TypeRef
import app.helpers.AppHelper
import app.helpers.StatsItem
import app.helpers.HeaderTexts
import app.helpers.Config
import viewcompat.ContentInfoBuilder
import viewcompat.ContentInfoHolder
import viewcompat.ContentInfoSource
import viewcompat.InsetsCompat
import viewcompat.InsetsListener
import viewcompat.WindowControllerApi20
import viewcompat.WindowControllerApi26
import viewcompat.WindowControllerApi30
import viewcompat.WindowControllerApi35
import widgets.ContentInfoApi
import widgets.EdgeToEdgeCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Objects
import java.util.concurrent.locks.Lock
import kotlin.coroutines.coroutineContext

/**
 * Multi-purpose adapter: [tag] selects which kind of object [_value] holds and which behaviour applies.
 */
open class TaggedWrapper :
    DescriptorVisitor,
    InsetsListener,
    DescriptorCopyBuilder,
    ViewCommand,
    NeighborProvider,
    LockHandle,
    ImageTransformListener,
    GeoQueryEventListener,
    ObjectFactory,
    ObjectSupplier,
    ContentInfoSource,
    ContentInfoBuilder,
    PaymentCallback,
    FlowSource,
    LoaderFactory {
    /**
     * Fixed at construction and never changed; every tag-dependent method assumes _value holds the
     * type that matching constructor stored, so a wrong tag surfaces as a ClassCastException at
     * the first cast.
     */
    @JvmField
    val tag: Int

    @JvmField
    var _value: Any? = null

    /**
     * Generic entry point: the caller must pair value with the tag whose branches cast it, for
     * example a CollectionInfo with 25 or a CollectionItemInfo with 26.
     */
    constructor(value: Any?, tag: Int) {
        this.tag = tag
        _value = value
    }

    constructor(container: DeclarationContainer) {
        tag = 4
        _value = container
    }

    constructor(context: Context) {
        tag = 17
        _value = ContextProvider(context, 0)
    }

    /**
     * Only tags 12, 27, 28 and 29 get a value here; any other tag leaves _value null, so a later
     * cast to a non-null type throws.
     */
    constructor(tag: Int) {
        this.tag = tag
        when (tag) {
            12 -> _value = HashSet<Any?>()
            // API 26 and above get the newer node provider; older devices fall back to the API 19
            // one. Both receive this wrapper, so they call back into createNodeInfo,
            // findFocusedNode and performAction.
            27 ->
                _value =
                    if (Build.VERSION.SDK_INT >= 26) {
                        NodeProviderApi26(this)
                    } else {
                        NodeProviderApi19(this)
                    }
            28 -> _value = LoaderCache(7)
            29 -> _value = TimedLoaderCache(500L)
            else -> {}
        }
    }

    constructor(lock: Lock) {
        tag = 0
        _value = lock
    }

    /**
     * The controller is picked by the highest matching SDK level: 35, then 30, then 26, otherwise
     * the API 20 one. All of them share one SoftKeyboardHelper built on the given view.
     */
    constructor(window: Window, view: View) {
        tag = 22
        val keyboardHelper = SoftKeyboardHelper(view)
        val sdkInt = Build.VERSION.SDK_INT
        _value =
            if (sdkInt >= 35) {
                WindowControllerApi35(window, keyboardHelper)
            } else if (sdkInt >= 30) {
                WindowControllerApi30(window, keyboardHelper)
            } else if (sdkInt >= 26) {
                WindowControllerApi26(window, keyboardHelper)
            } else {
                WindowControllerApi20(window, keyboardHelper)
            }
    }

    constructor(info: ContentInfo) {
        tag = 21
        _value = info
    }

    constructor(data: ClipData, source: Int) {
        tag = 20
        _value = ContentInfoApi.newBuilder(data, source)
    }

    private fun doNothing() {}

    /**
     * Intent.putExtra returns the intent, but the result is dropped, and the method then always
     * throws.
     */
    override fun onLoadFailure(e: Exception?) {
        _value as UCropFragment
        Intent().putExtra("com.yalantis.ucrop.Error", e)
        throw NullPointerException()
    }

    override fun visitPackageFragment(descriptor: PackageFragmentNode?, data: Any?): Any? = null

    override fun hideToOvercomeSignatureClash(): DescriptorCopyBuilder = this

    override fun onRotate(angle: Float) {
        _value as UCropFragment
    }

    override fun setName(name: SimpleName): DescriptorCopyBuilder = this

    /**
     * Tag 1 drives a CoordinatorLayout and every other tag a BottomSheetDialog. Both branches return the
     * insets unchanged rather than consuming them.
     */
    override fun onApplyWindowInsets(view: View, insets: InsetsCompat): InsetsCompat {
        when (tag) {
            1 -> {
                val layout = _value as CoordinatorLayout
                // Reacts only when the insets differ from the ones stored last time, so repeated
                // identical dispatches don't trigger another layout pass.
                if (!Objects.equals(layout.q, insets)) {
                    layout.q = insets
                    val drawBackground = insets.systemWindowInsetTop() > 0
                    layout.r = drawBackground
                    // The layout skips drawing only when there is no top inset to paint behind and
                    // no background, for example top inset 0 with no background.
                    layout.setWillNotDraw(!drawBackground && layout.background == null)
                    val impl = insets.impl
                    if (!impl.isConsumed()) {
                        val childCount = layout.childCount
                        for (i in 0 until childCount) {
                            val child = layout.getChildAt(i)
                            // The loop only stops early; it dispatches nothing to the children.
                            if (child.fitsSystemWindows && (child.layoutParams as ChildParams).behavior != null &&
                                impl.isConsumed()
                            ) {
                                break
                            }
                        }
                    }
                    layout.requestLayout()
                }
                return insets
            }
            else -> {
                val dialog = _value as BottomSheetDialog
                val previous = dialog.edgeToEdgeCallback
                // The previous callback is removed before the new one is added so that only one
                // edge-to-edge callback per dialog stays in the behavior's list.
                if (previous != null) {
                    dialog.behavior.W.remove(previous)
                }
                val callback = EdgeToEdgeCallback(dialog.sheetView, insets)
                dialog.edgeToEdgeCallback = callback
                callback.setWindow(dialog.window)
                val callbacks = dialog.behavior.W
                // Guard against a duplicate entry if the same callback is already registered.
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback)
                }
                return insets
            }
        }
    }

    override fun hideForResolution(): DescriptorCopyBuilder = this

    override fun visitFunction(descriptor: FunctionDescription, data: Any?): Any? =
        FunctionRef(_value as DeclarationContainer, descriptor)

    override fun onPaymentApproved(metodo: String, referencia: String) {
        val activity = _value as MapTripReservaActivity
        activity.closePaymentSheet()
        activity.binding.loadingView.visibility = View.GONE
        // The summary dialog is shown only while the activity is at least RESUMED, so it is never
        // shown from a paused or stopped screen.
        if ((activity.lifecycle as LifecycleRegistry).currentState.compareTo(Lifecycle.State.RESUMED) >= 0) {
            // Long references are shortened to their last eight characters, for example
            // "ABC123456789" becomes "23456789"; references of eight characters or fewer are kept
            // whole.
            val shortRef = if (referencia.length > 8) referencia.takeLast(8) else referencia
            var message =
                if (referencia.length == 0) {
                    "\u2705 Pago con $metodo aprobado"
                } else {
                    "\u2705 Pago con $metodo aprobado \u00b7 Ref: $shortRef"
                }
            // The completed flag makes this path run once; a second approval callback finds it
            // already true and shows no second dialog.
            if (!activity.isFinishing && !activity.completed) {
                activity.completed = true
                activity.closePaymentSheet()
                val dateText = activity.dateText
                val dateRow = StatsItem("Fecha", dateText, 2131230993)
                val timeText = activity.timeText
                val timeRow = StatsItem("Hora", timeText, 2131231067)
                val header = HeaderTexts("\u00a1Reserva completada!", "Gracias por viajar con Movilo", "RESERVA COMPLETADA")
                val price = activity.price
                // The message built above is never empty, so this per-method fallback text is not
                // reached from here.
                if (message.length <= 0) {
                    message =
                        when (activity.paymentMethod) {
                            "Daviplata" -> "Pagaste con Daviplata"
                            "Bre-B" -> "Paga al conductor por Bre-B"
                            "Nequi" -> "Pagaste con Nequi"
                            "Daviplata directo" -> "Paga al conductor por Daviplata"
                            "Nequi directo" -> "Paga al conductor por Nequi"
                            "Tarjeta d\u00e9b/cr\u00e9d" -> "Cobro con tarjeta procesado"
                            else -> "Paga en efectivo al conductor"
                        }
                }
                val color = MapTripReservaActivity.accentColor(activity)
                val onClose = ActivityCallback(activity, 2)
                com.bumptech.glide.c_2.i0(
                    activity,
                    Config(header, price, "reserva", dateRow, timeRow, message, color, onConfirm = onClose),
                ).show()
            }
        }
    }

    override fun getFlags(): Int = (_value as ContentInfo).flags

    override fun visitTypeAlias(descriptor: TypeAliasNode?, data: Any?): Any? = null

    override fun getContentInfo(): ContentInfo = _value as ContentInfo

    override fun visitValueParameter(descriptor: ValueParameterNode?, data: Any?): Any? = null

    override fun setAdditionalAnnotations(additionalAnnotations: AnnotationSet): DescriptorCopyBuilder = this

    override fun setReturnType(type: TypeRef): DescriptorCopyBuilder = this

    override fun setModality(modality: Int): DescriptorCopyBuilder = this

    override fun visitSetter(descriptor: SetterNode, data: Any?): Any? = visitFunction(descriptor, data)

    /**
     * Requires the tag-28 constructor, since the cast expects the LoaderCache stored there.
     */
    override fun createLoader(registry: LoaderRegistry?): DataLoader = CachedDataLoader(_value as LoaderCache, 1)

    override fun visitReceiverParameter(descriptor: ReceiverParameterNode?, data: Any?): Any? = null

    override fun dropOriginal(): DescriptorCopyBuilder = this

    open fun createNodeInfo(virtualViewId: Int): NodeInfo? = null

    open fun findFocusedNode(focus: Int): NodeInfo? = null

    /**
     * Reads several theme attributes in order into one shared TypedValue, so each resolveAttribute
     * overwrites what the previous one returned.
     */
    open fun applySplashTheme() {
        val value = TypedValue()
        val theme = (_value as SplashActivity).theme
        theme.resolveAttribute(2130969913, value, true)
        if (theme.resolveAttribute(2130969911, value, true)) {
            theme.getDrawable(value.resourceId)
        }
        theme.resolveAttribute(2130969625, value, true)
        applyPostSplashTheme(theme, value)
    }

    /**
     * Tag 15 builds a WorkStarter from a StorePair; every other tag expects a ComponentBundle and
     * builds an UploadRunner.
     */
    override fun get(): Any =
        when (tag) {
            15 -> {
                val pair = _value as StorePair
                val eventStore = pair.eventStore as EventStore
                val clock = pair.clock as ClockSource
                WorkStarter(eventStore, clock)
            }
            else -> {
                val bundle = _value as ComponentBundle
                val contextProvider = bundle.contextProvider as InstanceProvider
                val executorSource = bundle.executorSource as WorkSource
                val guardSource = bundle.guardSource as WorkSource
                val backendProvider = bundle.backendProvider as InstanceProvider
                val storeProvider = bundle.storeProvider as InstanceProvider
                val schedulerProvider = bundle.schedulerProvider as InstanceProvider
                val clock = bundle.clock as ClockSource
                UploadRunner(
                    contextProvider,
                    backendProvider,
                    storeProvider,
                    schedulerProvider,
                    executorSource,
                    guardSource,
                    clock,
                )
            }
        }

    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean = false

    override fun getClip(): ClipData = (_value as ContentInfo).clip

    /**
     * The theme is switched only when the attribute resolves to a non-zero resource id; zero means
     * there is no resource to apply.
     */
    open fun applyPostSplashTheme(theme: Resources.Theme, value: TypedValue) {
        if (theme.resolveAttribute(2130969532, value, true)) {
            val resourceId = value.resourceId
            if (resourceId != 0) {
                (_value as SplashActivity).setTheme(resourceId)
            }
        }
    }

    override fun buildFunction(): FunctionDescription = _value as SyntheticFunction

    override fun perform(view: View): Boolean {
        val behavior = _value as SwipeDismissBehavior<*>
        // Offsets the view by its full width toward the dismiss side, makes it transparent and
        // then notifies the listener; when behavior.v(view) is false nothing changes and false is
        // returned.
        if (behavior.v(view)) {
            // A layout direction of 1 is View.LAYOUT_DIRECTION_RTL. Direction 0 in RTL, or 1 in
            // LTR, moves the view left by its width; otherwise it moves right.
            val isRtl = view.layoutDirection == 1
            val direction = behavior.e
            view.offsetLeftAndRight(
                if (direction == 0 && isRtl || direction == 1 && !isRtl) -view.width else view.width,
            )
            view.alpha = 0.0f
            behavior.b?.onDismiss(view)
            return true
        }
        return false
    }

    override suspend fun collect(collector: FlowSink) {
        val safeSink = SafeSink(collector, coroutineContext)
        // The finally block releases the intercepted sink even when the block throws or the
        // coroutine is cancelled.
        try {
            @Suppress("UNCHECKED_CAST")
            (_value as suspend (FlowSink) -> Unit).invoke(safeSink)
        } finally {
            safeSink.releaseIntercepted()
        }
    }

    override fun setOwner(owner: ClassDescription): DescriptorCopyBuilder = this

    override fun visitClass(descriptor: ClassNode?, data: Any?): Any? = null

    override fun setValueParameters(parameters: List<*>?): DescriptorCopyBuilder = this

    /**
     * Returns the resolved supertypes of a class; supertypes without a class declaration, or that
     * the resolver returns null for, are skipped, so the list can be empty.
     */
    override fun neighbors(node: Any?): Iterable<*> {
        val classDescription = node as ClassDescription
        val resolver = _value as ScopeResolver
        val supertypes = classDescription.typeConstructor().supertypes()
        val list = ArrayList<Any>()
        for (supertype in supertypes) {
            val declared = supertype.typeConstructor().declarationDescriptor()
            val original = declared?.original()
            val owner = original as? ClassDescription
            val resolved = if (owner != null) resolver.resolve(owner) else null
            if (resolved != null) {
                list.add(resolved)
            }
        }
        return list
    }

    override fun getSource(): Int = (_value as ContentInfo).source

    override fun visitGetter(descriptor: GetterNode, data: Any?): Any? = visitFunction(descriptor, data)

    override fun setKind(kind: Int): DescriptorCopyBuilder = this

    override fun preserveSource(): DescriptorCopyBuilder = this

    override fun visitVariable(descriptor: VariableNode?, data: Any?): Any? = null

    override fun onPaymentPending(metodo: String) {
        val activity = _value as MapTripReservaActivity
        activity.closePaymentSheet()
        activity.binding.loadingView.visibility = View.GONE
        activity.binding.statusText.text = "Esperando confirmaci\u00f3n del conductor..."
        activity.binding.paymentMethodText.text = activity.paymentMethod
    }

    override fun lock() {
        (_value as Lock).lock()
    }

    override fun setVisibility(visibility: VisibilityKind): DescriptorCopyBuilder = this

    override fun setDispatchReceiver(receiver: ReceiverParameterNode?): DescriptorCopyBuilder = this

    override fun onScale(scale: Float) {
        _value as UCropFragment
    }

    override fun onGeoQueryError(error: DatabaseError) {
        when (tag) {
            10 -> AppHelper.logger.logError("GEO_ERROR", error.toException())
            else -> {}
        }
    }

    /**
     * Each time a search round finishes without being stopped, the radius grows by 1.5. Searching
     * goes on while it stays within maxRadius, for example 3.0 becomes 4.5 against a maximum of
     * 5.0; otherwise the not-found runnable is posted.
     */
    override fun onGeoQueryReady() {
        when (tag) {
            10 -> {
                val activity = _value as ServicioActivity
                if (!activity.searchFinished) {
                    activity.searchRadius += 1.5
                    if (activity.searchRadius <= activity.maxRadius) {
                        activity.runOnUiThread(ServiceCancelTask(activity, 4))
                        activity.searchDrivers()
                    } else {
                        activity.runOnUiThread(ServiceCancelTask(activity, 0))
                    }
                }
            }
            else -> {}
        }
    }

    override fun onKeyEntered(key: String, location: GeoLocation) {
        when (tag) {
            10 -> {
                val activity = _value as ServicioActivity
                // Drivers already seen are skipped, so one key is not fetched twice while the
                // radius keeps growing.
                if (!activity.searchFinished && !activity.seenDrivers.contains(key)) {
                    val task = FirebaseFirestore.getInstance().collection("Drivers").document(key).get()
                    val callback = ActivityCallback(15, activity, key)
                    task.addOnSuccessListener(SuccessDispatcher(27, callback))
                }
            }
            else -> {
                val tracker = _value as NearbyDriversTracker
                tracker.drivers.put(key, LatLng(location.latitude, location.longitude))
                // The same map instance is posted again after every change; observers receive the
                // tracker's own mutable map rather than a copy.
                tracker.driversData.setValue(tracker.drivers)
            }
        }
    }

    override fun onKeyExited(key: String) {
        when (tag) {
            10 -> {}
            else -> {
                val tracker = _value as NearbyDriversTracker
                tracker.drivers.remove(key)
                tracker.driversData.setValue(tracker.drivers)
            }
        }
    }

    override fun onKeyMoved(key: String, location: GeoLocation) {
        when (tag) {
            10 -> {}
            else -> {
                val tracker = _value as NearbyDriversTracker
                tracker.drivers.put(key, LatLng(location.latitude, location.longitude))
                tracker.driversData.setValue(tracker.drivers)
            }
        }
    }

    /**
     * Starts the fade-in and then always throws.
     */
    override fun onLoadComplete() {
        (_value as UCropFragment).d.animate().alpha(1.0f).setDuration(300L).setInterpolator(AccelerateInterpolator())
        throw NullPointerException()
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoApi.setLinkUri(_value as ContentInfo.Builder, uri)
    }

    override fun visitConstructor(descriptor: ConstructorNode, data: Any?): Any? = visitFunction(descriptor, data)

    override fun markSignatureChanged(): DescriptorCopyBuilder = this

    override fun setExtras(extras: Bundle?) {
        ContentInfoApi.setExtras(_value as ContentInfo.Builder, extras)
    }

    override fun copyOverrides(): DescriptorCopyBuilder = this

    override fun toString(): String =
        when (tag) {
            21 -> "ContentInfoCompat{" + (_value as ContentInfo) + "}"
            else -> super.toString()
        }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(_value as ContentInfo.Builder, flags)
    }

    override fun unlock() {
        (_value as Lock).unlock()
    }

    override fun markSynthesized(): DescriptorCopyBuilder = this

    override fun visitModule(descriptor: ModuleNode?, data: Any?): Any? = null

    override fun onPaymentError(mensaje: String) {
        val activity = _value as MapTripReservaActivity
        activity.closePaymentSheet()
        activity.binding.loadingView.visibility = View.GONE
        val message = "Error de pago: $mensaje"
        Log.w("MAP_RESERVA", message)
    }

    override fun visitScript(descriptor: ScriptNode?, data: Any?): Any? = null

    /**
     * Picks the property reference class by mutability and by how many receivers exist: 0 with
     * neither, 1 with a dispatch or extension receiver, 2 with both.
     */
    override fun visitProperty(descriptor: PropertyNode, data: Any?): Any? {
        val receiverCount =
            (if (descriptor.dispatchReceiver != null) 1 else 0) + (if (descriptor.extensionReceiver != null) 1 else 0)
        val isVar = descriptor.isVar
        val container = _value as DeclarationContainer
        if (isVar) {
            when (receiverCount) {
                0 -> return MutablePropertyRef0(container, descriptor)
                1 -> return MutablePropertyRef1(container, descriptor)
                2 -> return MutablePropertyRef2(container, descriptor)
            }
        } else {
            when (receiverCount) {
                0 -> return PropertyRef0(container, descriptor)
                1 -> return PropertyRef1(container, descriptor)
                2 -> return PropertyRef2(container, descriptor)
            }
        }
        throw ReflectionError("Unsupported property: $descriptor", 0)
    }

    /**
     * Wraps the built ContentInfo in a new tag-21 wrapper, the tag that getFlags, getClip,
     * getSource and toString expect.
     */
    override fun build(): ContentInfoHolder = ContentInfoHolder(TaggedWrapper((_value as ContentInfo.Builder).build()))

    companion object {
        // Tag 25 marks a CollectionInfo. It is always obtained as non-hierarchical.
        @JvmStatic
        fun obtainCollectionInfo(rowCount: Int, columnCount: Int, selectionMode: Int): TaggedWrapper =
            TaggedWrapper(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode), 25)

        // Tag 26 marks a CollectionItemInfo. It is never a heading, and the parameter order
        // differs from the order passed to obtain.
        @JvmStatic
        fun obtainCollectionItemInfo(
            selected: Boolean,
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int,
        ): TaggedWrapper =
            TaggedWrapper(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected),
                26,
            )
    }
}
