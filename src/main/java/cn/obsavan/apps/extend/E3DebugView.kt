/*
 * Runs a task's script file on a background thread and shows its progress as HTML text in a
 * full-size TextView. The script is read from taskData's resolved file path. An error handler is
 * installed on taskData so interpreter errors and logged names are appended to the shared buffer
 * tt, and then E3Interpreter runs the code. Afterwards a summary is appended with the elapsed time
 * and the names of the scope's variables, functions and events, and the background color changes.
 * Every change to tt and TT is posted to the UI thread.
 */
package cn.obsavan.apps.extend

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import app.parse.E3Lexer
import app.parse.E3Parser
import cn.obsavan.toolutils.ViewUtils

@SuppressLint("ViewConstructor")
class E3DebugView(context: Context, val taskData: TaskData):RelativeLayout(context) {

    // Swallows syntax errors instead of writing them to the console
    class SilentErrorListener : ConsoleErrorListener() {
        override fun syntaxError(recognizer: Recognizer<*, *>?, offendingSymbol: Any?, line: Int, charPositionInLine: Int, msg: String, e: RecognitionException?) {
        }
    }

    /**
     * Shows the whole contents of tt, rebuilt from the buffer on each append rather than appended
     * to.
     */
    var TT = TextView(context)
    var tt = StringBuilder()

    /**
     * Newlines become <br> because Html.fromHtml collapses raw line breaks, and each call ends its
     * entry with one more <br>, so "a\nb" adds "a<br>b<br>".
     */
    fun print(str:String){
        App.runOnUi {
            tt.append(str.replace("\n","<br>")).append("<br>")
            TT.text = Html.fromHtml(tt.toString())
        }
    }

    init {
        TT.textSize = 16f
        TT.setTextColor(App.getColor(R.color.kuanlv))
        // A size of -1 by -1 is MATCH_PARENT in both directions; addView must come first so the
        // cast to RelativeLayout.LayoutParams below has params to cast.
        addView(TT,-1,-1)
        TT.setOnClickListener(ActionClickListener.DEBUG_ACTION)

        // Taken before the file is read, so the reported duration covers reading as well as
        // running.
        val time = System.currentTimeMillis()
        val margin_ = ViewUtils.dpToPx(20)
        val margin2 = ViewUtils.dpToPx(50)
        (TT.layoutParams as LayoutParams).setMargins(margin_,margin2,margin_,margin2)

        val str = FileIOUtils.readFile2String(taskData.resolvePath(taskData.getFilePath()))
        val errorListener = SilentErrorListener()
        val lexer = E3Lexer(ANTLRInputStream(str))
        val parser = E3Parser(CommonTokenStream(lexer))
        parser.addErrorListener(errorListener)

        App.runOnFixedThread {
            // Installed before the interpreter is built so errors raised during runCode reach this
            // view.
            taskData.setListener(object : E3Interpreter.ErrorHandler() {
                override fun onError(e: E3Exception) {
                    App.runOnUi {
                        tt.append(e.toString().replace("\n","<br>")).append("<br>")
                        TT.text = Html.fromHtml(tt.toString())
                    }
                }

                // Only name is displayed; line and msg are not shown.
                override fun logError(line: Int, name: String, msg: String) {
                    App.runOnUi {
                        tt.append(name.replace("\n","<br>")).append("<br>")
                        TT.text = Html.fromHtml(tt.toString())
                    }
                }
            })
            val ej = E3Interpreter(taskData)
            ej.runCode(str)

            val data = ej.getScope()
            App.runOnUi {
                print("\n\n\n---------------------")
                print("完毕 : ${System.currentTimeMillis() - time}ms")

                var varText = "变量 ${data.vars.size} : "
                data.vars.keys.forEach { name: String ->
                    varText += "$name  "
                }
                print(varText)

                var functionText = "功能 ${data.functions.size} : "
                data.functions.forEach {
                    functionText += "${it.name} "
                }
                print(functionText)

                var eventText = "监听 ${data.events.size} : "
                data.events.keys.forEach {
                    eventText += "$it  "
                }
                print(eventText)
                print("---------------------\n\n\n")
                setBackgroundColor(App.getColor(R.color.back))
            }
        }
    }

    companion object{
        const val DEFAULT_MARGIN = 0
    }


}
