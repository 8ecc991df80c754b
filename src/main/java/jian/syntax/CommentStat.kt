package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj

/**
 * 注释语句节点
 */
class CommentStat : Node2 {
    // 注释内容
    var text = ""

    constructor()
    constructor(notes: String) {
        text = notes
    }

    /**
     * 从 Eon 对象反序列化
     * @param obj Eon 对象，包含 "t" 键表示注释内容
     */
    override fun pEex(obj: EONObj) {
        text = obj.getStr("t") ?: ""
    }

    /**
     * 序列化为 Eon 对象
     * @param obj 目标 Eon 对象
     */
    override fun toEex(obj: EONObj) {
        obj.put("t", text)
    }

    /**
     * 生成注释语句的字符串表示
     * @param level 缩进层级（未使用）
     * @param tabStr 缩进字符（未使用）
     * @return 格式化为 `/* 注释内容 */` 的字符串
     */
    override fun toStr(level: Int, tabStr: String): String {
        // The text is inserted unchanged on one line, whatever the indent level.
        return StringBuilder()
            .append("/* ")
            .append(text)
            .append(" */")
            .toString()
    }
}
