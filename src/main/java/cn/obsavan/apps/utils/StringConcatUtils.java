package cn.obsavan.apps.utils;

/**
 * 字符串拼接工具类
 */
public final class StringConcatUtils {

    /**
     * 将主字符串和长整型值拼接
     *
     * @param main 主字符串
     * @param id 长整型ID
     * @return 拼接后的字符串
     */
    public static String concatWithLong(String main, long id) {
        return main + "" + id;
    }
}
