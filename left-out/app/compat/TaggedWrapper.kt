// Left out of the build: parts of the first commit's src/main/java/app/compat/TaggedWrapper.kt that can't compile (see README).

// ---- first commit, lines 120-126
    DescriptorVisitor,
    InsetsListener,
    DescriptorCopyBuilder,
    ViewCommand,
    NeighborProvider,
    LockHandle,
    ImageTransformListener,

// ---- first commit, lines 128-134
    ObjectFactory,
    ObjectSupplier,
    ContentInfoSource,
    ContentInfoBuilder,
    PaymentListener,
    FlowSource,
    LoaderFactory {

// ---- first commit, lines 155-223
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


// ---- first commit, lines 225-304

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
     * Tag 1 drives a CoordinatorLayout and every other tag a SheetDialog. Both branches return the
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
                val dialog = _value as SheetDialog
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

// ---- first commit, lines 360-385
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

// ---- first commit, lines 402-434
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


// ---- first commit, lines 452-522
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


// ---- first commit, lines 531-542
    override fun lock() {
        (_value as Lock).lock()
    }

    override fun setVisibility(visibility: VisibilityKind): DescriptorCopyBuilder = this

    override fun setDispatchReceiver(receiver: ReceiverParameterNode?): DescriptorCopyBuilder = this

    override fun onScale(scale: Float) {
        _value as UCropFragment
    }


// ---- first commit, lines 617-638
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


// ---- first commit, lines 644-655

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(_value as ContentInfo.Builder, flags)
    }

    override fun unlock() {
        (_value as Lock).unlock()
    }

    override fun markSynthesized(): DescriptorCopyBuilder = this

    override fun visitModule(descriptor: ModuleNode?, data: Any?): Any? = null

// ---- first commit, lines 664-696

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
