/*
 * Reports whether a message's resolved type is a CapturedType, so it can serve as a filter
 * predicate.
 */
package app.types

import inference.CapturedType
import typesystem.TypedChatMessage

object CapturedTypePredicate : Function1<TypedChatMessage, Boolean> {
   override fun invoke(message: TypedChatMessage): Boolean = message.resolvedType() is CapturedType
}
