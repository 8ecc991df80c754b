/*
 * A debug panel that runs E3 script text and shows the script's output as HTML in a TextView
 * filling the layout. On construction it creates a task with id -5 and loads it from
 * AppData.tmpDir. The handler it passes appends errors in red, or printed names as plain text, to
 * a shared StringBuilder and re-renders the whole buffer each time. runCode sets margins, runs the
 * code through DebugInterpreter and sends any failure to the task's listener. It then prints the
 * elapsed time and the names of the variables, functions and event listeners held in data.
 */
package cn.obsavan.page.fv

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.mk._zhuti.nav.NavClickListener2
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import app.parse.E3Lexer
import app.parse.E3Parser
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import cn.obsavan.toolutils.ViewUtils

@SuppressLint("ViewConstructor")
class FvE3DebugView(context: Context): RelativeLayout(context) {

    var TT = TextView(context)
    /**
     * The buffer only grows, and each callback re-parses all of it with Html.fromHtml, so
     * rendering cost rises with the total amount printed.
     */
    var tt = StringBuilder()

    val data: TaskData
    val taskData = ERunManager.createTask(-5L)

    init {
        TT.textSize = 16f
        TT.setTextColor(App.getColor(R.color.kuanlv))
        addView(TT, -1, -1)
        TT.setOnClickListener(NavClickListener2.DEBUG)
        setBackgroundColor(App.getColor(R.color.back))

        val h: E3Interpreter.ErrorHandler = object : E3Interpreter.ErrorHandler()
        {
            override fun error(e: E3Exception) {
                // Handler callbacks may arrive on any thread, so the buffer and the TextView are
                // only touched inside App.runWithActivity.
                App.runWithActivity {
                    // Newlines become <br> because Html.fromHtml treats a plain line break as
                    // ordinary whitespace.
                    tt.append("<font color='#B00020'>" + e.toString().replace("\n", "<br>") + "</font>").append("<br>")
                    TT.text = Html.fromHtml(tt.toString())
                }
            }
            // Only name is written to the buffer; level and msg are not shown.
            override fun pring(level: Int, name: String, msg: String) {
                App.runWithActivity {
                    tt.append(name.replace("\n", "<br>")).append("<br>")
                    TT.text = Html.fromHtml(tt.toString())
                }
            }
        }
        data = taskData.loadFile(AppData.tmpDir, h)
    }

    fun runCode(code: String)
    {
        // Off the UI thread the call is reposted through App.post and returns at once, because
        // the steps below change the TextView's layout params.
        if(!DimenUtils.isMainThread())
        {
            App.post {
                runCode(code)
            }
            return
        }

        val s = System.currentTimeMillis()

        var marginX = ViewUtils.dpToPx(20)
        var e = ViewUtils.dpToPx(50)
        (TT.layoutParams as LayoutParams).setMargins(marginX, e, marginX, e)
        val errorListener = object : ConsoleErrorListener()
        {
            override fun syntaxError(recognizer: Recognizer<*, *>?, offendingSymbol: Any?, line: Int, charPositionInLine: Int, msg: String, e: RecognitionException?) {
                val b = "<font color='#DD001B'>出错: ${line}:${charPositionInLine} ${msg}</font>"
                data.getListener().print(-5, b)
            }
        }
        val inp = ANTLRInputStream(code)
        val lexer = E3Lexer(inp)
        val tokens = CommonTokenStream(lexer)
        val parser = E3Parser(tokens)
        parser.addErrorListener(errorListener)
        try {
            // A new DebugInterpreter is built on each run while data is shared, so the summary
            // below reports whatever data holds after this run.
            DebugInterpreter(data).runCode(code)
        }catch (e:E3Exception)
        {
            data.getListener().error(e)
        }catch (e:Exception)
        {
            // Any other exception is wrapped with code -1 so that it is shown through the same red
            // error path.
            data.getListener().error(E3Exception(-1,"未知错误 "+e))
        }

        data.getListener().print(0, "\n\n\n---------------------")
        data.getListener().print(0, "完毕 : "+(System.currentTimeMillis()-s)+"ms")

        // For example, two variables a and b give the line "变量 2 : a  b  ".
        var t = "变量 ${data.vars.size} : "
        data.vars.keys.forEach {  t += ("$it  ") }
        data.getListener().print(0, t)
        t = "功能 ${data.functions.size} : "
        data.functions.forEach { t += ("${it.name} ") }
        data.getListener().print(0, t)
        t = "监听 ${data.events.size} : "
        data.events.keys.forEach { t += ("$it  ") }
        data.getListener().print(0, t)
        data.getListener().print(0, "---------------------\n\n\n")

    }

    class DebugInterpreter(data: TaskData): E3Interpreter(data, false)
    {
        override fun invoke3(fn: E3Call): Any {
            // A 监听 call never reaches the base interpreter. When it has exactly two arguments and
            // the second is an E3Function, that function is registered on scope; any other shape
            // is ignored. Either way the call returns an empty string, and all other calls go to
            // super.invoke3.
            if (fn.name == "监听")
            {
                if(fn.args.size == 2)
                {
                    when (val its = fn.args[1]) {
                        is E3Function -> {
                            scope.register(its)
                        }
                    }
                }
                return ""
            } else {
                return super.invoke3(fn)
            }
        }
    }
}
