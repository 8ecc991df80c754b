/*
 * Declares lookups over Kotlin reflection descriptors: find a class descriptor by class id, which
 * may give null, collect function descriptors under a qualified name, and test whether a named
 * function exists there.
 */
package app.meta;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ClassResolver {

    @Nullable
    ClassDescriptor findClass(@NotNull ClassId fqId);

    @NotNull
    Collection<ClassDescriptor> getFunctions(@NotNull FqName fqName);

    boolean hasFunction(@NotNull FqName fqName, @NotNull Name functionName);
}
