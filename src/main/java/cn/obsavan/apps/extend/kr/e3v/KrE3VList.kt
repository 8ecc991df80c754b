package cn.obsavan.apps.extend.kr.e3v

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.manager.IGridLayoutManager
import org.antlr.v4.runtime.ParserRuleContext
import app.parse.E3Parser
import app.parse.E3ParserBaseVisitor

class KrE3VList(context: Context, attrs: AttributeSet?) : RecyclerView(context,attrs){

    val nAdapter:NoteAdapter

    private val list = arrayListOf<NoteItem>()
    fun getList():ArrayList<NoteItem> = list

    val emptyView:View

    var error = false

    init {
        // The adapter shows this view only while list is empty. It starts with the syntax-error
        // prompt until E3VCodeLoadAction clears it.
        this.emptyView = (View.inflate(this.context, R.layout.f_error,null) as TextView).apply {
            text = "语法错误，轻点击上方代码位置切换到错误位置"
        }

        // 2 is View.OVER_SCROLL_NEVER.
        this.overScrollMode = 2

        // A span count of 1 puts the rows in a single column.
        this.layoutManager = IGridLayoutManager(this.context,1)

        nAdapter = NoteAdapter(R.layout.kr_e3v_l,list)
        nAdapter.setEmptyView(emptyView)

        this.adapter = nAdapter


    }

    /**
     * Holds the last source given to E3VCodeLoadAction, set even before the UI-thread hop.
     */
    var CODE = ""

    // 语法树遍历器
    inner class KrE3VVisitor : E3ParserBaseVisitor<Any>(){
        var source = ""

        override fun visitNode(ctx: E3Parser.NodeContext): Any {
            val arr = arrayListOf<Any?>()
            val child0 = ctx.getChild(0);
            when(child0){
                is ParserRuleContext-> {
                    arr
                }
            }
            return ""
        }


    }



}
