/*
 * Stores the source on KrE3VList.CODE. When called off the main thread it re-posts a fresh
 * instance to the UI thread. It then clears the empty view and posts an E3VCodeParseAction whose
 * KrE3VErrorListener writes into that view.
 */
package cn.obsavan.apps.extend.kr.e3v

import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.utils.DimenUtils

class E3VCodeLoadAction : Function0<Unit> {
    var str = ""
    var listView : KrE3VList
    constructor(listView: KrE3VList,str:String){
        this.listView = listView
        this.str = str
    }

    override fun invoke() {
        // CODE is set before the thread check, so an off-thread call sets it twice with the same
        // value.
        listView!!.CODE = str!!
        if(!DimenUtils.isMainThread()){
            App.runOnUi(E3VCodeLoadAction(listView!!,str!!))
            return
        }
        val emptyView = listView.emptyView as TextView
        // The empty text lets KrE3VErrorListener recognise the first error and add its heading
        // once.
        emptyView.text = ""
        // The try covers only building the listener and posting the parse.
        try {
            var par = KrE3VErrorListener(
                emptyView!!, listView!!
            )
            App.runOnUi(E3VCodeParseAction(str!!,par,listView))
        }catch (e:E3Exception){
            e.printStackTrace()
            listView.error = true
            emptyView.text = "语法解析错误无法图示化，请转到代码编辑模式排除错误！" + e.toString()
        }
    }
}
