/*
 * Keeps one module and a name-keyed cache of class declarations. classByName builds each
 * declaration on its first request and returns the same object afterwards.
 */
package app.builtins;

import C4.StorageManager;

import F4.ModuleRegistry;

import N3.PackageEntry;

import R3.MutableDescriptor;

import m4.SimpleName;

import java.util.HashMap;

/**
 * The built-in declarations: initialize makes their module, and each built-in class is made in the main package on
 * first use.
 */
public abstract class BookingRepository {
    public final StorageManager storage;
    public final HashMap<String, MutableDescriptor> classes = new HashMap<>();
    /**
     * Null until initialize runs. Each initialize call replaces it, and classes already cached
     * keep the module they were made with.
     */
    public ModuleRegistry module;

    public BookingRepository(StorageManager storageManager) {
        this.storage = storageManager;
    }

    public void initialize(boolean isFallback) {
        this.module = new ModuleRegistry();
    }

    public final ModuleRegistry memberScope() {
        return this.module;
    }

    public final MutableDescriptor classByName(String name) {
        // Each new class gets its own package entry of kind 1, named by firstLookupName, in the
        // current module.
        return this.classes.computeIfAbsent(name, n -> new MutableDescriptor(new PackageEntry(this.module, OffersDialog.firstLookupName, 1), SimpleName.of(n), this.storage));
    }

    public static void reportNull(int argument) {
        throw new IllegalStateException("Null value for argument " + argument);
    }
}
