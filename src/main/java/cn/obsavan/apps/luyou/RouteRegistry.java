package cn.obsavan.apps.luyou;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class RouteRegistry {
    @NotNull
    public static final RouteRegistry INSTANCE = null;
    @NotNull
    public static final HashMap<String, Object> routes = new HashMap<>();
}
