/*
 * Builds the editor for the touch navigation module: an attribute card with style and width rows,
 * followed by a TouchNavData panel that holds one EONObj per button. createViews must run before
 * anything else, since it sets the attrCard and dataView that createEon and the click handlers
 * read. Picking a style goes through AttrItemCallback, which writes the row and rebuilds the
 * button layout.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import cn.obsavan.utils.DimenUtils
import android.view.View
import android.widget.EditText
import adapter.ListAdapter
import cn.obsavan.toolutils.ViewUtils

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class TouchNavAttrEditor(source: InputEditor) : MkEditorHost(source) {
    lateinit var attrCard: KrDataCard
    lateinit var dataView: TouchNavData

    override fun createViews(obj: EONObj?): List<View> {
        val ls = ArrayList<View>()
        attrCard = createCard(App.getStringRes(R.string.属性), true)
        attrCard.addItem(EdListItem("样式",App.getStringRes(R.string.样式),"",0) )
        attrCard.addItem(EdListItem("宽度",App.getStringRes(R.string.宽度),"-1",1,3) )
        attrCard.listView.nAdapter?.setOnItemClickListener { a, v, i -> onAttrItemClick(this, a, v, i) }
        attrCard.listView.nAdapter?.onTextChangedCallback = TouchNavAttrTextCallback(this)
        ls.add(attrCard)
        dataView = TouchNavData(ctx,source)
        ls.add(dataView)

        obj?.let {
            it.getEONObj("属性")?.let {attr->
                ExtUtils.fillListFromEon(attrCard.listView.list,attr)
                // The value of row 0 is used as the style code that lays out the buttons.
                dataView.setStyle(attrCard.listView.list[0].value)
                attrCard.listView.re()
            }

            it.getArrayObj("数据")?.let {data->
                dataView.datas.clear()
                // Entries in the stored 数据 array that are not objects are dropped.
                data.datas.forEach { d->
                    (d as? EONObj)?.let {obj->
                        dataView.datas.add(obj)
                    }
                }
                dataView.refreshButtons()
            }
        }

        return ls
    }



    override fun createEon()=EONObj().also {
        it.put("属性",ExtUtils.listToEonObj(attrCard.listView.list))

        val arr = EONArray()
        val btns = dataView.getAllBtn()
        // Only as many entries as the current layout has buttons are written, so the extra padding
        // entries that setStyle adds are left out; with three buttons and five entries, entries 0
        // to 2 are saved.
        for(i in 0 .. btns.size-1){
            arr.datas.add(dataView.datas[i])
        }
        it.put("数据",arr)
    }

    /**
     * Style codes offered by the style dialog; the picked index maps back through this list, and
     * setStyle treats any code it does not match as A1.
     */
    val styleNames = listOf("A1","L2","R2","A3","A5")

    companion object{
        // The style row opens a selection list; other rows focus their edit field
        @JvmStatic
        fun onAttrItemClick(editor: TouchNavAttrEditor, adapter: ListAdapter?, view: View, i: Int){
            val item = editor.attrCard.listView.list[i] ?: return
            if(item.sign == "样式"){
                // The dialog is placed at the list's last touch X and the row's screen Y.
                DiaUtils.showRadioStringList(editor.attrCard.listView.downX, ViewUtils.getScreenY(view), editor.styleNames,
                    AttrItemCallback(item, editor, i))
            }else{
                val valueView = editor.attrCard.listView.nAdapter?.getViewByPosition(editor.attrCard.listView, i, R.id.value)
                if(valueView is EditText){
                    DimenUtils.toggleKeyboard(valueView.context, valueView, false)
                }
            }
        }
    }
}

class AttrItemCallback(val item: EdListItem, val editor: TouchNavAttrEditor, val position: Int): (Int) -> Unit {
    override fun invoke(p: Int) {
        // p indexes styleNames, so 2 gives R2, which is stored in the row, shown in the list and
        // applied to the panel.
        item.value = editor.styleNames[p]
        editor.attrCard.listView.setItemValue(position,item.value)

        editor.dataView.setStyle(item.value)
    }
}
