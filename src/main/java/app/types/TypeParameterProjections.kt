/*
 * Groups one type parameter with its in-projection and out-projection messages.
 */
package app.types

import descriptors.TypeParameter
import typesystem.ChatMessage

class TypeParameterProjections(
   val typeParameter: TypeParameter,
   val inProjection: ChatMessage,
   val outProjection: ChatMessage
)
