package app.builtins

import m4.SimpleName

/**
 * The primitive built-in types, each paired with its array type.
 */
enum class BuiltInKind(typeName: String) {
    BOOLEAN("Boolean"), CHAR("Char"), BYTE("Byte"), SHORT("Short"), INT("Int"), FLOAT("Float"), LONG("Long"), DOUBLE("Double");

    @JvmField
    val baseName = SimpleName.of(typeName)

    /**
     * For example, INT gives "Int" and "IntArray".
     */
    @JvmField
    val pairedName = SimpleName.of(typeName + "Array")
}
