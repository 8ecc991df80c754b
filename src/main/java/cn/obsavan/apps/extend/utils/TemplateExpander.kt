/*
 * Expands #key# placeholders in a template, copying the text between them unchanged. Unescaped '#'
 * markers are found with StringUtils.indexOfUnescaped, and each valid key goes first to the
 * callback, so the caller can handle any key, SS and TIME included. When the callback returns
 * null, SS keys give random integers and TIME keys give the current time. Keys that are invalid or
 * unresolved are removed together with their '#' markers.
 */
package cn.obsavan.apps.extend.utils

import cn.obsavan.toolutils.StringUtils
import java.util.Calendar

object TemplateExpander {
fun expandTemplate(template: String, callback: (String) -> String?): String {
    // Three characters, as in "#a#", is the shortest placeholder with a key.
    if (template.isEmpty() || template.replace("\\s".toRegex(), "").isEmpty() || template.length < 3) {
        return template
    }
    val result = StringBuilder()
    var start = 0
    while (true) {
        val index1 = StringUtils.indexOfUnescaped(template, "#", start)
        if (index1 == -1 || index1 >= template.length) {
            break
        }
        if (start < index1) {
            result.append(template, start, index1)
        }
        // Without a closing '#', the loop ends and the tail is copied as it is, starting at the
        // open '#'.
        val index2 = StringUtils.indexOfUnescaped(template, "#", index1 + 1)
        if (index2 == -1) {
            // unclosed '#': keep the rest of the template as it is
            start = index1
            break
        }
        val key = template.substring(index1 + 1, index2)
        var disabled = false
        if (key.length >= 32) {
            disabled = true
        } else {
            // only letters, digits, '_' and CJK characters are allowed in a key
            for (c in key) {
                if (c in '\u0000' until '0' ||
                    c in ':' until 'A' ||
                    (c in '[' until 'a' && c != '_') ||
                    c in '{' until '\u4E00' ||
                    c > '\u9FA5') {
                    disabled = true
                    break
                }
            }
        }

        if (disabled) {
            start = index2 + 1
            continue
        }

        var value: String? = callback(key)
        if (value == null) {
            // An empty or one-character key the callback doesn't resolve is removed.
            if (key.length < 2) {
                start = index2 + 1
                continue
            }
            if (key.startsWith("SS")) {
                val content = key.substring(2)
                value = when {
                    // "SS" gives 1 to 10, "SS_5" gives 1 to 5, "SS_3_7" gives 3 to 7; list[1] and
                    // list[2] are the two captured numbers.
                    content.isEmpty() -> ((Math.random() * 10.0).toInt() + 1).toString()
                    !content.startsWith("_") -> null
                    else -> {
                        val num = content.substring(1)
                        if (Regex("^\\d*\$").matches(num)) {
                            (Math.random() * (StringUtils.toInt(num) - 1 + 1) + 1).toInt().toString()
                        } else {
                            val list = StringUtils.findFirstGroups(num, "^(\\d*)_(\\d*)\$")
                            if (list == null || list.size != 3) {
                                null
                            } else {
                                val min = StringUtils.toInt(list[1])
                                val max = StringUtils.toInt(list[2])
                                StringUtils.toStringOrEmpty((Math.random() * (max - min + 1) + min).toInt())
                            }
                        }
                    }
                }
            } else if (key.length >= 4 && key.startsWith("TIME")) {
                val content = key.substring(4)
                when {
                    // "TIME" gives milliseconds, "TIME_" gives seconds, "TIME_5" a random 1 to 5.
                    content.isEmpty() -> value = System.currentTimeMillis().toString()
                    !content.startsWith("_") -> value = null
                    else -> {
                        var format = content.substring(1)
                        if (format.isEmpty()) {
                            value = (System.currentTimeMillis() / 1000).toString()
                        } else if (!Regex("\\d*").matches(format)) {
                            // Letters are replaced by unpadded numbers: month counts from 1 and h
                            // is the 12-hour Calendar.HOUR. Upper-case M goes before lower-case m,
                            // so month and minute stay apart.
                            val cal = Calendar.getInstance()
                            if (format.contains("Y")) {
                                format = format.replace("Y", cal.get(Calendar.YEAR).toString())
                            }
                            if (format.contains("M")) {
                                format = format.replace("M", (cal.get(Calendar.MONTH) + 1).toString())
                            }
                            if (format.contains("D")) {
                                format = format.replace("D", cal.get(Calendar.DAY_OF_MONTH).toString())
                            }
                            if (format.contains("h")) {
                                format = format.replace("h", cal.get(Calendar.HOUR).toString())
                            }
                            if (format.contains("m")) {
                                format = format.replace("m", cal.get(Calendar.MINUTE).toString())
                            }
                            if (format.contains("s")) {
                                format = format.replace("s", cal.get(Calendar.SECOND).toString())
                            }
                            value = format
                        } else {
                            value = (Math.random() * (StringUtils.toInt(format) - 1 + 1) + 1).toInt().toString()
                        }
                    }
                }
            } else {
                value = null
            }
        }

        // A null value drops the placeholder from the output.
        if (value != null) {
            result.append(value)
        }
        start = index2 + 1
    }
    // Copies the text after the last placeholder, or from an unclosed '#' on.
    if (start < template.length) {
        if (start == -1) return template
        result.append(template.substring(start))
    }
    return result.toString()
}
}
