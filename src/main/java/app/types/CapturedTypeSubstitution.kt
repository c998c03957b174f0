/*
 * Maps each captured type key to its underlying projection. A star projection is instead rebuilt
 * as a TypeProjectionImpl with first argument 3 over its projection type. Any key that is not a
 * CapturedType gets null.
 */
package app.types

import inference.CapturedType
import typesystem.TypeKey
import typesystem.TypeProjection
import typesystem.TypeProjectionImpl
import typesystem.TypeSubstitution

internal class CapturedTypeSubstitution : TypeSubstitution() {
   override fun get(key: TypeKey): TypeProjection? {
      val captured = key as? CapturedType
      if (captured != null) {
         return if (captured.projection.isStarProjection())
            TypeProjectionImpl(3, captured.projection.projectionType())
            else
            captured.projection
      } else {
         return null
      }
   }
}
