/*
 * Shares a lazy value that racing threads may compute concurrently, keeping the first result.
 */
package app.builtins;

import kotlin.LazyThreadSafetyMode;

public final class BuiltInsHolder {
    public static final BuiltInsHolder INSTANCE = new BuiltInsHolder();
    public static final Object value = kotlin.LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, BuiltInsInitializer.INSTANCE);
}
