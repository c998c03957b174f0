package app.callbacks

/** What runs once an information dialog is closed. Kind 5, the maintenance notice: nothing more. */
class PostDismissAction(private val kind: Int) : () -> Unit {
    /**
     * This does nothing for every kind.
     */
    override fun invoke() {}
}
