package R3

import C4.StorageManager
import D4.ClassTypeConstructor
import D4.TypeRef
import N3.PackageEntry
import O3.Level
import m4.SimpleName

/**
 * A class declaration filled in step by step: kind, visibility level, type parameters, then its type constructor.
 */
class MutableDescriptor(@JvmField val container: PackageEntry, val name: SimpleName, @JvmField val storage: StorageManager) {
    /**
     * kind starts at 0, and level, typeParameters and typeConstructor start at null until their
     * steps fill them.
     */
    @JvmField
    var kind = 0

    @JvmField
    var level: Level? = null

    @JvmField
    var typeParameters: ArrayList<Any?>? = null

    @JvmField
    val superTypes: Collection<TypeRef> = ArrayList()

    @JvmField
    var typeConstructor: ClassTypeConstructor? = null

    /**
     * Each call wraps this descriptor in a new TypeRef; nothing is cached.
     */
    fun defaultType() = TypeRef(this)

    companion object {
        // This always throws and never returns.
        @JvmStatic
        fun reportNull(argument: Int): Unit = throw IllegalStateException("Null value for argument $argument")
    }
}
