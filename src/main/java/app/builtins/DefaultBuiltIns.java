/*
 * Builds one shared BookingRepository subclass at class load, runs initialize(false) on it, and
 * only then publishes it as INSTANCE.
 */
package app.builtins;

import C4.StorageManager;

public final class DefaultBuiltIns extends BookingRepository {

    public static final DefaultBuiltIns INSTANCE;

    static {
        DefaultBuiltIns builtIns = new DefaultBuiltIns(new StorageManager("DefaultBuiltIns"));
        builtIns.initialize(false);
        INSTANCE = builtIns;
    }

    public DefaultBuiltIns(StorageManager storageManager) {
        super(storageManager);
    }
}
