/*
 * Turns HTML or JSON text into trees of DomNode whose head and tail are colour-spanned strings for
 * display. parseHtml lets Jsoup parse the markup and walks its nodes through parseElementChildren
 * and the recursive buildHtmlNode. parseJson reads a value with org.json and recurses through
 * buildJsonChildren and buildJsonNode. colorize and appendColored attach one ForegroundColorSpan
 * over a whole string or over a just-appended range. Blank input, blank nodes and parse failures
 * come back as null.
 */
package app.list

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import cn.obsavan.toolutils.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node

object JsonHighlighter {
    @JvmStatic
    @Suppress("unused")
    fun parseHtml(string: String?): List<DomNode>? {
        var content = string
        if (content == null || content.isEmpty()) return null
        // Stripping every \s character detects whitespace-only input such as " \n", which also
        // yields null.
        val ch = content.replace("""\s""".toRegex(), "")
        if (ch.replace(" ", "").length == 0) return null

        var doc = Jsoup.parse(content)
        var element: Element = doc.body()

        // When the parsed head has any child nodes the whole document is walked, so head content
        // is shown too; otherwise only the body's children become top-level nodes.
        if (doc.head() != null && doc.head().childNodeSize() > 0) {
            element = doc
        }

        return parseElementChildren(null, element)
    }

    /**
     * Builds one display node for a Jsoup node, and recursively for an element's children; returns
     * null for a doctype or for a node whose head text is blank.
     */
    @JvmStatic
    fun buildHtmlNode(parent: DomNode?, nod: Node): DomNode? {
        var domNode = DomNode()
        if (parent != null) {
            domNode.parent = parent
        }

        if (nod.nodeName() == "#doctype") {
            return null
        }

        if (nod.nodeName() == "#comment") {
            // Comments are rebuilt as <!--…--> from the node's #comment attribute and returned as
            // leaves.
            domNode.head = colorize("<!--" + nod.attr("#comment") + "-->", "#87d1ff")
            return domNode
        }

        var string: String?
        if (nod.nodeName() == "#data") {
            domNode.head = SpannableString(nod.attr("#data"))
            return domNode
        }

        var builder: SpannableStringBuilder? = null
        if (nod.nodeName() == "#text") {
            domNode.head = SpannableString(nod.outerHtml())
        } else {
            ForegroundColorSpan(Color.parseColor("#FFA416"))
            // For an element, head starts as the coloured "<name", and each attribute is appended
            // as key="value" with its own colours; how the tag closes depends on the children
            // below.
            builder = SpannableStringBuilder()
            string = "<" + nod.nodeName()
            appendColored(builder, string, "#9128AB")
            val attributes = nod.attributes().iterator()

            while (attributes.hasNext()) {
                val attr = attributes.next()
                val key = attr.key as String
                val valStr = attr.value as String

                builder!!.append(" ")
                appendColored(builder, key, "#98440f")
                builder.append("=\"")
                appendColored(builder, valStr, "#3EB599")
                builder.append("\"")
            }
        }

        if (nod.childNodeSize() > 0) {
            // An element whose only child is text stays on one line, so <p>hi</p> becomes a single
            // head with no children and no tail.
            if (builder != null && nod.childNodeSize() == 1 && nod.childNode(0).nodeName() == "#text") {
                builder.append(">")
                builder.append(nod.childNode(0).outerHtml())
                string = "</" + nod.nodeName()
                appendColored(builder, "$string>", "#9128AB")
            } else {
                if (builder != null) {
                    appendColored(builder, ">", "#9128AB")
                }

                // Otherwise the closing tag goes in tail and each child becomes a child DomNode;
                // children that come back null, such as blank text, are skipped.
                domNode.tail = colorize("</" + nod.nodeName() + ">", "#9128AB")
                domNode.children = ArrayList()

                for (node in nod.childNodes()) {
                    buildHtmlNode(domNode, node)?.let {
                        domNode.children!!.add(it)
                    }
                }
            }
        } else if (builder != null) {
            string = nod.outerHtml()
            // A childless element keeps the self-closing form only if Jsoup's outerHtml ends in
            // "/>"; otherwise it is closed explicitly, so an empty div shows as <div></div>.
            val tail = if (Regex("""/[\s]*?>$""").containsMatchIn(string)) {
                "/>"
            } else {
                "></${nod.nodeName()}>"
            }
            appendColored(builder, tail, "#9128AB")
        }

        if (builder != null) {
            domNode.head = SpannableString(builder)
        }

        val text = domNode.head
        // Any head made only of characters with code 32 or below is discarded, which drops the
        // whitespace text nodes between tags.
        if (text != null) {
            val plain = text.toString()
            // trim leading and trailing whitespace
            var startFound = false
            var start = 0
            var end = plain.length - 1

            while (start <= end) {
                var index = if (!startFound) start else end
                val isSpace = plain[index].code <= 32

                if (!startFound) {
                    if (!isSpace) {
                        startFound = true
                    } else {
                        ++start
                    }
                } else {
                    if (!isSpace) {
                        break
                    }

                    --end
                }
            }

            // For a head of "\n  " (length 3), start runs to 3 while end stays 2, so
            // subSequence(3, 3) is empty and null is returned.
            if (StringUtils.isEmpty(plain.subSequence(start, end + 1).toString())) {
                return null
            }
        }

        return domNode
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
     */
    @JvmStatic
    fun colorize(text: String, color: String): SpannableString {
        val spannable = SpannableString(text)
        val start = 0
        val end = text.length
        val flags = 17
        val colorInt = Color.parseColor(color)
        spannable.setSpan(ForegroundColorSpan(colorInt), start, end, flags)
        return spannable
    }

    /**
     * Colours only the appended range, so earlier spans in builder stay as they are; a null text
     * is a no-op, and builder must not be null.
     */
    @JvmStatic
    @Suppress("unused")
    fun appendColored(builder: SpannableStringBuilder?, text: String?, color: String) {
        if (text == null) return
        val start = builder!!.length
        builder.append(text)
        builder.setSpan(ForegroundColorSpan(Color.parseColor(color)), start, builder.length, 17)
    }

    @JvmStatic
    @Suppress("unused")
    fun parseJson(code: String): List<DomNode>? {
        var json = code
        if (json.isEmpty()) return null
        val stripped = json.replace("""\s""".toRegex(), "")
        if (stripped.replace(" ", "").length == 0) return null

        try {
            var parsed: Any?
            if (Regex("""^[\n|\s]*<pre.*?</pre>[\n|\s]*$""").matches(json)) {
                val body = Jsoup.parse(json).body()
                json = body.child(0).html()
                val obj = JSONObject(json)
                parsed = obj
            } else {
                // A bare scalar such as 42 passes here but then makes buildJsonChildren return
                // null.
                parsed = JSONTokener(json).nextValue()
                if (parsed == null) {
                    return null
                }
            }

            return buildJsonChildren(null, parsed)
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Any data other than a JSONArray fails the JSONObject cast and, like every other exception
     * here, yields null.
     */
    @JvmStatic
    fun buildJsonChildren(parent: DomNode?, data: Any?): MutableList<DomNode>? {
        try {
            val result = ArrayList<DomNode>()
            if (data is JSONArray) {
                var index = 0
                var length = data.length()

                while (index < length) {
                    // Array elements are keyed by their index as a string, "0", "1" and so on.
                    buildJsonNode(parent, "" + index, data.get(index), true)?.let {
                        result.add(it)
                    }
                    ++index
                }
            } else {
                val obj = data as JSONObject
                val keys: Iterator<*> = obj.keys()

                while (keys.hasNext()) {
                    val rawKey = keys.next() as String
                    var key = rawKey
                    val length = key.length
                    // trim leading and trailing whitespace
                    var startFound = false
                    var start = 0
                    var end = length - 1

                    while (start <= end) {
                        var index = if (!startFound) start else end
                        val isSpace = key[index].code <= 32

                        if (!startFound) {
                            if (!isSpace) {
                                startFound = true
                            } else {
                                start++
                            }
                        } else {
                            if (!isSpace) {
                                break
                            }
                            end--
                        }
                    }

                    // The shown key is trimmed, but the value is still read by rawKey, so a key "
                    // a " shows as a while obj.get(" a ") supplies its value.
                    key = key.subSequence(start, end + 1).toString()
                    buildJsonNode(parent, key, obj.get(rawKey), false)?.let {
                        result.add(it)
                    }
                }
            }

            return result
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Objects and arrays become branches with a coloured key head and recursively built children;
     * everything else becomes a leaf showing key and value.
     */
    @JvmStatic
    @Suppress("unused")
    fun buildJsonNode(parent: DomNode?, key: String, value: Any?, isIndex: Boolean): DomNode? {
        try {
            val domNode = DomNode()
            if (value is JSONObject) {
                // Only a named object member records its key; an object inside an array shows its
                // bare index.
                if (!isIndex) {
                    domNode.key = key
                }
                domNode.head = colorize(if (isIndex) key else "\"$key\"", "#9128AB")
                domNode.parent = parent
                domNode.children = buildJsonChildren(domNode, value)
                return domNode
            } else if (value is JSONArray) {
                domNode.head = colorize(if (isIndex) key else "\"$key\"", "#9128AB")
                domNode.key = key
                domNode.parent = parent
                domNode.children = ArrayList()
                var index = 0
                val length = value.length()
                while (index < length) {
                    buildJsonNode(domNode, "" + index, value.get(index), true)?.let {
                        domNode.children!!.add(it)
                    }
                    index++
                }
                return domNode
            } else {
                val sb = SpannableStringBuilder()
                // Leaf heads always quote the key, indices included, so the first element of
                // [true] reads "0"：true with a full-width colon.
                appendColored(sb, "\"$key\"", "#9128AB")
                sb.append("：")

                // Only String, Int and Boolean values get value text; a Double or JSONObject.NULL
                // shows just the key, though value is still stored below.
                when (value) {
                    is String -> appendColored(sb, "\"$value\"", "#3EB599")
                    is Int -> appendColored(sb, value.toString(), "#48D1CC")
                    is Boolean -> appendColored(sb, value.toString(), "#EF578F")
                }

                domNode.head = SpannableString(sb)
                domNode.key = key
                domNode.value = value
                domNode.parent = parent
                return domNode
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * A null node gives null; each child is built without a parent, and children that
     * buildHtmlNode rejects are left out.
     */
    @JvmStatic
    fun parseElementChildren(parent: DomNode?, node: Element?): List<DomNode>? {
        if (node == null) return null
        val result = ArrayList<DomNode>()
        for (child in node.childNodes()) {
            buildHtmlNode(null, child)?.let {
                result.add(it)
            }
        }
        return result
    }
}
