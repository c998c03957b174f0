package D4

import R3.MutableDescriptor

/**
 * The type a class declaration defines; two refs to one declaration are equal.
 */
data class TypeRef(val descriptor: MutableDescriptor)
