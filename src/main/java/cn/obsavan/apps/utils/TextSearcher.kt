/*
 * Looks up a slice of the source string in an asset text whose lines hold a leading token, a space
 * and a text, widening the slice until it equals some line's text. Callers set startIndex and
 * length before calling search. A match stores that line's token and text in match, sets length to
 * the text's length and moves searchFrom past the line. Search then runs again from there, so a
 * later line that matches at equal or greater length replaces the match.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.FileUtils

class TextSearcher(val source: String) {

    /**
     * The asset is read once per instance, and the !! throws if the read gives null.
     */
    val body = FileUtils.readAsset(App.getContext(), "text/m3tz")!!

    var startIndex = 0
    var length = 0
    var searchFrom = 0

    var match: OItem? = null

    val buffer = StringBuilder()

    fun search(): Boolean {
        // startIndex plus length must stay within source, or substring throws.
        val key = source.substring(startIndex, startIndex + length)
        val needle = " " + key

        searchFrom = body.indexOf(needle, searchFrom)
        while (searchFrom != -1) {
            // A candidate line needs a newline on both sides, so the first line, and a last line
            // without a trailing newline, are never matched.
            val lineStart = body.lastIndexOf("\n", searchFrom)
            val lineEnd = body.indexOf("\n", searchFrom)

            if (lineStart != -1 && lineEnd != -1) {
                // The slice ends at lineEnd - 1, dropping the character just before the newline.
                val line = body.substring(lineStart + 1, lineEnd - 1)
                val num = StringUtils.substringBeforeFirst(line, " ")
                if (num != null) {
                    val text = StringUtils.substringAfterFirst(line, " ") ?: ""

                    var current = source.substring(startIndex, startIndex + length)
                    var extra = 0

                    // widen the source token one character at a time until it matches the line text
                    while (text.length >= current.length) {
                        if (text == current) {
                            val item = OItem()
                            item.a = num
                            item.v = text
                            match = item
                            length = text.length
                            searchFrom = lineEnd
                            search()
                            return true
                        }
                        extra++
                        val tokenEnd = startIndex + length + extra
                        // Widening stops at the end of source, and the loop stops once the slice
                        // is longer than the line text. Example: with source "abcd", startIndex 0,
                        // length 2 and text "abc", "ab" fails and "abc" matches, so length becomes
                        // 3.
                        if (tokenEnd > source.length) break
                        current = source.substring(startIndex, tokenEnd)
                    }
                }
            }
            // The needle can occur anywhere in a line, so every occurrence is tried in turn until
            // none remain.
            searchFrom = body.indexOf(needle, searchFrom + 1)
        }
        return false
    }
}
