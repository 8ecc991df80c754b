/*
 * Holds a block's statements in order and converts them between EON form, HTML and indented source
 * text. Each statement is stored under "line" as the string from its toEx and rebuilt through
 * JianNodeUtils.parseNode, while source output checks every rendered line by parsing it again.
 */
package jian.syntax

import app.jian.builder.JianAstBuilder
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class BlockNode: Node2() {
    val lines = ArrayList<Node2>()
    override fun pEex(obj: EONObj) {
        // Clearing first makes repeated loads replace the list instead of appending; non-string
        // entries and entries that fail to parse are skipped.
        lines.clear()
        obj.getArrayObj("line")?.also { arr->
            arr.getDatas()?.forEach {
                if(it is String) {
                    JianNodeUtils.parseNode(it)?.also {
                        lines.add(it)
                    }
                }
            }
        }
    }

    override fun toEex(obj: EONObj) {
        EONArray().also { arr->
            lines.forEach {
                arr.put(it.toEx())
            }
            // An empty block writes no "line" key, so loading it back leaves the list empty.
            if(arr.size()>0)
                obj["line"] = arr
        }
    }

    override fun toHtmlStr(): String {
        return buildString {
            lines.forEach{
                val main = it.toHtmlStr()
                if(main.isNotEmpty())
                    append("$main</br>")
            }
        }
    }

    override fun toStr(lvl: Int, tabStr: String): String {
        return buildString {
            for (e in lines) {
                val b = e.toStr(lvl)
                // A statement whose rendering is no longer than the indent, such as "  " at level
                // 2, is left out together with its newline.
                if(b.length>tabStr.length) {
                // a line that does not parse back to exactly one statement is wrapped as an unknown command
                try {
                    val b = e.toStr(lvl)
                    if(JianAstBuilder().parse(b)?.lines?.size!=1) throw Exception("解析失败 $b")
                    append(b)
                    append("\n")
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    append(UnknownCommandNode(e).toStr(lvl))
                    append("\n")
                }
                }
            }
        }
    }
}
