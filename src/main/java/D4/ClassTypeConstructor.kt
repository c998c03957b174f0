package D4

import C4.StorageManager
import R3.MutableDescriptor

/**
 * The type constructor of a class declaration: its type parameters and supertypes.
 */
class ClassTypeConstructor(
    val descriptor: MutableDescriptor,
    val parameters: List<*>,
    val superTypes: Collection<TypeRef>,
    val storage: StorageManager
)
