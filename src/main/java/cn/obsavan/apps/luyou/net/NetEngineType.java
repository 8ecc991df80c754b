/*
 * Lists the three engine names; each call builds a new array, so callers may change it freely.
 */
package cn.obsavan.apps.luyou.net;

import org.jetbrains.annotations.NotNull;

public final class NetEngineType {
    @NotNull
    public static final String[] getEngineNames() {
        return new String[]{"JSOUP", "OKHTTP", "WEB"};
    }
}
