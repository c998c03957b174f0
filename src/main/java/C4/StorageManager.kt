package C4

/**
 * Where declarations keep their lazily computed parts, named for debugging; DEFAULT is the shared one.
 */
class StorageManager(val debugName: String) {
    override fun toString() = debugName

    companion object {
        /**
         * JvmField makes DEFAULT a static field, so Java reads StorageManager.DEFAULT directly.
         */
        @JvmField
        val DEFAULT = StorageManager("DEFAULT")
    }
}
