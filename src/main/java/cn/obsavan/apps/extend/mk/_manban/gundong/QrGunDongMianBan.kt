/*
 * Builds the editing panel for a scrolling container element and converts its contents to and from
 * an EONObj. createViews creates four cards in this order: attributes, child view names, interface
 * operations and data variables. It then fills them from a saved object under the keys "属性", "视图",
 * "界面操作" and "数据". createEon writes the cards back under the same keys. The companion functions
 * take the panel as an explicit owner and open dialogs whose callbacks also receive that owner.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import cn.obsavan.utils.DimenUtils
import adapter.ListAdapter
import android.view.View
import android.widget.EditText
import cn.wellalix.frame.vue.videoplayer.ActionDispatcher
import cn.wellalix.frame.vue.videoplayer.SwitchListener
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherA
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class QrGunDongMianBan(editor: InputEditor): MkEditorHost(editor) {

    /**
     * Returns the data-variable card, so calling this before createViews throws on the
     * uninitialized lateinit field.
     */
    override fun getCardData(): QrCardData? = mVar

    /**
     * All four cards are assigned only inside createViews, so they must not be touched before it
     * runs.
     */
    lateinit var mAttr: KrDataCard
    lateinit var mChildView: KrDataCard
    lateinit var mVar: QrCardData
    lateinit var mViewVar: QrCardData

    /**
     * With a null obj every card keeps its defaults, and the returned list order fixes the order
     * in which the cards are shown.
     */
    override fun createViews(obj:EONObj?):List<View> {
        val list= arrayListOf<View>()
        mAttr= createCard(App.getStringRes(R.string.属性),true).apply {
            // Direction starts at the first entry of directions, "水平", and is later changed only
            // through the radio dialog in onAttrItemClick.
            addItem(EdListItem("方向", App.getStringRes(R.string.方向),directions[0],0))
            addItem(EdListItem("内距", App.getStringRes(R.string.内距), "0", 1, 3))
            addItem(EdListItem(2, "加载完数据再加载子视图", "false"))
            listView.nAdapter?.onItemClickListener= ActionDispatcher(this@QrGunDongMianBan, 5)
            listView.nAdapter?.onTextChangedCallback= AttrTextCallback(this@QrGunDongMianBan)
            listView.nAdapter?.onCheckedCallback= AttrCheckedCallback(this@QrGunDongMianBan)
        }
        list.add(mAttr)
        mChildView= createCard("视图", false).apply {
            btnAdd.setOnClickListener(EditorClickDispatcherA(this@QrGunDongMianBan, 4))
            listView.nAdapter?.onItemClickListener= SwitchListener(this@QrGunDongMianBan, 2)
            refresh()
        }
        list.add(mChildView)

        mViewVar= QrCardData(ctx, getMkListener()).apply {
            setName(App.getStringRes(R.string.界面操作))
            setElementToolsVisible(true)
        }
        list.add(mViewVar)

        // The data card is seeded with a "源" item before any saved data is loaded into it.
        mVar= QrCardData(ctx, getMkListener()).apply {
            appendItem(MkVarListItem(1, "源"))
        }
        list.add(mVar)
        obj?.let {

            it.getEONObj("属性")?.let {
                // Saved attribute values are copied over the default rows built above, so keys
                // absent from the saved object keep their defaults.
                ExtUtils.fillListFromEon(mAttr.listView.list, it)
                mAttr.listView.re()
            }

            it.getArrayObj("界面操作")?.let {
                mViewVar.loadFromArray(it)
            }

            it.getArrayObj("数据")?.let {
                mVar.loadFromArray(it)
            }

            it.getArrayObj("视图")?.let {
                it.datas.forEach {
                    // Only String entries become child rows, and any other value in the "视图" array
                    // is skipped.
                    if(it is String){
                        mChildView.addItem(EdListItem(3, it))
                    }
                }
            }
        }
        return list
    }


    /**
     * Serializes what createViews built, so it needs the lateinit cards to exist already.
     */
    override fun createEon():EONObj{
        val attr=ExtUtils.listToEonObj(mAttr.listView.list)
        val obj=EONObj().apply {
            put("属性",attr)
            mVar.let {
                // "数据" is written only when the card holds data, while "视图" and "界面操作" are written
                // even when empty.
                if(it.dataList.size!=0)put("数据",mVar.toEonArray())
            }
            put("视图", EONArray().also { arr->
                mChildView.listView.list.forEach { arr.put(it.name) }
            })
            put("界面操作", mViewVar.toEonArray())
        }
        return obj
    }


    companion object {
        val directions = listOf("水平","垂直")

        /**
         * Opens a text prompt at the clicked view's coordinates with empty starting text, and
         * ChildAddCallback receives the entered value.
         */
        fun onAddClick(owner: QrGunDongMianBan, view: View) {
            owner.source.showText(
                view.x,
                view.y,
                "",
                ChildAddCallback(owner)
            )
        }
        fun onAttrItemClick(owner: QrGunDongMianBan, adapter: ListAdapter, view: View, position: Int) {
            // A null item at this position ends the click with no action.
            val item=owner.mAttr.listView.list.get(position)?:return
            // The row is matched by its localized display name, so the direction row gets a radio
            // list and every other row gets its EditText.
            if(item.name == App.getStringRes(R.string.方向)) {
                DiaUtils.showRadioStringList(
                    owner.mAttr.listView.downX,
                    owner.mAttr.listView.downY,
                    directions,
                    AttrSelectCallback(item, owner, position)
                )
            }else{
                // any other attribute: hand its value field over for editing
                (owner.mAttr.listView.nAdapter?.getViewByPosition(owner.mAttr.listView, position, R.id.value) as? EditText)?.also {
                    DimenUtils.toggleKeyboard(it.context, it, false)
                }
            }
        }

        fun showItemMenu(owner: QrGunDongMianBan, adapter: ListAdapter, view: View, position: Int) {
            // A null row ends the menu before any dialog is built.
            val item = owner.mChildView.listView.list[position] ?: return
            val list = arrayListOf<String>()
            list.addAll(
                listOf(
                    App.getStringRes(R.string.切换),
                    App.getStringRes(R.string.删除)
                )
            )
            // The dialog is placed at the list's recorded touch X and the tapped row's Y, and the
            // callback gets the option list along with the row and its position.
            DiaUtils.showRadioStringList(
                owner.mChildView.listView.downX,
                view.getY(),
                list,
                ChildMenuCallback(list, owner, view, item, position)
            )
        }
    }
}
