package app.builtins

/**
 * Makes the shared built-ins when they are first asked for.
 */
object BuiltInsInitializer : () -> Any {
    /**
     * Every call returns the same DefaultBuiltIns.INSTANCE.
     */
    override fun invoke(): Any = DefaultBuiltIns.INSTANCE
}
