package cn.obsavan.apps.utils;

import java.util.ArrayList;

import typeinfo.GenericType;

public final class IntegerListToken extends GenericType<ArrayList<Integer>> {}
