/*
 * Turns an ANTLR parse tree into EON values: visitProg gathers the top-level key entries, and
 * putEntries stores each key with the value that visitValue builds. visitValue is the central
 * dispatcher, so lists, blocks, loops, functions, dotted names and subscripts come back through it
 * or through visit. Nested results are always fresh objects, but visitProg fills the constructor's
 * root when one is given, so repeated calls on the same visitor keep adding entries to that one
 * object.
 */
package cn.obsavan.apps.extend.eon

import app.lexer.JavaEscapeParserBaseVisitor
import app.lexer.JavaEscapeParser
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE2
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonFun
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonKey
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.eon.eonobj.GetLeiObj
import org.apache.commons.lang.StringEscapeUtils

class EonTreeVisitor(val root: EONObj?): JavaEscapeParserBaseVisitor<Any?>() {


    override fun visitProg(ctx: JavaEscapeParser.ProgContext): Any? {
        // Entries come from the first block child when there is one, otherwise from the key
        // entries directly under the program, so a program with or without the block wrapper
        // yields the same map.
        val jianEntries: List<JavaEscapeParser.JianContext> = if(ctx.getRuleContext(JavaEscapeParser.BlockContext::class.java, 0) != null) ctx.getRuleContext(JavaEscapeParser.BlockContext::class.java, 0).getRuleContexts(JavaEscapeParser.JianContext::class.java) else ctx.getRuleContexts(JavaEscapeParser.JianContext::class.java);
        val eonobj = root ?: EONObj();
        putEntries(eonobj, jianEntries);
        return eonobj;
    }

    /**
     * Nested blocks always get a fresh EONObj and never the root, so inner keys stay inside their
     * own object.
     */
    override fun visitBlock(ctx: JavaEscapeParser.BlockContext): EONObj {
        val eonobj = EONObj();
        val jianEntries = ctx.getRuleContexts(JavaEscapeParser.JianContext::class.java)
        putEntries(eonobj, jianEntries);
        return eonobj;
    }


    /**
     * Pairs the KEY token's text with the value built from the first boolean child; a null context
     * gives null instead of a pair.
     */
    override fun visitJian(ctx: JavaEscapeParser.JianContext?): EonK2V? {
        if(ctx == null) return null;
        val key = ctx.getToken(JavaEscapeParser.KEY, 0).text;
        val value = visitValue(ctx.getRuleContext(JavaEscapeParser.BooleanContext::class.java, 0));
        return EonK2V(key,value);
    }

    /**
     * Builds an ObjectObj whose key is a name or a function result and whose value list holds one
     * converted item per atom, in source order.
     */
    override fun visitSubscript(ctx: JavaEscapeParser.SubscriptContext): ObjectObj {
        val obj = ObjectObj();
        if(ctx.name.getToken(JavaEscapeParser.KEY, 0) != null)
            obj.key = ctx.name!!.getToken(JavaEscapeParser.KEY, 0).text;
        else {
            // The name comes from its KEY token when present, otherwise from the function result.
            obj.key = visitFunc(ctx.name.getRuleContext(JavaEscapeParser.FuncContext::class.java, 0));
        }
        for (item in ctx.getRuleContexts(JavaEscapeParser.AtomContext::class.java)) {
            // Alternatives are tried in the order written and the first match wins; an atom
            // matching none of them adds nothing.
            if(item.getToken(13, 0) != null)
                obj.value.add(item.getToken(13, 0).text.toInt());
            else if(item.getToken(15, 0) != null) {
                val str = EONObj.unquote(item.getToken(15, 0).text, "'");
                obj.value.add(EonE3(str));
            }
            else if(item.getToken(17, 0) != null) {
                val str = EONObj.unwrapDelimited(item.getToken(17, 0).text, "<js>", "</js>");
                obj.value.add(EonJs(str));
            }

            else if(item.getRuleContext(JavaEscapeParser.FuncContext::class.java, 0) != null) obj.value.add(visitFunc(item.getRuleContext(JavaEscapeParser.FuncContext::class.java, 0))!!)
            else if(item.getToken(18, 0) != null) obj.value.add(EonKey(item.getToken(18, 0).text))
            else if(item.getToken(14, 0) != null) obj.value.add(StringEscapeUtils.unescapeJava(item.getToken(14, 0).text.let { it.substring(1, it.length - 1) }));
            else if(item.getRuleContext(JavaEscapeParser.SubscriptContext::class.java, 0) != null) obj.value.add(visitSubscript(item.getRuleContext(JavaEscapeParser.SubscriptContext::class.java, 0)));

        }
        return obj;
    }

    /**
     * Collects the subscript and function terms of a dotted name, in order, into one GetLeiObj;
     * terms of any other kind are skipped.
     */
    override fun visitDottedName(ctx: JavaEscapeParser.DottedNameContext): GetLeiObj {
        val obj = GetLeiObj();
        val terms = ctx.getRuleContexts(JavaEscapeParser.TermContext::class.java);
        for (item in terms) {
            try {
                if(item.getRuleContext(JavaEscapeParser.SubscriptContext::class.java, 0) != null)
                    obj.add(visitSubscript(item.getRuleContext(JavaEscapeParser.SubscriptContext::class.java, 0)));
                else if(item.getRuleContext(JavaEscapeParser.FuncContext::class.java, 0) != null)
                    obj.add(visitFunc(item.getRuleContext(JavaEscapeParser.FuncContext::class.java, 0))!!);
            }
            catch (e: Exception){
                throw Exception("解析数据出错 $e")
            }
        }
        return obj;
    }
    /**
     * Builds a loop description: v holds the first matching literal among the four handled token
     * kinds, and chile holds the converted body values.
     */
    override fun visitFor(ctx: JavaEscapeParser.ForContext?): ForVarObj? {
        if(ctx == null) return null;
        val fr = ForVarObj();
        if(ctx.getToken(14, 0) != null) {
            // Unlike visitValue, this string goes through EONObj.unquote with a double quote and
            // is not Java-unescaped.
            val str = EONObj.unquote(ctx.getToken(14, 0).text, "\"");
            fr.v = str;
        }
        else if(ctx.getToken(15, 0) != null) {
            val str = EONObj.unquote(ctx.getToken(15, 0).text, "'");
            fr.v = EonE3(str);
        }
        else if(ctx.getToken(17, 0) != null) {
            val str = EONObj.unwrapDelimited(ctx.getToken(17, 0).text, "<js>", "</js>");
            fr.v = EonJs(str);
        }
        else if(ctx.getToken(16, 0) != null) {
            val str = EONObj.unwrapDelimited(ctx.getToken(16, 0).text, "<e2>", "</e2>");
            fr.v = EonE2(str);
        }
        // A loop with none of the four literal kinds is rejected, and its full source text is put
        // in the message.
        if(fr.v == null) throw Exception("无法解析值：" + ctx.text)

        val ara = EONArray();
        val booleans = ctx.getRuleContexts(JavaEscapeParser.BooleanContext::class.java);
        // Body values go through the generic visit dispatch and keep their source order.
        for (item in booleans) {
            ara.put(visit(item));
        }
        fr.chile = ara;
        return fr;
    }

    /**
     * Stores each entry into eo in order and returns eo itself; the key is the token's string
     * form, and a missing value child stores null. Whether a repeated key replaces an earlier one
     * depends on EONObj.put.
     */
    fun putEntries(eo: EONObj, jianEntries: List<JavaEscapeParser.JianContext>): EONObj {
        jianEntries.forEach {
            val key = it.getToken(18, 0).toString()
            val value = visitValue(it.getRuleContext(JavaEscapeParser.BooleanContext::class.java,0));
            eo.put(key, value);
        }
        return eo;
    }
    /**
     * Mutates and returns the given EonFun: its name comes from the function's token, and each
     * argument, visited in order, is appended to canshu.
     */
    fun fillFunction(fun2: EonFun, funcCtx: JavaEscapeParser.FuncContext): EonFun {
        fun2.name = funcCtx.getToken(18, 0).text;
        for (c in funcCtx.getRuleContexts(
            JavaEscapeParser.BooleanContext::class.java
        )) {
            fun2.canshu.put(visit(c));
        }
        return fun2;
    }
    /**
     * Converts each element in order; an empty list yields an empty EONArray.
     */
    override fun visitList(ctx: JavaEscapeParser.ListContext): EONArray {
        val arr = EONArray();
        val values = ctx.getRuleContexts(JavaEscapeParser.BooleanContext::class.java);
        for(v in values) {
            arr.put(visit(v))
        }
        return arr;
    }

    /**
     * Returns the first alternative present, in the order written: boolean, then the literal
     * tokens, then list, block, key entry, loop, function, dotted name and subscript. A null
     * context, or one matching nothing, gives null.
     */
    override fun visitValue(ctx: JavaEscapeParser.BooleanContext?): Any? {
        if (ctx == null) return null;
        return if (ctx.bool != null) {
            // The boolean is decided by text length: four characters give true, five give false,
            // and any other length is true only when the text is exactly 真.
            when (ctx.bool.text.length) {
                4 -> {
                    true;
                }
                5 -> {
                    false;
                }
                else -> {
                    ctx.bool.text == "真"
                }
            }
        } else if (ctx.getToken(14, 0) != null) {
            val str = ctx.getToken(14, 0).text;
            StringEscapeUtils.unescapeJava(str.substring(1, str.length - 1));
        }
        else if (ctx.getToken(13, 0) != null) {
            // Digits outside the Int range, such as 2147483648, make toInt throw
            // NumberFormatException.
            ctx.getToken(13, 0).text.toInt();
        }
        else if (ctx.getToken(12, 0) != null) {
            ctx.getToken(12, 0).text.toFloat();
        }
        else if(ctx.getToken(15, 0) != null) {
            val str = EONObj.unquote(ctx.getToken(15, 0).text, "'");
            EonE3(str)
        }
        else if(ctx.getToken(17, 0) != null) {
            val str = EONObj.unwrapDelimited(ctx.getToken(17, 0).text, "<js>", "</js>");
            EonJs(str)
        }
        else if(ctx.getToken(16, 0) != null) {
            val str = EONObj.unwrapDelimited(ctx.getToken(16, 0).text, "<e2>", "</e2>");
            EonE2(str)
        } else if(ctx.getRuleContext(JavaEscapeParser.ListContext::class.java, 0) != null) {
            visitList(ctx.getRuleContext(JavaEscapeParser.ListContext::class.java, 0))
        } else if(ctx.getRuleContext(JavaEscapeParser.BlockContext::class.java, 0) != null) {
            visitBlock(ctx.getRuleContext(JavaEscapeParser.BlockContext::class.java, 0))
        } else if(ctx.getRuleContext(JavaEscapeParser.JianContext::class.java, 0) != null) {
            visitJian(ctx.getRuleContext(JavaEscapeParser.JianContext::class.java, 0))
        }else if(ctx.getRuleContext(JavaEscapeParser.ForContext::class.java, 0) != null) {
            visitFor(ctx.getRuleContext(JavaEscapeParser.ForContext::class.java, 0))
        }else if(ctx.getRuleContext(JavaEscapeParser.FuncContext::class.java, 0) != null) {
            visitFunc(ctx.getRuleContext(JavaEscapeParser.FuncContext::class.java, 0))
        }else if(ctx.getRuleContext(JavaEscapeParser.DottedNameContext::class.java, 0) != null) {
            visitDottedName(ctx.getRuleContext(JavaEscapeParser.DottedNameContext::class.java, 0))
        }
        else if(ctx.getRuleContext(JavaEscapeParser.SubscriptContext::class.java, 0) != null) {
            visitSubscript(ctx.getRuleContext(JavaEscapeParser.SubscriptContext::class.java, 0))
        }
        else null
    }

    override fun visitFunc(ctx: JavaEscapeParser.FuncContext?): EonFun? {
        if(ctx == null) return null
        return fillFunction(EonFun(), ctx)
    }
}
