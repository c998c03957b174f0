/*
 * Acts as a lazy-value factory over one module and picks its result by the which code. Code 0
 * returns a list of four member-scope lookups. Any other code walks every BuiltInKind, resolves
 * its base and paired class names to default types, and packs them into a Mappings.
 */
package app.builtins;

import D4.TypeRef;

import O3.RemoteConfigFetchListener;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;

import kotlin.jvm.functions.Function0;

public final class MappingsFactory implements Function0 {
    /**
     * Selects the branch in invoke: 0 builds the lookup list, and every other value builds the
     * kind mappings.
     */
    public final int which;
    public final BookingRepository module;

    public MappingsFactory(BookingRepository bookingRepository, int i) {
        this.which = i;
        this.module = bookingRepository;
    }

    @Override
    public final Object invoke() {
        int i = this.which;
        BookingRepository module = this.module;
        switch (i) {
            case 0:
                // Arrays.asList gives a fixed-size list in the order first, third, fourth, second
                // lookup.
                return Arrays.asList(new RemoteConfigFetchListener[]{module.memberScope().lookup(OffersDialog.firstLookupName), module.memberScope().lookup(OffersDialog.thirdLookupName), module.memberScope().lookup(OffersDialog.fourthLookupName), module.memberScope().lookup(OffersDialog.secondLookupName)});
            default:
                EnumMap enumMap = new EnumMap(BuiltInKind.class);
                final HashMap hashMap = new HashMap();
                final HashMap hashMap2 = new HashMap();
                // For a kind with base type B and paired type P, the enum map gets kind to P, the
                // forward map B to P and the reverse map P to B. A type that repeats overwrites
                // its earlier entry.
                for (BuiltInKind kind : BuiltInKind.values()) {
                    String baseName = kind.baseName.asString();
                    // A null name is reported with code 46, and a null type with code 47, before
                    // throw null raises a NullPointerException.
                    if (baseName == null) {
                        BookingRepository.reportNull(46);
                        throw null;
                    }
                    final TypeRef baseType = module.classByName(baseName).defaultType();
                    if (baseType == null) {
                        BookingRepository.reportNull(47);
                        throw null;
                    }
                    String pairedName = kind.pairedName.asString();
                    if (pairedName == null) {
                        BookingRepository.reportNull(46);
                        throw null;
                    }
                    TypeRef pairedType = module.classByName(pairedName).defaultType();
                    if (pairedType == null) {
                        BookingRepository.reportNull(47);
                        throw null;
                    }
                    enumMap.put(kind, pairedType);
                    hashMap.put(baseType, pairedType);
                    hashMap2.put(pairedType, baseType);
                }
                return new Mappings(enumMap, hashMap, hashMap2);
        }
    }
}
