/*
 * Turns IP addresses, domains, free text and URL-style rules into short all-digit codes, and pulls
 * domains and delimiter-bounded keywords out of rule strings. Each encoder builds its code from
 * two-digit pieces made by charCode and lengthCode, behind a two-digit prefix: 10 for addresses,
 * 11 for domains, 12 to 15 for the text variants, and 21 to 23 for URL rules. ipToNumber and
 * domainToNumber then parse the digit string into a Long.
 */
package cn.obsavan.apps.luyou.ad

import cn.obsavan.toolutils.StringUtils
import java.util.regex.Pattern

fun encodeText12(text:String):String{
    return "12" + encodeString(text)
}

fun ipToNumber(ip:String):Long{
    val ss = ip.split(".")

    val s0 = ss[0].substring(0, 1)
    val s1 = ss[1].substring(0, 1)
    val s2 = ss[2].substring(0,1)
    val s3 = ss[3].substring(0,1)
    val e0 = ss[0].substring(ss[0].length - 1, ss[0].length)
    val e1 = ss[1].substring(ss[1].length - 1, ss[1].length)
    val e2 = ss[2].substring(ss[2].length - 1, ss[2].length)
    val qs = "10" + charCode(s0) + charCode(s1) + charCode(s2) + charCode(s3) + charCode(e0) + charCode(e1) + charCode(e2)
    return qs.toLong()
}

fun encodeText13(text:String):String{
    return "13" + encodeString(text)
}

fun encodeText14(text:String):String{
    return "14" + encodeString(text)
}

fun domainToNumber(domain:String):Long{
    val ss = domain.split(".")
    // first, middle and last character of the first label
    val kai = charCode(ss[0].substring(0,1))
    val zhong = charCode(ss[0].substring(ss[0].length / 2, ss[0].length / 2 + 1))
    val jiewei = charCode(ss[0].substring(ss[0].length - 1, ss[0].length))

    // For "abc.com" this builds 11, then 00 for exactly two labels, lengths 03 03, a b c as 10 11
    // 12, and the last character m as 22, giving 1100030310111222. charCode is case-sensitive, so
    // upper-case letters become 43.
    return ("11" + (if (ss.size == 2) "00" else "01") + lengthCode(ss[0]) + lengthCode(if (ss.size > 1) ss[1] else ss[0]) + kai + zhong + jiewei + (if (ss.size > 1) charCode(ss[1].substring(ss[1].length - 1, ss[1].length)) else lengthCode(ss[0]))).toLong()
}

fun encodeText15(text:String):String{
    return "15" + encodeString(text)
}

// length code, then the codes of the last two characters and of the middle character with its neighbours
fun encodeString(text:String):String{
    // The text needs at least two characters, since the second-to-last one is read. "hello" yields
    // 05, then o 24, l 21, middle l 21, e 14 and l 21, which is 052421211421.
    val q = lengthCode(text)
    val eEnd = text.substring(text.length - 1)
    val eEnd2 = text.substring(text.length - 2, text.length - 1)
    val mid = text.length / 2
    val s1 = text.substring(mid, mid + 1)
    val s2 = if (mid == 0) text.substring(mid, mid + 1) else text.substring(mid - 1, mid)
    // When the middle is the last character, as in two-character text, the character before the
    // end is used in place of the one after the middle.
    val s3 = if (mid == text.length - 1) text.substring(text.length - 2, text.length - 1) else text.substring(mid + 1, mid + 2)
    return q + charCode(eEnd) + charCode(eEnd2) + charCode(s1) + charCode(s2) + charCode(s3)
}

fun lengthCode(text:String):String{
    // Pads lengths below 10 to two digits and caps anything above 99 at 99, so the code is always
    // two digits.
    if(text.length < 10){
        return "0"+text.length
    }else if(text.length > 99){
        return "99"
    }

    return text.length.toString()
}

// two-digit code of a single character; anything not listed maps to "43"
fun charCode(code:String):String{
    val ret = when (code) {
        "0","1","2","3","4","5","7","8","9" -> {
            "0" + code
        }
        "a"->{"10"}
        "b"->{"11"}
        "c"->{"12"}
        "d"->{"13"}
        "e"->{"14"}
        "f"->{"15"}
        "g"->{"16"}
        "h"->{"17"}
        "i"->{"18"}
        "j"->{"19"}
        "k"->{"20"}
        "l"->{"21"}
        "m"->{"22"}
        "n"->{"23"}
        "o"->{"24"}
        "p"->{"25"}
        "q"->{"26"}
        "r"->{"27"}
        "s"->{"28"}
        "t"->{"29"}
        "u"->{"30"}
        "v"->{"31"}
        "w"->{"32"}
        "x"->{"33"}
        "y"->{"34"}
        "z"->{"35"}
        "+"->{"36"}
        "-"->{"37"}
        ":"->{"38"}
        "!"->{"39"}
        "&"->{"40"}
        "_"->{"41"}
        "="->{"42"}
        else->{
            "43"
        }
    }

    return ret
}

fun extractDomain(e1:String):String?{
    // Group 2 is the domain, with an optional com, cn or org label before the final one. It must
    // follow the start, '.', '/' or '||', and precede the end, '/', '^', ':' or '%'. For
    // "||ads.example.com^" the first match starts at the second dot and gives "example.com".
    val pattern = Pattern.compile("(^|\\.|/|\\|\\|)([a-zA-Z-0-9]+(\\.(com|cn|org))?\\.[a-z]+)($|/|\\^|:|%)", Pattern.CASE_INSENSITIVE)

    val matcher = pattern.matcher(e1)

    var e:String? = null
    if(matcher.find()){
        e = matcher.group(2)
    }
    // Null when nothing matches.
    return e
}

fun encodeUrlRule(text:String):String?{
    // Works only on the part before the first '.', or before the first '^' if that call yields
    // null. Null from both calls rejects the rule.
    var rp = StringUtils.substringBeforeFirst(text,".")
        ?: StringUtils.substringBeforeFirst(text,"^")
        ?: return null

    val q = StringBuilder()
    val mode:Int
    // "||" gives mode 21. Otherwise one leading '|' is dropped and the scheme picks 23 for http or
    // 22 for https, and anything else is rejected.
    if(rp.startsWith("||")){
        mode = 21
        rp = rp.substring(2)
    }else{
        if(rp.startsWith("|")){
            rp = rp.substring(1)
        }

        if(rp.startsWith("http://") || rp.startsWith("|http://")){
            mode = 23
            rp = rp.substring(7)
        }else if(rp.startsWith("https://") || rp.startsWith("|https://")){
            mode = 22
            rp = rp.substring(8)
        }else{
            return null
        }
    }

    q.append(mode)

    // Rejects leftovers holding '*' or '^' and anything under two characters, which encodeString
    // cannot read. After "||ads", rp "ads" gives 21032813131028.
    if(rp.length <2 || rp.contains("*") || rp.contains("^")){
        return null
    }

    q.append(encodeString(rp))

    return q.toString()

}

fun extractRuleKeywords(rule:String):MutableList<String>{
    // The inner scan compares each character against all seven delimiters by index.
    val qs = arrayOf("?","=","!","/","_","&","(")

    val ret = mutableListOf<String>()

    for(q in qs){
        var xx = rule.indexOf(q,0)

        while(xx != -1){
            // Scans forward from each occurrence to the next delimiter. A delimiter two or fewer
            // characters away is passed over and the scan goes on.
            for(x in xx+1 until rule.length){
                val zl = rule.substring(x,x+1)

                var i = 0
                var j = false
                while (i<7){
                    if(zl != qs[i]){
                        i++
                    }else{
                        if(x-xx>2){
                            j = true
                        }

                        if(!j){
                            if(zl == q && x-xx==1){
                                j = true
                            }
                        }

                        break
                    }
                }


                if(j){
                    val o=x+1
                    if(o-xx>2){
                        // The keyword keeps both delimiters. "?x=abc&" yields "?x=abc&" from '?',
                        // where the '=' two places on is skipped, and "=abc&" from '=', so matches
                        // can overlap.
                        ret.add(rule.substring(xx,o))
                        break
                    }
                }
            }


            // Moves to the next occurrence of the same delimiter, whether or not a keyword was
            // found.
            xx = rule.indexOf(q,xx+1)

        }

    }

    var i =0
    // Drops short entries and those holding '*', '^' or a backslash. i stays put after a removal
    // because later items shift down.
    while (ret.size > i){
        if(ret[i].length < 3 || ret[i].contains("*") || ret[i].contains("^") || ret[i].contains("\\")){
            ret.removeAt(i)
            continue
        }
        i++
    }

    return ret
}
