/*
 * Turns an object into JSON with Gson, leaving out every field whose name is in the default list
 * or among the caller's extra names. Each call builds a new GsonBuilder and Gson with a single
 * exclusion strategy, so settings are not shared between calls.
 */
package cn.obsavan.apps.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.GsonBuilder;


import com.google.gson.FieldAttributes;

/**
 * 采用ExclusionStrategy，默认排除id及LitePal相关字段。
 * <p>
 * 另外，还可以选择添加需要的排除的字段名称。
 */
public class JsonExcludeUtils {

    /**
     * 默认排除的字段
     */
    private static final String[] EXCLUDE_FIELDS = {
            "id", "baseObjId",
            "associatedModelsMapWithFK", "associatedModelsMapWithoutFK",
            "associatedModelsMapForJoinTable",
            "listToClearSelfFK", "listToClearAssociatedFK",
            "fieldsToSetToDefault",
            "position"
    };


    /**
     * The extra names are optional; with none given, excludeFields is an empty array and only the
     * defaults apply.
     */
    public static String toJsonExcluding(Object obj, String... excludeFields) {
        if (obj == null) return "";

        GsonBuilder builder = new GsonBuilder();
        ExclusionStrategy[] strategies = new ExclusionStrategy[1];
        strategies[0] = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                for (String exField : EXCLUDE_FIELDS) {
                    if (f.getName().equals(exField)) {
                        return true;
                    }
                }

                //另外略过外部指定字段:
                for (String exField : excludeFields) {
                    if (f.getName().equals(exField)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

        };
        // The array holds one strategy, so setExclusionStrategies runs exactly once.
        for (ExclusionStrategy strategy : strategies) {
            builder.setExclusionStrategies(strategy);
        }
        return builder.create().toJson(obj);
    }
}
