package inference

import typesystem.TypeKey
import typesystem.TypeProjection

/**
 * A type captured from a projection during inference; it stands as a key for the projection it captured.
 */
class CapturedType(val projection: TypeProjection) : TypeKey
