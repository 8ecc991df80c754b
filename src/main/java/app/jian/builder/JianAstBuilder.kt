/*
 * Turns source text into a syntax tree of Node2 objects by walking an ANTLR parse tree of the E3
 * grammar. parse builds the lexer, token stream and parser, then hands the program rule to
 * visitProgram. From there, visitStatBlock sends each line to parseLine, which picks a node type
 * from the first matching child of the line. Values, conditions, expressions and object references
 * go through visitValue, parseCondition, parseExpr and parseObject, which call each other
 * recursively. Binary operations and many other shapes come out as ListNode groups such as left,
 * right and operator.
 */
package app.jian.builder

import app.parse.E3ParserBaseVisitor
import app.parse.E3Lexer
import app.parse.E3Parser
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.exception.ReturnException
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianCodeParserException
import cn.obsavan.apps.utils.DiaUtils
import eon.value.BoolValue
import eon.value.NumberValue
import eon.value.StringValue
import jian.syntax.AssignNode
import jian.syntax.BlockNode
import jian.syntax.CodeNode
import jian.syntax.CommentStat
import jian.syntax.CondChain
import jian.syntax.EventNode
import jian.syntax.ExtendsNode
import jian.syntax.FuncLiteral
import jian.syntax.FunctionNode
import jian.syntax.IfChain
import jian.syntax.ImportNode
import jian.syntax.IndexNode
import jian.syntax.LayoutNode
import jian.syntax.ListNode
import jian.syntax.NameNode
import jian.syntax.NamedCall
import jian.syntax.Node2
import jian.syntax.ParamDef
import jian.syntax.PathNode
import jian.syntax.RangeLoop
import jian.syntax.ReturnNode
import jian.syntax.TextNode
import jian.syntax.TypeNode
import jian.syntax.UnknownCommandNode
import jian.syntax.VarDecl
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CharStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.apache.commons.lang.StringEscapeUtils

/**
 * Overrides return Node2 or value objects, and parseLine and visitValue re-dispatch through visit
 * for any child they do not recognise.
 */
class JianAstBuilder : E3ParserBaseVisitor<Any?>() {
    /**
     * A numeric literal is tried before an object reference; when neither child is present, the
     * exception message carries the raw context text.
     */
    override fun visitNumValue(ctx: E3Parser.NumValueContext): Node2 {
        if (ctx.getRuleContext(E3Parser.NumContext::class.java, 0) != null) {
            return visitNum(ctx.getRuleContext(E3Parser.NumContext::class.java, 0))
        }
        if (ctx.getRuleContext(E3Parser.GobjContext::class.java, 0) != null) {
            return parseObject(ctx.getRuleContext(E3Parser.GobjContext::class.java, 0))
        }
        throw JianCodeParserException("无效值 " + ctx.text)
    }

    override fun visitVarDecl(ctx: E3Parser.VarDeclContext): Node2 {
        // The initial value always goes through visitValue, so a NULL token here becomes the "空"
        // command node and not an empty value.
        val decl = VarDecl()
        decl.varName = ctx.KEY().text
        decl.initValue = visitValue(ctx.zhi())
        // The declared type is optional; without a datatype child, varType keeps whatever default
        // VarDecl gives it.
        if (ctx.getRuleContext(E3Parser.DatatypeContext::class.java, 0) != null) {
            decl.varType =
                parseDataType(ctx.getRuleContext(E3Parser.DatatypeContext::class.java, 0))
        }
        return decl
    }

    /**
     * Only the first ScriptBlock child is read. A null context throws from the non-null assertion
     * before any visiting happens.
     */
    override fun visitProgram(ctx: E3Parser.ProgramContext?): BlockNode {
        return visitStatBlock(ctx!!.getRuleContext(E3Parser.ScriptBlock::class.java, 0))
    }

    /**
     * Lines are added in source order, one node per LineContext. A block with no lines yields an
     * empty BlockNode.
     */
    override fun visitStatBlock(ctx: E3Parser.ScriptBlock?): BlockNode {
        return BlockNode().also { block ->
            ctx!!.getRuleContexts(E3Parser.LineContext::class.java).forEach { item ->
                block.lines.add(parseLine(item!!))
            }
        }
    }


    override fun visitValue(ctx: E3Parser.ValueContext?): Node2 {
        // This check runs before the E3/JS/E2 branches, so a value that has a NULL token always
        // becomes the "空" command.
        if (ctx!!.getToken(E3Parser.NULL, 0) != null) {
            return UnknownCommandNode("空")
        }
        // The embedded-code branches tag each CodeNode with its kind ("'", "js" or "e2"), and the
        // body is the token text with those delimiters passed to unwrapDelimited.
        if (ctx!!.E3() != null) {
            var str = ctx.E3().text
            str = EONObj.unwrapDelimited(str, "'", "'")
            return CodeNode("'", str)
        }
        if (ctx!!.JS() != null) {
            var str = ctx.JS().text
            str = EONObj.unwrapDelimited(str, "<js>", "</js>")
            return CodeNode("js", str)
        }
        if (ctx!!.E2() != null) {
            var str = ctx.E2().text
            str = EONObj.unwrapDelimited(str, "<e2>", "</e2>")
            return CodeNode("e2", str)
        }
        // An object reference is tried before an arithmetic expression, and that before a
        // condition, so a value matching more than one of these takes the earliest branch.
        if (ctx!!.getRuleContext(E3Parser.GobjContext::class.java, 0) != null) {
            return parseObject(ctx.getRuleContext(E3Parser.GobjContext::class.java, 0))
        }
        if (ctx!!.getRuleContext(E3Parser.ExprContext::class.java, 0) != null) {
            return parseExpr(ctx.getRuleContext(E3Parser.ExprContext::class.java, 0))
        }
        if (ctx!!.getRuleContext(E3Parser.CondContext::class.java, 0) != null) {
            return parseCondition(ctx.getRuleContext(E3Parser.CondContext::class.java, 0))
        }
        // The fallback visits the first child. A result that is not a Node2 becomes an
        // UnknownCommandNode holding that child's raw text, so this method never returns null.
        val result = visit(ctx!!.getChild(0))
        if (result is Node2) {
            return result
        }
        return UnknownCommandNode(ctx.children[0].text)
    }

    /**
     * The layout body is kept as unparsed text between the layout start and end tags.
     */
    override fun visitLayout(ctx: E3Parser.LayoutContext?): Any {
        var str = ctx!!.text
        str = EONObj.unwrapDelimited(str, "<布局>", "</布局>")
        return LayoutNode(str)
    }

    override fun visitText(ctx: E3Parser.TextContext?): Any {
        return BoolValue(ctx!!.text)
    }

    /**
     * Dropping the first and last characters removes the surrounding quotes, then unescapeJava
     * turns escape sequences into characters. For example, the token "a\tb" becomes a, a tab, then
     * b. The token must be at least two characters long.
     */
    override fun visitString(ctx: E3Parser.StringContext?): Any {
        var str = ctx!!.STRING().text
        str = str.substring(1, str.length - 1)
        str = StringEscapeUtils.unescapeJava(str)
        return StringValue(str)
    }

    override fun visitNum(ctx: E3Parser.NumContext?): NumberValue {
        return NumberValue(ctx!!.text.toString())
    }

    /**
     * Handles three cases. A simple parameter takes its name from the first KEY and a type only
     * when exactly two KEY tokens are present. A group parameter nests its children as subParams,
     * recursively. Any other subtype gives an empty ParamDef.
     */
    fun parseParam(key: E3Parser.NfunKeyContext): ParamDef {
        return if (key is E3Parser.NfunKeyDefaultContext) {
            ParamDef(key.KEY(0).text, "", "").also {
                if (key.getTokens(E3Parser.KEY).size == 2) {
                    it.paramType = TypeNode(key.KEY(1).text)
                }
            }
        } else if (key is E3Parser.NfunKeyGroupContext) {
            ParamDef().also { p ->
                p.paramName = (key.getToken(E3Parser.KEY, 0).text)
                key.getRuleContexts(E3Parser.NfunKeyContext::class.java).forEach { ctx ->
                    p.subParams.add(parseParam(ctx))
                }
            }
        } else {
            ParamDef()
        }

    }


    /**
     * Nested datatype children become typeArgs in source order, each parsed recursively. A type
     * with two inner types therefore gets a TypeNode with two entries in typeArgs.
     */
    override fun parseDataType(ctx: E3Parser.DatatypeContext?): TypeNode {
        return TypeNode().also {
            it.name = ctx!!.getToken(E3Parser.KEY, 0).text
            ctx.getRuleContexts(E3Parser.DatatypeContext::class.java).forEach { ctx2 ->
                it.typeArgs.add(parseDataType(ctx2))
            }
        }
    }

    /**
     * A call argument is either a plain value or an inline function literal. The value form wins
     * when both could match, and only the literal form reads parameters and a statement block.
     */
    override fun parseFuncCall(ctx: E3Parser.FunCallContext?): Node2 {
        if (ctx!!.zhi() != null) {
            return visitValue(ctx!!.zhi())
        }
        return FuncLiteral().also { func ->
            ctx.getRuleContexts(E3Parser.NfunKeyContext::class.java)?.forEach {
                func.pars.add(parseParam(it))
            }
            func.statement = visitStatBlock(ctx.getRuleContext(E3Parser.ScriptBlock::class.java, 0))
        }
    }

    override fun parseLine(ctx: E3Parser.LineContext?): Node2 {
        // The branches below are checked in a fixed order and the first match returns, so
        // reordering them changes which node a line produces. Block comments have their delimiters
        // passed to unwrapDelimited and the inner text trimmed.
        if (ctx!!.ASS() != null) {
            var str = ctx.ASS().text
            str = EONObj.unwrapDelimited(str, "/*", "*/").trim()
            return CommentStat(str)
        }
        if (ctx!!.E3() != null) {
            var str = ctx.E3().text
            str = EONObj.unwrapDelimited(str, "'", "'")
            return CodeNode("'", str)
        }
        if (ctx!!.JS() != null) {
            var str = ctx.JS().text
            str = EONObj.unwrapDelimited(str, "<js>", "</js>")
            return CodeNode("js", str)
        }
        if (ctx!!.E2() != null) {
            var str = ctx.E2().text
            str = EONObj.unwrapDelimited(str, "<e2>", "</e2>")
            return CodeNode("e2", str)
        }
        // Text inside ex tags is not parsed further; it is stored verbatim as an unknown command.
        if (ctx!!.EX() != null) {
            var str = ctx.EX().text
            str = EONObj.unwrapDelimited(str, "<ex>", "</ex>")
            return UnknownCommandNode(str)
        }
        if (ctx!!.getRuleContext(E3Parser.ReturnContext::class.java, 0) != null) {
            val returnCtx = ctx.getRuleContext(E3Parser.ReturnContext::class.java, 0)
            var valueCtx = returnCtx.zhi()
            if (valueCtx != null) {
                // The returned value is visited generically. If that yields something other than a
                // Node2, the line becomes a ReturnNode without a value, the same as a bare return.
                val value = visit(valueCtx)
                if (value is Node2) {
                    return ReturnNode(value)
                }
            }
            return ReturnNode()
        }
        // Break and continue are not given their own node types. The whole line text is carried as
        // an unknown command.
        if (ctx!!.getToken(E3Parser.BREAK, 0) != null || ctx!!.getToken(E3Parser.CONTINUE, 0) != null) {
            return UnknownCommandNode(ctx.text)
        }
        if (ctx!!.getRuleContext(E3Parser.VarDeclContext::class.java, 0) != null) {
            return visitVarDecl(ctx.getRuleContext(E3Parser.VarDeclContext::class.java, 0))
        }
        if (ctx!!.fuzhi() != null) {
            val assign = AssignNode()
            // The target name joins an optional prefix and the key with a dot. For example, prefix
            // a and key b give "a.b", while key b alone gives "b". The operator text is kept as
            // written, so compound operators are preserved.
            assign.name = if (ctx!!.fuzhi().prefix() != null) ctx!!.fuzhi().prefix().text + "." else ""
            assign.name = assign.name + ctx!!.fuzhi().KEY().text
            assign.value = visitValue(ctx!!.fuzhi().zhi())
            assign.assignOp = ctx!!.fuzhi().op.text
            return assign
        }
        if (ctx!!.nfun() != null) {
            val f = FunctionNode()
            val nfun = ctx!!.nfun()
            // Nfun1 sets only name and body. Nfun2 also reads an optional return type and the
            // parameter list. Any other subtype returns a FunctionNode with nothing set.
            if (nfun is E3Parser.Nfun1Context) {
                f.name = nfun.getToken(E3Parser.KEY, 0).text
                f.body = visitStatBlock(nfun.getRuleContext(E3Parser.ScriptBlock::class.java, 0))
            } else if (nfun is E3Parser.Nfun2Context) {
                f.name = nfun.getToken(E3Parser.KEY, 0).text
                if (nfun.getRuleContext(E3Parser.DatatypeContext::class.java, 0) != null) {
                    f.returnType =
                        parseDataType(nfun.getRuleContext(E3Parser.DatatypeContext::class.java, 0))
                }
                nfun.getRuleContexts(E3Parser.NfunKeyContext::class.java).forEach {
                    f.params.add(parseParam(it))
                }
                f.body = visitStatBlock(nfun.getRuleContext(E3Parser.ScriptBlock::class.java, 0))
            }
            return f
        }
        if (ctx!!.nevent() != null) {
            val event = EventNode()
            val nevent = ctx!!.nevent()
            if (nevent is E3Parser.Nevent1Context) {
                event.name = nevent.getToken(E3Parser.KEY, 0).text
                event.body =
                    visitStatBlock(nevent.getRuleContext(E3Parser.ScriptBlock::class.java, 0))
            } else if (nevent is E3Parser.Nevent2Context) {
                // The second event form builds its name the same way as assignment targets. With
                // prefix p and key k, the name is "p.k".
                event.name = ""
                if (nevent.prefix() != null) {
                    event.name = event.name + nevent.prefix().text + "."
                }
                event.name = event.name + nevent.getToken(E3Parser.KEY, 0).text
                nevent.getRuleContexts(E3Parser.NfunKeyContext::class.java).forEach {
                    event.pars.add(parseParam(it))
                }
                event.body = visitStatBlock(nevent.getRuleContext(E3Parser.ScriptBlock::class.java, 0))
            }
            return event
        }
        if (ctx!!.nif() != null) {
            val ir = IfChain()
            val nif = ctx!!.nif()
            // Conditions and bodies are collected into two separate lists, each in source order.
            // Nothing here checks that their sizes match. Both if forms are handled identically.
            if (nif is E3Parser.Nif1Context) {
                nif.ifx().forEach {
                    ir.conditions.add(parseCondition(it))
                }
                nif.getRuleContexts(E3Parser.ScriptBlock::class.java).forEach {
                    ir.bodies.add(visitStatBlock(it))
                }
            } else if (nif is E3Parser.Nif2Context) {
                nif.ifx().forEach {
                    ir.conditions.add(parseCondition(it))
                }
                nif.getRuleContexts(E3Parser.ScriptBlock::class.java).forEach {
                    ir.bodies.add(visitStatBlock(it))
                }
            }
            return ir
        }
        if (ctx!!.nwhen() != null) {
            // Unlike if chains, when-conditions are parsed as general values through visitValue,
            // not through parseCondition.
            val ir = CondChain()
            val nwhen = ctx!!.nwhen()
            if (nwhen != null) {
                nwhen.zhi().forEach {
                    ir.conditions.add(visitValue(it))
                }

                nwhen.stat().forEach {
                    ir.bodies.add(visitStatBlock((it)))
                }
            }
            return ir
        }
        // All three loop forms share RangeLoop, and left is filled differently in each. For a
        // range loop it is the start value; for for-each it is the iterated object; for while it
        // is the condition list.
        if (ctx!!.getRuleContext(E3Parser.LoopContext::class.java, 0) != null) {
            val loop = RangeLoop()
            val lctx = ctx!!.getRuleContext(E3Parser.LoopContext::class.java, 0)
            if (lctx is E3Parser.RangeLoopContext) {
                loop.left = visitNumValue(lctx.numvalue(0))
                loop.right = visitNumValue(lctx.numvalue(1))
                loop.separator = lctx.op.text
                // Without a step child, the loop variable defaults to "it".
                loop.loopVar = lctx.step()?.text ?: "it"
                loop.body = visitStatBlock(lctx.stat())
            } else if (lctx is E3Parser.ForEachContext) {
                loop.body = visitStatBlock(lctx.stat())
                // For-each and while loops leave right, separator and loopVar at RangeLoop's
                // defaults.
                loop.left = parseObject(lctx.getRuleContext(E3Parser.GobjContext::class.java, 0))
            } else if (lctx is E3Parser.WhileContext) {
                loop.body =
                    visitStatBlock(lctx.getRuleContext(E3Parser.ScriptBlock::class.java, 0))
                loop.left = parseCondition(lctx.getRuleContext(E3Parser.CondContext::class.java, 0))
            }
            return loop
        }

        if (ctx!!.getRuleContext(E3Parser.GobjContext::class.java, 0) != null) {
            return parseObject(ctx.getRuleContext(E3Parser.GobjContext::class.java, 0))
        }
        if (ctx!!.getRuleContext(E3Parser.SuanbContext::class.java, 0) != null) {
            val sctx = ctx!!.getRuleContext(E3Parser.SuanbContext::class.java, 0)
            // Comparison and logical forms build the same three-part ListNode of left, right and
            // operator text. Any other subtype raises a parser exception with the offending text.
            if (sctx is E3Parser.SuanbCmpContext) {
                return ListNode(
                    parseExpr(sctx.suan(0)),
                    parseExpr(sctx.suan(1)),
                    sctx.op.text
                )
            } else if (sctx is E3Parser.SuanbLogicContext) {
                return ListNode(
                    parseExpr(sctx.suan(0)),
                    parseExpr(sctx.suan(1)),
                    sctx.op.text
                )
            } else {
                throw JianCodeParserException("非法值" + sctx!!.text)
            }
        }
        // Extends and import lines keep the path name as raw text, with no splitting into
        // segments.
        if (ctx!!.getRuleContext(E3Parser.NinContext::class.java, 0) != null) {
            return ExtendsNode(
                ctx.getRuleContext(E3Parser.NinContext::class.java, 0)
                    .getRuleContext(E3Parser.NpathnameContext::class.java, 0).text
            )
        }
        if (ctx!!.getRuleContext(E3Parser.NimContext::class.java, 0) != null) {
            return ImportNode(
                ctx.getRuleContext(E3Parser.NimContext::class.java, 0)
                    .getRuleContext(E3Parser.NpathnameContext::class.java, 0).text
            )
        }
        // As in visitValue, an unmatched line falls back to visiting its first child, and a
        // non-Node2 result becomes an UnknownCommandNode of that child's text.
        val result = visit(ctx!!.getChild(0))
        if (result is Node2) {
            return result
        }
        return UnknownCommandNode(ctx.children[0].text)
    }
    /**
     * Builds prefix or infix lists. A negation gives the text "!" followed by its operand. Binary
     * and PDB forms give left, operator text and right. Parentheses are dropped by returning the
     * inner condition directly. An unmatched subtype returns an empty ListNode.
     */
    fun parseCondition(ctx: E3Parser.CondContext): ListNode {
        val list = ListNode()
        if (ctx is E3Parser.NotCondContext) {
            list.items.add(TextNode("!"))
            list.items.add(parseCondition(ctx.getRuleContext(E3Parser.CondContext::class.java, 0)))
            return list
        } else if (ctx is E3Parser.BinCondContext) {
            list.items.add(parseCondition(ctx.ifx(0)))
            list.items.add(TextNode(ctx.type.text))
            list.items.add(parseCondition(ctx.ifx(1)))
        } else if (ctx is E3Parser.PdbCondContext) {
            list.items.add(parseCondition(ctx.ifx(0)))
            list.items.add(TextNode(ctx.getToken(E3Parser.PDB, 0).text))
            list.items.add(parseCondition(ctx.ifx(1)))
        } else if (ctx is E3Parser.ParenCondContext) {
            return parseCondition(ctx.getRuleContext(E3Parser.CondContext::class.java, 0))
        } else if (ctx is E3Parser.ValueExprContext) {
            // An expression that already parsed into a ListNode is returned as is. Anything else,
            // such as a number, is wrapped as the single item of a new list, so callers always
            // receive a ListNode.
            val result = parseExpr(ctx.getRuleContext(E3Parser.ExprContext::class.java, 0))
            if (result is ListNode) {
                return result
            } else {
                list.items.add(result)
            }
        }
        return list
    }

    /**
     * Addition and multiplication both produce ListNode(left, right, operator), so nested
     * operations form a tree of three-part lists. Parentheses only affect the shape of that tree
     * and leave no node of their own.
     */
    fun parseExpr(ctx: E3Parser.ExprContext): Node2 {
        if (ctx is E3Parser.AddExprContext) {
            return ListNode(
                parseExpr(ctx.suan(0)),
                parseExpr(ctx.suan(1)),
                ctx.op.text
            )
        } else if (ctx is E3Parser.MulExprContext) {
            return ListNode(
                parseExpr(ctx.suan(0)),
                parseExpr(ctx.suan(1)),
                ctx.op.text
            )
        } else if (ctx is E3Parser.ParenExprContext) {
            return parseExpr(ctx.getRuleContext(E3Parser.ExprContext::class.java, 0))
        } else if (ctx is E3Parser.AtomExprContext) {
            if (ctx.suan_par().getRuleContext(E3Parser.GobjContext::class.java, 0) != null) {
                return parseObject(ctx.suan_par().getRuleContext(E3Parser.GobjContext::class.java, 0))
            }
            if (ctx.suan_par().getRuleContext(E3Parser.NumContext::class.java, 0) != null) {
                return visitNum(ctx.suan_par().getRuleContext(E3Parser.NumContext::class.java, 0))
            }
            // The generic visit result is cast to Node2. A child whose visitor returns another
            // type makes this cast throw.
            return visit(ctx.getChild(0)) as Node2
        }
        // Reached only by ExprContext subtypes not handled above.
        throw JianCodeParserException("非法值")
    }

    fun parseObject(ctx: E3Parser.GobjContext): Node2 {
        if (ctx is E3Parser.IndexGobjContext) {
            val item = IndexNode()
            // Indexing stores the indexed object as key and the index expression as par, so a
            // chain of indexes nests IndexNodes through key.
            item.key = parseObject(ctx.gobj())
            item.par = parseExpr(ctx.suan())
            return item
        }

        if (ctx is E3Parser.PathGobjContext) {
            val path = PathNode()
            // Child paths are flattened. If the first child parses to a PathNode with parts [x, y]
            // and the second to a name z, the result has parts [x, y, z] and not a nested path.
            ctx.getRuleContexts(E3Parser.GobjContext::class.java).forEach {
                val value = parseObject(it)
                if (value is PathNode) {
                    path.parts.addAll(value.parts)
                    return@forEach
                }

                path.parts.add(value)
            }
            return path
        }
        if (ctx is E3Parser.GobjCallContext) {
            val jian = ctx.gobjJian()
            if (jian.KEY() != null) {
                return NameNode(jian.KEY().text)
            }
            val gfun = jian.gfun()
            if (gfun != null) {
                val f = NamedCall()
                // The first KEY is the call name and each funCall child becomes an argument. A
                // trailing statement block is appended as one more FuncLiteral argument. KEY
                // tokens after the first become that literal's parameter names, so tokens f, x, y
                // give a call named f whose block takes x and y. Without a block, the extra keys
                // are not used.
                if (gfun is E3Parser.GfunBodyContext) {
                    f.name = gfun.KEY(0).text
                    gfun.getRuleContexts(E3Parser.FunCallContext::class.java).forEach {
                        f.params.add(parseFuncCall(it))
                    }
                    if (gfun.stat() != null || gfun.KEY()
                            .size > 1
                    ) {
                        if (gfun.stat() != null) {
                            val lit = FuncLiteral().also {
                                it.statement = visitStatBlock(gfun.stat())
                                if (gfun.KEY().size > 1) {
                                    (1..<gfun.KEY().size).forEach { index ->
                                        it.pars.add(ParamDef(gfun.KEY(index).text,"",""))
                                    }
                                }
                            }
                            f.params.add(lit)
                        }
                    }
                } else if (gfun is E3Parser.GfunCallContext) {
                    f.name = gfun.getToken(E3Parser.KEY, 0).text
                    gfun.getRuleContexts(E3Parser.FunCallContext::class.java)
                        .forEach { d -> f.params.add(parseFuncCall(d)) }
                }
                return f
            }

            // Any other call shape falls back to a generic visit, and a non-Node2 result becomes
            // an empty ListNode.
            val result = visit(jian!!.getChild(0))
            return if (result is Node2) result else ListNode()
        }


        // Type annotations keep their position. A left form gives [object, type text], and a right
        // form gives [type text, object].
        if (ctx is E3Parser.GobjTypeLeftContext) {
            val list = ListNode()
            list.items.add(parseObject(ctx.gobj()))
            list.items.add(TextNode(ctx.type.text))
            return list
        }
        if (ctx is E3Parser.GobjTypeRightContext) {
            val list = ListNode()
            list.items.add(TextNode(ctx.type.text))
            list.items.add(parseObject(ctx.gobj()))
            return list
        }

        // An unmatched object subtype yields an empty ListNode, not an error.
        return ListNode()
    }

    /**
     * 错误监听器
     */
    class SyntaxErrorReporter(private val source: String) : ConsoleErrorListener() {
        /**
         * The position is logged, the full source is logged under "errcode", and then an exception
         * is thrown. The first syntax error therefore stops parsing inside the parser call.
         */
        override fun syntaxError(
            recognizer: Recognizer<*, *>?, offendingSymbol: Any?,
            line: Int, charPositionInLine: Int,
            msg: String, e: RecognitionException?
        ) {
            App.log(-5,"$line:$charPositionInLine $msg")
            App.log("errcode",source)
            throw E3Exception(-5,"$line:$charPositionInLine $msg")

        }
    }

    /**
     * The reporter is added only to the parser and not to the lexer, so lexer errors stay with
     * ANTLR's default console listener. The parser also keeps its default console listener,
     * because addErrorListener appends rather than replaces.
     */
    fun parse(code: String):BlockNode?{
        // 配置错误监听器（出错时抛出异常）
        val errors = SyntaxErrorReporter(source = code)
        // 创建输入流和Lexer（词法分析器）
        val input: CharStream? = ANTLRInputStream(code)
        val lexer: E3Lexer = E3Lexer(input)
        val tokens = CommonTokenStream(lexer)
        val parser: E3Parser = E3Parser(tokens)
        parser.addErrorListener(errors)
        // Only ReturnException is caught here; it is shown in a dialog and the method returns
        // null. Other exceptions, including those raised by the error reporter, propagate to the
        // caller.
        try {
            return visitProgram(parser.program())
        } catch (e: ReturnException) {
            DiaUtils.showText("error\n\n${e}")
            return null
        }
    }

}
