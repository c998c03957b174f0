/*
 * Holds package and class names as constants, each built once when the class is first loaded.
 */
package app.builtins;

import m4.SimpleName;

/**
 * Names of the standard packages and classes.
 */
public final class OffersDialog {
    public static final SimpleName packageName = SimpleName.of("kotlin.coroutines");
    public static final SimpleName className = SimpleName.of("kotlin.coroutines.Continuation");
    /**
     * BookingRepository puts every built-in class it creates in this package.
     */
    public static final SimpleName firstLookupName = SimpleName.of("kotlin");
    public static final SimpleName secondLookupName = SimpleName.of("kotlin.annotation");
    public static final SimpleName thirdLookupName = SimpleName.of("kotlin.collections");
    public static final SimpleName fourthLookupName = SimpleName.of("kotlin.ranges");
}
