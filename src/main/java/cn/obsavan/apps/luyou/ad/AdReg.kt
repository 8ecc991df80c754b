/*
 * Holds one parsed ad-blocking rule, whose k, r, g, gn, f and a fields AdManager reads.
 */
package cn.obsavan.apps.luyou.ad

import java.io.Serializable

class AdReg: Serializable {
    var f: Int=0 // 所属规则文件
    var k: Long = 0 // 索引键
    var p: Int = 0
    var w: Int = 0
    var r: String = "" // 规则内容
    var g: String = "" // 类型标记
    var gn: String = "" // 标签域名，以|分隔
    var e: String = ""

    var a: String = "" // 原始规则行
}
