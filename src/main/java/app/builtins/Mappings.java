package app.builtins;

import java.util.EnumMap;
import java.util.HashMap;

/**
 * Lookup tables from built-in kind to paired type and from paired type back to base type.
 */
public final class Mappings {
    public final EnumMap kindToPaired;
    public final HashMap pairedToBase;

    public Mappings(EnumMap enumMap, HashMap hashMap, HashMap hashMap2) {
        this.kindToPaired = enumMap;
        this.pairedToBase = hashMap2;
    }
}
