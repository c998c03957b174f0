package app.builtins;

import m3.InitializationMode;

/**
 * Holds one shared instance and a value built from BuiltInsInitializer in PUBLICATION mode.
 */
public final class BuiltInsHolder {
    public static final BuiltInsHolder INSTANCE = new BuiltInsHolder();
    public static final Object value = com.bumptech.glide.d_2.X(InitializationMode.PUBLICATION, BuiltInsInitializer.INSTANCE);
}
