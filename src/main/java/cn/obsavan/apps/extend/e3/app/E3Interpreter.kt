/*
 * Runs E3 script text against one shared TaskData, which holds the variables, functions, events
 * and imports. runCode parses the text and hands the program's statements to runContext, and
 * parseLine then handles each line by its kind. Expressions are evaluated through value, expr,
 * cond and gobj. Names are resolved by lookup, and calls go through call, either to data.invoke or
 * to the object the call is made on. 返回, break and continue travel as exceptions that runContext
 * and the loop bodies catch, so a caller must go through runContext or runCode rather than run.
 */
package cn.obsavan.apps.extend.e3.app

import android.view.View
import android.view.ViewGroup
import app.parse.E3Lexer
import app.parse.E3Parser
import app.parse.E3ParserBaseVisitor
import cn.obsavan.apps.extend.e3.app.appclass.NativeFunction
import cn.obsavan.apps.extend.e3.app.exception.BreakException
import cn.obsavan.apps.extend.e3.app.exception.ContinueException
import cn.obsavan.apps.extend.e3.app.exception.ReturnException
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import com.blankj.utilcode.util.ActivityUtils
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CharStreams
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.apache.commons.lang.StringEscapeUtils

/**
 * Runs E3 code: a visitor over the E3 parse tree that keeps its variables, functions and events in
 * a TaskData. Calls that the script doesn't define go to the built-ins (EParserUtils.dispatch).
 */
open class E3Interpreter(val data: TaskData, val isChild: Boolean = false, val mode: Int? = null) :
    E3ParserBaseVisitor<Any?>() {

    /** Set by the layout designer: the layout is built for editing, each view recording its attributes. */
    var dataMode = false

    /**
     * The JVM name scopeData keeps this getter from clashing with getScope below; both return the
     * same data.
     */
    @get:JvmName("scopeData")
    val scope: TaskData get() = data

    fun getScope(): TaskData = data

    /**
     * Subclasses override this to build their own type; mode is not passed on, so the new
     * interpreter has mode null.
     */
    open fun newInterpreter(data: TaskData, isChild: Boolean): E3Interpreter = E3Interpreter(data, isChild)

    /** Parses and runs the code; a syntax or run error goes to the task's listener and gives null. */
    fun runCode(code: String): Any? {
        // Only E3Exception is caught here; any other exception thrown while running leaves
        // runCode.
        try {
            val parser = E3Parser(CommonTokenStream(E3Lexer(CharStreams.fromString(code))))
            // With the default listeners removed, syntax errors are no longer printed to the
            // console; the listener below throws instead, so parsing stops at the first error with
            // code -5 and a "line:pos message" text.
            parser.removeErrorListeners()
            parser.addErrorListener(object : BaseErrorListener() {
                override fun syntaxError(r: Recognizer<*, *>?, o: Any?, line: Int, pos: Int, msg: String, e: RecognitionException?) {
                    throw E3Exception(-5, "$line:$pos $msg")
                }
            })
            return runContext(parser.program().stat())
        } catch (e: E3Exception) {
            // runContext never returns null, so a null from runCode always means an error was
            // reported.
            data.getListener().onError(e)
            return null
        }
    }

    fun eval(code: String): Any? = runCode(code)

    /** Runs the code and gives the view it leaves in 界面, or null when the code failed before setting it. */
    fun loadView(code: String): E3V? {
        // The variable is read even when the run failed, so a 界面 set before the error is still
        // returned.
        runCode(code)
        return data.vars["界面"] as E3V?
    }

    /** Runs a block; 返回 ends it with its value. Nothing returned gives Unit. */
    fun runContext(ctx: E3Parser.ScriptBlock): Any {
        return try {
            run(ctx) ?: Unit
        } catch (e: BreakException) {
            Unit
        } catch (e: ContinueException) {
            Unit
        } catch (e: ReturnException) {
            e.any
        }
    }

    private fun run(ctx: E3Parser.ScriptBlock): Any? {
        // The value of the last line is the result, and an empty block gives null.
        var last: Any? = null
        for (line in ctx.line()) last = parseLine(line)
        return last
    }

    override fun parseLine(ctx: E3Parser.LineContext): Any? {
        when {
            ctx.ASS() != null -> return null
            // The inner text (one character trimmed from each end) runs as nested code in this
            // same interpreter and scope.
            ctx.E3() != null -> return runCode(unwrap(ctx.E3().text, 1, 1))
            ctx.JS() != null -> return runJs(unwrap(ctx.JS().text, 4, 5))
            // The inner text is returned as a string and is not run.
            ctx.E2() != null -> return unwrap(ctx.E2().text, 4, 5)
            ctx.EX() != null -> return EONObj(unwrap(ctx.EX().text, 4, 5))
            // A 返回 with no value carries Unit.
            ctx.nreturn() != null -> throw ReturnException(ctx.nreturn().zhi()?.let { value(it) } ?: Unit)
            ctx.BREAK() != null -> throw BreakException(Unit)
            ctx.CONTINUE() != null -> throw ContinueException(Unit)
            ctx.varDecl() != null -> {
                // A null value is not stored, so the name keeps whatever value it had before.
                val v = value(ctx.varDecl().zhi())
                if (v != null) data.putVar(ctx.varDecl().KEY().text, v)
                return v
            }
            ctx.fuzhi() != null -> return assign(ctx.fuzhi())
            ctx.nfun() != null -> {
                val f = ctx.nfun()
                // Functions are appended, never replaced; because lookup takes the first match by
                // name, a later definition with the same name does not take effect.
                data.functions.add(function(f.getToken(E3Parser.KEY, 0).text, f.getRuleContexts(E3Parser.NfunKeyContext::class.java), f.getRuleContext(E3Parser.ScriptBlock::class.java, 0)))
                return null
            }
            ctx.nevent() != null -> {
                val ev = ctx.nevent()
                val fn = function(ev.getToken(E3Parser.KEY, 0).text, ev.getRuleContexts(E3Parser.NfunKeyContext::class.java), ev.getRuleContext(E3Parser.ScriptBlock::class.java, 0))
                val target = (ev as? E3Parser.Nevent2Context)?.prefix()?.let { obj(it.KEY().map { k -> k.text }) }
                // An event with a prefix is attached to the target view when the target is an E3V;
                // in any other case it is registered on the task.
                if (target is E3V) target.addEventListener(data, fn) else data.register(fn)
                return null
            }
            ctx.nif() != null -> {
                val nif = ctx.nif()
                val blocks = nif.getRuleContexts(E3Parser.ScriptBlock::class.java)
                val conds = nif.getRuleContexts(E3Parser.CondContext::class.java)
                // Conditions pair with blocks by index, and the first true one runs; two
                // conditions with three blocks means the third block is the else branch.
                conds.forEachIndexed { i, c -> if (truth(cond(c))) return run(blocks[i]) }
                return if (blocks.size > conds.size) run(blocks.last()) else null
            }
            ctx.nwhen() != null -> {
                val w = ctx.nwhen()
                val subject = value(w.zhi(0))
                // zhi(0) is the subject, and case i is matched against stat(i - 1); a subject with
                // two cases has three zhi and two stat, or three stat when there is an else.
                for (i in 1 until w.zhi().size) {
                    if (equal(subject, value(w.zhi(i)))) return run(w.stat(i - 1))
                }
                return if (w.stat().size >= w.zhi().size) run(w.stat().last()) else null
            }
            ctx.loop() != null -> loop(ctx.loop())
            ctx.nin() != null -> {
                // The module's vars and events overwrite same-named entries here, while its
                // functions are appended after the existing ones.
                val module = data.loadImport(path(ctx.nin().npathname())) as TaskData
                data.vars.putAll(module.vars)
                data.functions.addAll(module.functions)
                data.events.putAll(module.events)
            }
            ctx.nim() != null -> {
                val nim = ctx.nim()
                val p = path(nim.npathname())
                // Without an alias, the key is the file name cut at its first dot: "lib/a.b.e3"
                // gives "a".
                data.imports[nim.KEY()?.text ?: p.substringAfterLast('/').substringBefore('.')] = p
            }
            ctx.gobj() != null -> return gobj(ctx.gobj())
            ctx.suanb() != null -> {
                val s = ctx.suanb()
                if (s is E3Parser.SuanbCmpContext) return compare(expr(s.suan(0)), s.op.text, expr(s.suan(1)))
                val l = s as E3Parser.SuanbLogicContext
                return logic(expr(l.suan(0)), l.op.text) { expr(l.suan(1)) }
            }
            // A line that is only an expression, as module values are ('前缀 + 源'), gives its value.
            ctx.suan() != null -> return expr(ctx.suan())
        }
        return null
    }

    /**
     * body returns false on break to stop the loop; continue is swallowed so the next pass runs,
     * and 返回 passes through and leaves the loop.
     */
    private fun loop(ctx: E3Parser.LoopContext) {
        fun body(block: E3Parser.ScriptBlock): Boolean {
            try {
                run(block)
            } catch (e: BreakException) {
                return false
            } catch (e: ContinueException) {
            }
            return true
        }
        when (ctx) {
            is E3Parser.RangeLoopContext -> {
                // The bounds are cut to Int, so 2.9 becomes 2.
                val from = toNumber(numValue(ctx.numvalue(0))).toInt()
                val to = toNumber(numValue(ctx.numvalue(1))).toInt()
                val name = ctx.step()?.text ?: "it"
                // ".." includes the upper bound: 1..3 visits 1, 2 and 3, while the other operator
                // visits 1 and 2. If end is below from, the body never runs.
                val end = if (ctx.op.text == "..") to else to - 1
                for (i in from..end) {
                    data.putVar(name, i)
                    if (!body(ctx.stat())) break
                }
            }
            is E3Parser.ForEachContext -> {
                val names = ctx.step()?.KEY()?.map { it.text } ?: listOf("it")
                // The items are copied out before the loop starts, so changes made to the
                // collection inside the loop do not change the passes. A string yields
                // one-character strings, and a null map key becomes "".
                val items: List<Pair<Any, Any?>> = when (val c = gobj(ctx.gobj())) {
                    is EONArray -> (0 until c.size()).map { it to c.get(it) }
                    is EONObj -> c.datas.map { it.key to it.value }
                    is Map<*, *> -> c.map { (it.key ?: "") to it.value }
                    is Iterable<*> -> c.mapIndexed { i, v -> i to v }
                    is String -> c.mapIndexed { i, v -> i to v.toString() }
                    else -> throw E3Exception(-1, "无法循环 $c")
                }
                for ((k, v) in items) {
                    // With two names, the first receives the index or key and the last receives
                    // the value; a null value leaves the variable unchanged.
                    if (names.size > 1) data.putVar(names[0], k)
                    v?.let { data.putVar(names.last(), it) }
                    if (!body(ctx.stat())) break
                }
            }
            is E3Parser.WhileContext -> {
                while (truth(cond(ctx.ifx()))) {
                    if (!body(ctx.stat())) break
                }
            }
        }
    }

    private fun function(name: String, keys: List<E3Parser.NfunKeyContext>, body: E3Parser.ScriptBlock?) =
        E3Function().also { f ->
            f.name = name
            keys.forEach { f.params.add(it.getToken(E3Parser.KEY, 0).text) }
            f.node = body
        }

    private fun assign(ctx: E3Parser.FuzhiContext): Any? {
        val key = ctx.KEY().text
        val owner = ctx.prefix()?.let { obj(it.KEY().map { k -> k.text }) }
        var v = value(ctx.zhi())
        // Only the first character of the operator is used, with ÷ turned into /. For example,
        // with old = "a" and v = 1, "+=" gives "a1"; with old = 2 and v = 3, "*=" gives 6 through
        // calc. A missing old name throws code -2 in lookup.
        if (ctx.op.text != "=") {
            val old = if (owner != null) member(owner, key) else lookup(key)
            val op = ctx.op.text.substring(0, 1).replace("÷", "/")
            v = if (op == "+" && (old is String || v is String)) "$old$v" else EParserUtils.calc(toNumber(old), op, toNumber(v))
        }
        when {
            // A null result stores nothing but is still returned.
            v == null -> {}
            owner is E3V -> owner.setPar(key, v)
            owner is EONObj -> owner.put(key, v)
            owner is TaskData -> owner.putVar(key, v)
            owner != null -> throw E3Exception(-1, "无法赋值 ${ctx.text}")
            // data.put is tried first, and only when it reports false does the value go in through
            // putVar.
            !data.put(key, v) -> data.putVar(key, v)
        }
        return v
    }

    private fun value(ctx: E3Parser.ValueContext): Any? = when {
        ctx.NULL() != null -> null
        ctx.E3() != null -> unwrap(ctx.E3().text, 1, 1)
        ctx.JS() != null -> runJs(unwrap(ctx.JS().text, 4, 5))
        ctx.E2() != null -> unwrap(ctx.E2().text, 4, 5)
        ctx.gobj() != null -> gobj(ctx.gobj())
        ctx.suan() != null -> expr(ctx.suan())
        ctx.ifx() != null -> cond(ctx.ifx())
        ctx.layout() != null -> buildLayout(ctx.layout())
        ctx.array() != null -> EONArray().also { a -> ctx.array().zhi().forEach { a.put(value(it)) } }
        ctx.string() != null -> string(ctx.string())
        ctx.num() != null -> num(ctx.num())
        else -> ctx.text() != null && ctx.text().TRUE() != null
    }

    /**
     * One quote is trimmed from each end, and Java escapes such as \n are then decoded.
     */
    private fun string(ctx: E3Parser.StringContext) = StringEscapeUtils.unescapeJava(unwrap(ctx.text, 1, 1))

    /**
     * "12" gives Int 12, "3000000000" stays a Long, and any literal with a dot becomes a Double.
     */
    private fun num(ctx: E3Parser.NumContext): Number =
        if (ctx.text.contains('.')) ctx.text.toDouble() else ctx.text.toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }

    private fun numValue(ctx: E3Parser.NumValueContext): Any? = ctx.num()?.let { num(it) } ?: gobj(ctx.gobj())

    private fun expr(ctx: E3Parser.ExprContext): Any? = when (ctx) {
        is E3Parser.ParenExprContext -> expr(ctx.suan())
        is E3Parser.AtomExprContext -> ctx.suan_par().let { p ->
            when {
                p.gobj() != null -> gobj(p.gobj())
                p.num() != null -> num(p.num())
                p.string() != null -> string(p.string())
                p.text() != null -> p.text().TRUE() != null
                p.E3() != null -> unwrap(p.E3().text, 1, 1)
                else -> null
            }
        }
        is E3Parser.AddExprContext -> {
            val a = expr(ctx.suan(0))
            val b = expr(ctx.suan(1))
            // "+" joins as text unless both sides are numbers, with null shown as 空: 1 + "2" gives
            // "12", and "a" + null gives "a空".
            if (ctx.op.text == "+" && (a !is Number || b !is Number)) "${a ?: "空"}${b ?: "空"}"
            else EParserUtils.calc(toNumber(a), ctx.op.text, toNumber(b))
        }
        is E3Parser.MulExprContext -> EParserUtils.calc(toNumber(expr(ctx.suan(0))), ctx.op.text.replace("÷", "/"), toNumber(expr(ctx.suan(1))))
        else -> null
    }

    private fun cond(ctx: E3Parser.CondContext): Any? = when (ctx) {
        is E3Parser.NotCondContext -> !truth(cond(ctx.ifx()))
        is E3Parser.ParenCondContext -> cond(ctx.ifx())
        is E3Parser.ValueExprContext -> expr(ctx.suan())
        is E3Parser.PdbCondContext -> compare(cond(ctx.ifx(0)), ctx.PDB().text, cond(ctx.ifx(1)))
        is E3Parser.BinCondContext -> when (ctx.type.text) {
            ">", "<" -> compare(cond(ctx.ifx(0)), ctx.type.text, cond(ctx.ifx(1)))
            else -> logic(cond(ctx.ifx(0)), ctx.type.text) { cond(ctx.ifx(1)) }
        }
        else -> null
    }

    /**
     * The right side is a lambda, so it is evaluated only when needed. "&&" and "且" mean and; any
     * other operator means or.
     */
    private fun logic(a: Any?, op: String, b: () -> Any?): Boolean =
        if (op == "&&" || op == "且") truth(a) && truth(b()) else truth(a) || truth(b())

    private fun compare(a: Any?, op: String, b: Any?): Boolean {
        if (op == "==") return equal(a, b)
        if (op == "!=") return !equal(a, b)
        // Numbers compare by their double value; everything else compares as text, so "10" < "9"
        // is true, and null compares as "null". An operator other than > < >= falls through to <=.
        val c = if (a is Number && b is Number) a.toDouble().compareTo(b.toDouble()) else a.toString().compareTo(b.toString())
        return when (op) {
            ">" -> c > 0
            "<" -> c < 0
            ">=" -> c >= 0
            else -> c <= 0
        }
    }

    /**
     * 1 equals 1.0, and 1 equals "1" through the text match; null equals only null.
     */
    private fun equal(a: Any?, b: Any?): Boolean =
        if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b || (a != null && b != null && a.toString() == b.toString())

    /**
     * Unit, 0, 0.0 and "" are false, and any other object is true.
     */
    private fun truth(v: Any?): Boolean = when (v) {
        null, Unit -> false
        is Boolean -> v
        is Number -> v.toDouble() != 0.0
        is String -> v.isNotEmpty()
        else -> true
    }

    /**
     * Booleans become 1 or 0. Text tries Int first and then Double: "7" gives 7, "7.5" gives 7.5,
     * "3000000000" gives a Double, and null or "abc" throws code -1.
     */
    private fun toNumber(v: Any?): Number = when (v) {
        is Number -> v
        is Boolean -> if (v) 1 else 0
        else -> v?.toString()?.let { it.toIntOrNull() ?: it.toDoubleOrNull() } ?: throw E3Exception(-1, "不是数值 $v")
    }

    private fun gobj(ctx: E3Parser.GobjContext): Any? = when (ctx) {
        is E3Parser.GobjCallContext -> ctx.gobjJian().let { j -> if (j.KEY() != null) lookup(j.KEY().text) else call(null, j.gfun()) }
        is E3Parser.PathGobjContext -> {
            val parts = ctx.gobj()
            var v = gobj(parts[0])
            for (i in 1 until parts.size) {
                val p = parts[i] as? E3Parser.GobjCallContext ?: throw E3Exception(-1, "无法解析 ${parts[i].text}")
                // Each further part is applied to the value so far: a plain name reads a member
                // and a call runs on it, so a.b.c() reads b from a and then calls c on it.
                v = if (p.gobjJian().KEY() != null) member(v, p.gobjJian().KEY().text) else call(v, p.gobjJian().gfun())
            }
            v
        }
        is E3Parser.IndexGobjContext -> {
            val i = expr(ctx.suan())
            // EONObj is indexed by the index's text while a Map uses the raw key; indexing a
            // string gives a one-character string.
            when (val c = gobj(ctx.gobj())) {
                is EONArray -> c.get(toNumber(i).toInt())
                is EONObj -> c[i.toString()]
                is List<*> -> c[toNumber(i).toInt()]
                is Map<*, *> -> c[i]
                is String -> c[toNumber(i).toInt()].toString()
                else -> throw E3Exception(-1, "无法取成员 ${ctx.text}")
            }
        }
        is E3Parser.GobjTypeLeftContext -> step(ctx.gobj(), ctx.type.text, false)
        is E3Parser.GobjTypeRightContext -> step(ctx.gobj(), ctx.type.text, true)
        else -> null
    }

    /** ++ and -- on a variable; the prefix form gives the new value, the suffix form the old one. */
    private fun step(ctx: E3Parser.GobjContext, op: String, prefix: Boolean): Any? {
        // The whole text of the target is used as the variable name. "++" becomes "+" and "--"
        // becomes "-": with a = 5, prefix true returns 6 and false returns 5, and a is 6 either
        // way.
        val key = ctx.text
        val old = lookup(key)
        val new = EParserUtils.calc(toNumber(old), op.substring(1), 1)
        if (!data.put(key, new)) data.putVar(key, new)
        return if (prefix) new else old
    }

    private fun obj(path: List<String>): Any? {
        var v = lookup(path[0])
        for (i in 1 until path.size) v = member(v, path[i])
        return v
    }

    private fun lookup(name: String): Any? {
        val vars = data.collectVars()
        // Variables come first, so a variable named M hides ERunManager.mFun, and task extras are
        // only consulted when the scope id is not -1. Functions are searched last, and a name that
        // is never found throws code -2.
        if (vars.containsKey(name)) return vars[name]
        if (name == "M") return ERunManager.mFun
        if (data.getScopeId() != -1) data.getTaskDataItem().extras[name]?.let { return it }
        return data.collectFunctions().find { it.name == name } ?: throw E3Exception(-2, "未定义 $name")
    }

    /**
     * A null owner falls to the else branch and throws as well.
     */
    private fun member(owner: Any?, name: String): Any? = when (owner) {
        is E3V -> owner.getPar(name)
        is EONObj -> owner[name]
        is EONArray -> owner.gPar(name)
        is TaskData -> owner.collectVars()[name]
        is Map<*, *> -> owner[name]
        else -> throw E3Exception(-1, "无法取属性 $name")
    }

    private fun call(owner: Any?, ctx: E3Parser.GfunContext): Any? {
        val fn = E3Call(ctx.getToken(E3Parser.KEY, 0).text)
        // A null argument is stored as Unit, so args never holds null.
        ctx.getRuleContexts(E3Parser.FunCallContext::class.java).forEach { fn.args.add(argument(it) ?: Unit) }
        if (ctx is E3Parser.GfunBodyContext) {
            fn.args.add(E3Function().also { f ->
                ctx.KEY().drop(1).forEach { f.params.add(it.text) }
                f.node = ctx.stat()
            })
        }
        return when (owner) {
            null -> invoke3(fn)
            is E3V -> owner.gFun(data, fn)
            is EONArray -> owner.runFun(fn)
            is TaskData -> owner.invoke(fn)
            is NativeFunction -> owner.run(data, fn)
            else -> data.invoke(E3Call(fn.name).also { it.args.add(owner); it.args.addAll(fn.args) })
        }
    }

    /** A call by name: the script's functions, views and the built-ins. */
    open fun invoke3(fn: E3Call): Any = data.invoke(fn) ?: Unit

    private fun argument(ctx: E3Parser.FunCallContext): Any? =
        if (ctx.zhi() != null) value(ctx.zhi()) else function("", ctx.nfunKey(), ctx.stat())

    private fun path(ctx: E3Parser.NpathnameContext) = ctx.STRING()?.let { unwrap(ctx.text, 1, 1) } ?: ctx.text

    /**
     * The input must be at least head + tail characters long, or substring throws.
     */
    private fun unwrap(s: String, head: Int, tail: Int) = s.substring(head, s.length - tail)

    private fun runJs(code: String): Any? {
        val cx = org.mozilla.javascript.Context.enter()
        try {
            // Level -1 makes Rhino interpret the script rather than compile it to bytecode. A
            // fresh standard scope is made on each call, so JS globals do not carry over between
            // blocks, and exit is always paired with enter on this thread.
            cx.optimizationLevel = -1
            val r = cx.evaluateString(cx.initStandardObjects(), code, "e3", 1, null)
            return org.mozilla.javascript.Context.jsToJava(r, Any::class.java)
        } finally {
            org.mozilla.javascript.Context.exit()
        }
    }

    override fun visitLayout(ctx: E3Parser.LayoutContext): Any? = buildLayout(ctx)

    /** Builds the views of a 布局 block; each rule's '>' count nests it under the view before. */
    open fun buildLayout(ctx: E3Parser.LayoutContext): Any? {
        val stack = ArrayList<E3V>()
        var root: E3V? = null
        for (rule in ctx.layoutrule()) {
            val v = visitLayout(rule) as E3V
            val depth = rule.getTokens(E3Parser.GT).size
            while (stack.size > depth) stack.removeAt(stack.size - 1)
            // For rules A, B(>), C(>>), D(>): B and D go into A and C goes into B. A later rule
            // with no '>' becomes no child of anything, and each parent must be a ViewGroup.
            if (stack.isEmpty()) root = root ?: v else (stack.last().v() as ViewGroup).addView(v.v())
            stack.add(v)
        }
        return root
    }

    override fun visitLayout(ctx: E3Parser.LayoutItemContext): Any? {
        val type = ctx.token(0).text
        // The view is created on the top activity; an unknown type throws code -1.
        val v = ERunManager.createView(ActivityUtils.getTopActivity(), type) ?: throw E3Exception(-1, "未知视图 $type")
        ctx.children().forEachIndexed { i, child ->
            value(child.zhi())?.let {
                v.setPar(ctx.token(i + 1).text, it)
                // The designer writes the layout back from what each view records.
                if (dataMode) v.ev.eon.put(ctx.token(i + 1).text, it)
            }
        }
        return v
    }

    override fun visitChild(ctx: E3Parser.ChildContext): Any? = value(ctx.zhi())

    abstract class ErrorHandler {
        // The default chain is onError → error → report → onLog → logError, and logError does
        // nothing here; a subclass overrides whichever stage it needs.
        open fun onError(e: E3Exception) = error(e)
        fun onError(code: Int, msg: String) = onError(E3Exception(code, msg))
        open fun error(e: E3Exception) = report(e.toLog())
        open fun report(log: ExceptionLog) = onLog(log)
        open fun onLog(log: ExceptionLog) = logError(log.code, log.name, log.message)
        open fun logError(line: Int, name: String, msg: String) {}
        // The consoles show a log's name, so printed text goes there.
        open fun print(code: Int, text: String) = pring(code, text, "")
        // print ends in logError with the code as its line and the text as its name.
        open fun pring(level: Int, name: String, msg: String) = logError(level, name, msg)

        companion object {
            @JvmStatic
            fun sendError(handler: ErrorHandler?, code: Int, msg: String) {
                // A null handler makes this a no-op.
                handler?.onError(E3Exception(code, msg))
            }
        }
    }

    companion object {
        @JvmStatic
        fun printLog(handler: ErrorHandler?, code: Int, text: String) {
            handler?.print(code, text)
        }
    }
}
