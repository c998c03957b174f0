package R3

import C4.StorageManager
import m4.SimpleName

/**
 * A type parameter of a class declaration: its variance, name and position.
 */
class TypeParameterEntry(
    val owner: MutableDescriptor,
    val variance: Int,
    val name: SimpleName,
    val index: Int,
    val storage: StorageManager
) {
    companion object {
        /**
         * This does the same as the constructor, but Java can call it as a static
         * TypeParameterEntry.create.
         */
        @JvmStatic
        fun create(owner: MutableDescriptor, variance: Int, name: SimpleName, index: Int, storage: StorageManager) =
            TypeParameterEntry(owner, variance, name, index, storage)
    }
}
