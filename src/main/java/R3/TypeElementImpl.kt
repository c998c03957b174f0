package R3

import D4.TypeRef
import O3.TypeElement

/**
 * A class constructor whose return type is set once the class has its type constructor.
 */
class TypeElementImpl : TypeElement {
    /**
     * It stays null until the class has its type constructor, and is set then.
     */
    @JvmField
    var defaultType: TypeRef? = null
}
