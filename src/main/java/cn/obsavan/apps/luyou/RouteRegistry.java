package cn.obsavan.apps.luyou;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class RouteRegistry {
    @NotNull
    public static final RouteRegistry INSTANCE = null;
    @NotNull
    public static final HashMap<String, Object> routes = new HashMap<>();
    /** The same map as routes, under the name most callers use. */
    @NotNull
    public static final HashMap<String, Object> instances = routes;

    /** The one shared instance of this class, made with its no-argument constructor on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getAttrFactory(Class<T> clazz) {
        String key = clazz.getCanonicalName() != null ? clazz.getCanonicalName() : clazz.getName();
        Object instance = routes.get(key);
        if (instance == null) {
            try {
                instance = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            routes.put(key, instance);
        }
        return (T) instance;
    }
}
