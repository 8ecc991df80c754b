/*
 * Builds a data card showing a title header, an add button, a hide button and an editable list,
 * with items appended through addItem straight into the EdListView. refresh attaches drag handling
 * to that list, and the hide button's clicks go to a ClickDispatcher with the code 4.
 */
package cn.obsavan.apps.extend.kr.mk_card

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import app.list.ClickDispatcher
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListDragCallback
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class KrDataCard(context:Context) : LinearLayout(context){
    var sign = ""

    lateinit var ttName:TextView
    lateinit var btnAdd:ImageView
    lateinit var btnHide:ImageView
    lateinit var listView:EdListView
    lateinit var headView:View

    init {
        View.inflate(context, (R.layout.kz_r_main_datacard), this)
        ttName = findViewById(R.id.ttName)
        btnAdd = findViewById(R.id.btnAdd)
        btnHide = findViewById(R.id.btnHide)
        listView = findViewById(R.id.listView)
        headView = findViewById(R.id.headView)

        btnHide.visibility = View.VISIBLE
        btnHide.setOnClickListener(ClickDispatcher(this, 4))
    }

    fun addItem(e:EdListItem) {
        listView.addItem(e)
    }

    /**
     * Each call builds a new ItemTouchHelper around an EdListDragCallback for this list and
     * attaches it.
     */
    fun refresh() {
        with(listView) {
            ItemTouchHelper(EdListDragCallback(this, null)).attachToRecyclerView(this)
        }
    }

    /**
     * Passing true uses GONE, so the button also gives up its layout space.
     */
    fun updateAddButton(hide: Boolean) {
        btnAdd.visibility = if (hide) View.GONE else View.VISIBLE
    }

    fun setName(name: String?) {
        if(ttName == null)headView.visibility = View.GONE
        else{
            ttName.text = name
        }
    }

    fun setHideBtnAdd(b: Boolean) {

    }

}
