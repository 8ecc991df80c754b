package cn.obsavan.apps.extend.kr.e3v

import android.annotation.SuppressLint
import android.widget.TextView
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer

class KrE3VErrorListener : ConsoleErrorListener{
    var textView :TextView
    var list: KrE3VList

    constructor(view: TextView,list:KrE3VList) : super() {
        textView = view
        this.list = list
    }

    @SuppressLint("SetTextI18n")
    override fun syntaxError(
        recognizer: Recognizer<*, *>?,
        offendingSymbol: Any?,
        line: Int,
        charPositionInLine: Int,
        msg: String,
        e: RecognitionException?
    ) {
        // An empty text marks the first error since E3VCodeLoadAction cleared it, so the heading is
        // added once. Each error then appends "line:column message", for example "3:7 missing
        // ';'".
        if(textView.text.toString().isEmpty()){
            textView.text = "语法错误，请点击上方代码位置切换到错误位置"
        }
        textView.text = "${textView.text}\n\n$line:$charPositionInLine $msg"
        // Nothing here resets error to false.
        list.error = true

    }
}
