/*
 * Shows a bottom sheet for editing a NetItem's request settings and returns the edited copy
 * through a callback. The lambda stored in pendingAction builds the content, loads the item's
 * fields into seven list rows and fills the two page-number fields. onListItemClick changes one
 * row's value in place, using a radio list for the mode row and TextEditer for the others.
 * onCompleteClick reads the rows back by the same fixed positions into a fresh NetItem, passes it
 * to the listener and closes the sheet, so the addItem order is shared by every method here.
 */
package cn.obsavan.page.ivue

import cn.obsavan.page.ivue.ItemClickListener
import adapter.ListAdapter
import android.view.View
import android.widget.EditText
import butterknife.BindView
import butterknife.ButterKnife
import cn.obsavan.apps.App
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.luyou.net.NetEngineType
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.sheet.BottomSheetPage
import cn.obsavan.toolutils.ViewUtils

/**
 * _item is only read, to prefill the form, and is not changed here; the result is a new NetItem
 * handed to listener.
 */
class NetItemEditer(val _item: NetItem,val listener:(NetItem) -> Unit):BottomSheetPage() {

    /*
引擎类型：
JSOUP
WEB
OKHTTP
     */

    @BindView(R.id.listView)
    lateinit var listView:EdListView

    @BindView(R.id.tdPnStart)
    lateinit var tdPnStart: EditText

    @BindView(R.id.tdPnraise)
    lateinit var tdPnraise: EditText

    @BindView(R.id.framePn)
    lateinit var framePn: View

    init {
        // All view work sits in this lambda and not directly in init; it binds the @BindView
        // fields, so those lateinit fields must not be touched before it runs.
        pendingAction= {
            val view=View.inflate(ctx, R.layout.dialog_netediter,null)

            ButterKnife.bind(this,view)

            mView.findViewById<View>(R.id.btnComplete).setVisibility(View.VISIBLE)
            mView.findViewById<View>(R.id.btnComplete).setOnClickListener{
                onCompleteClick(it)
            }

            listView.nAdapter?.onItemClickListener=ItemClickListener(this, 0)

            setContent(view)

            setName(App.getStringRes(R.string.读源码配置项))

            listView.addItem(EdListItem("mode",App.getStringRes(R.string.模式),NetEngineType.getEngineNames()[1]))
            listView.addItem(EdListItem("url",App.getStringRes(R.string.地址)))
            listView.addItem(EdListItem("code",App.getStringRes(R.string.编码),"","若提交解析编码不一，逗号隔开"))
            listView.addItem(EdListItem("ua","ua","","内置可用 #PC #IOS"))
            listView.addItem(EdListItem("post","post","","a=1&b=2 或者 @JSON"))
            listView.addItem(EdListItem("cookie","cookie"))
            listView.addItem(EdListItem("header",App.getStringRes(R.string.协议头),"","名称:值 多条按换行隔开"))

            listView.getItem(0).value= when(_item.mode){
                // The numeric mode becomes a label, replacing the default label given when the row
                // was added: mode 1 shows OKHTTP, 2 shows WEB, and 0 or any other number shows
                // JSOUP.
                1-> "OKHTTP"
                2->"WEB"
                else-> "JSOUP"
            }

            listView.getItem(1).value= _item.url ?: ""
            listView.getItem(2).value= _item.code ?: ""
            listView.getItem(3).value= _item.ua ?: ""
            listView.getItem(4).value= _item.post ?: ""
            listView.getItem(5).value= _item.cookie ?: ""
            listView.getItem(6).value= _item.header ?: ""


            App.runOnSingleThread {
                // Each field is blank when its value is null and otherwise holds the number as
                // text.
                tdPnraise.setText(_item.dizheng?.toString() ?: "")
                tdPnStart.setText(_item.qishi?.toString() ?: "")

                listView.re()
            }

        }
    }

    /**
     * Builds a new item. For example, a mode row reading "web" uppercases to WEB and saves 2,
     * while JSOUP or any other label saves 0. The view argument is not used.
     */
    fun onCompleteClick(view: View?) {

        val item= NetItem()
        item.mode= when(listView.getItem(0).value.uppercase()){
            "OKHTTP"->1
            "WEB"->2
            else->0
        }

        // Indices 1 to 6 must match the addItem order in init, or the values land in the wrong
        // fields.
        item.url=listView.getItem(1).value
        item.code=listView.getItem(2).value
        item.ua=listView.getItem(3).value
        item.post=listView.getItem(4).value
        item.cookie=listView.getItem(5).value
        item.header=listView.getItem(6).value
        // Page numbers are read only while framePn is visible; otherwise dizheng and qishi keep
        // whatever a new NetItem starts with.
        if(framePn.visibility== View.VISIBLE) {
            item.dizheng = StringUtils.toInt(tdPnraise.text.toString())
            item.qishi = StringUtils.toInt(tdPnStart.text.toString())
        }

        listener.invoke(item)

        dismiss()
    }

    /**
     * Index 0 opens a radio list of engine names at the touch point and returns early. Indices 1
     * to 6 open a text editor labelled for that row, and any other index does nothing.
     */
    fun onListItemClick(d: ListAdapter, view: View, i: Int) {

        val editName= when(i){
            0->{
                val ss= NetEngineType.getEngineNames()
                DiaUtils.showRadioStrings(listView.downX,ViewUtils.getScreenY(view),
                    { pos ->
                        listView.getItem(i).value=NetEngineType.getEngineNames()[pos]
                        listView.re(i)
                    },*ss
                )
                return
            }
            1-> App.getStringRes(R.string.地址)
            2-> "编码（若提交和解析不一，逗号隔开）"
            3-> "ua"
            4-> "post"
            5->"cookie"
            6->App.getStringRes(R.string.协议头)
            else-> null
        }

        if(editName!=null){
            // The editor starts with the row's current value, and the returned text replaces it;
            // only that row is redrawn.
            TextEditer.show(ctx,1,editName,listView.list[i].value){
                listView.getItem(i).value=it
                listView.re(i)
            }
        }
    }


    override val diaStyle: Int
        get() = R.layout.f_lp_b
}
