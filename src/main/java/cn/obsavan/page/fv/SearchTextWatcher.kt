/*
 * Refills the help's result list after every edit with stored rows of type 1 whose name contains
 * the typed text.
 */
package cn.obsavan.page.fv

import android.text.Editable
import android.text.TextWatcher
import cn.obsavan.apps.sql.E3FunSql
import org.litepal.LitePal

class SearchTextWatcher(private val help:FvE3Help) :TextWatcher{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        help.listContent.clear()
        // Clearing first means an empty query leaves the list empty.
        if(s==null || s.isEmpty())return
        LitePal.where("name like ? and type=1","%$s%").find(E3FunSql::class.java).forEach {
            help.listContent.addSql(it)
        }
    }
}
