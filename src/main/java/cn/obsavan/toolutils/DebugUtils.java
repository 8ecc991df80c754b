/*
 * Builds, in a local string, a comma before each non-null argument, spreading out one level of
 * Object[].
 */
package cn.obsavan.toolutils;

import org.jetbrains.annotations.NotNull;

public final class DebugUtils {

    public static final void joinArgs(@NotNull Object... args) {
        String result = "";

        for (int index = 0, length = args.length; index < length; index++) {
            Object arg = args[index];

            if (arg == null) {
                continue;
            }

            // For ("a", null, new Object[]{1, null}) the string is ",a,1,null": nulls at the top
            // level are skipped, but nulls inside an array are not.
            if (arg instanceof Object[]) {
                for (Object obj : (Object[]) arg) {
                    result += ("," + obj);
                }
            } else {
                result += ("," + arg);
            }
        }
    }
}
