/*
 * Builds a short CSS selector from the first tag of an HTML fragment, giving an empty string for
 * empty input or when no tag name is found.
 */
package cn.obsavan.utils

import cn.obsavan.toolutils.StringUtils

object CssSelectorUtils {
// 根据 html 片段的首个标签生成 css 选择器（标签名加上 id 或 class）
fun toCssSelector(html: String):String
{
    if(html=="")
        return ""
    // Only the first tag is parsed, so the text is cut at the first '>' and the bracket put back;
    // for example <div id="a" class="b">x</div> becomes <div id="a" class="b"> and yields div#a.
    val htA= StringUtils.substringBeforeFirst(html, ">")
    val ht = "$htA>"
    var r: String? =
        StringUtils.substringBetween(ht, "<", " ")
            ?: StringUtils.substringBetween(ht, "<", ">")

    if(r==null)
        return ""
    val cls = StringUtils.substringBetween(ht, "class=\"", "\"")
    val id = StringUtils.substringBetween(ht, "id=\"", "\"")
    if(id!=null)
    {
        if(id.contains(" "))
        {
            for (i in id.split(" "))
                r += "#"+i.replace(" ","")
        }
        else
            r += "#"+id
    }
    else if(cls!=null)
    {
        if(cls.isNotEmpty() && cls.replace("\\s".toRegex(), "").replace(" ","").length!=0)
        {
            if(cls.contains(" "))
            {
                for (i in cls.split(" "))
                    r += "."+i.replace(" ","")
            }
            else
                r += "."+cls.replace(" ","")
        }
    }

    return r

}
}
