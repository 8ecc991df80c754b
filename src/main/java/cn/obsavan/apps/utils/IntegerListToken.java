/*
 * Gson type token that carries the generic type ArrayList<Integer>, which a plain Class object
 * cannot express.
 */
package cn.obsavan.apps.utils;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class IntegerListToken extends TypeToken<ArrayList<Integer>> {}
