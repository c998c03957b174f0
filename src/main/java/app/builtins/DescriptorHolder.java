/*
 * Builds one mutable descriptor at class load, with kind 4, the default level and a single type
 * parameter named T. It then wires a type constructor over that parameter list. The descriptor
 * sits in a package entry of the default module, named from OffersDialog's package and class
 * names.
 */
package app.builtins;

import C4.StorageManager;

import D4.ClassTypeConstructor;

import N3.PackageEntry;

import O3.Level;
import O3.Levels;
import O3.TypeElement;

import R3.MutableDescriptor;
import R3.TypeElementImpl;
import R3.TypeParameterEntry;

import m4.SimpleName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class DescriptorHolder {
    public static final MutableDescriptor DESCRIPTOR;

    static {
        MutableDescriptor descriptor = new MutableDescriptor(new PackageEntry(F4.ModuleRegistry.defaultModule, OffersDialog.packageName, 1), OffersDialog.className.shortName(), StorageManager.DEFAULT);
        descriptor.kind = 4;
        Level level = Levels.DEFAULT;
        // A null level is reported with code 9, and then throw null aborts class loading with a
        // NullPointerException.
        if (level == null) {
            MutableDescriptor.reportNull(9);
            throw null;
        }
        descriptor.level = level;
        List typeParams = Collections.singletonList(TypeParameterEntry.create(descriptor, 2, SimpleName.of("T"), 0, StorageManager.DEFAULT));
        // Type parameters may be set only once, so a second assignment throws
        // IllegalStateException instead of replacing them.
        if (descriptor.typeParameters != null) {
            throw new IllegalStateException("Type parameters are already set for " + descriptor.getName());
        }
        // The copied list is stored in the field first and then shared with the type constructor
        // built next, which needs the parameters already in place.
        ArrayList parameterList = descriptor.typeParameters = new ArrayList(typeParams);
        descriptor.typeConstructor = new ClassTypeConstructor(descriptor, parameterList, descriptor.superTypes, descriptor.storage);
        Set emptySet = Collections.emptySet();
        if (emptySet == null) {
            MutableDescriptor.reportNull(13);
            throw null;
        }
        Iterator iterator = emptySet.iterator();
        while (iterator.hasNext()) {
            ((TypeElementImpl) (TypeElement) iterator.next()).defaultType = descriptor.defaultType();
        }
        DESCRIPTOR = descriptor;
    }
}
