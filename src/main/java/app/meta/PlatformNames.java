/*
 * Holds the qualified name kotlin.internal.PlatformDependent as one shared FqName constant.
 */
package app.meta;

import kotlin.reflect.jvm.internal.impl.name.FqName;

import org.jetbrains.annotations.NotNull;

public final class PlatformNames {

    @NotNull
    public static final FqName platformDependentName =
            new FqName("kotlin.internal.PlatformDependent");
}
