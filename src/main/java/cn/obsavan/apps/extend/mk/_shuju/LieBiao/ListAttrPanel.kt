/*
 * Builds the editing panel for a list component as four cards: list attributes, view operations,
 * data variables and events. createViews creates the cards, then either applies a default style or
 * restores each card from a saved EONObj. createEon writes back under the same keys that
 * createViews reads, so the two must keep their key names in step. updateStyle links the attribute
 * card to the variable card by rewriting the children of the "表项" variable for the chosen style.
 * The lateinit card fields are set only in createViews, so updateStyle, getCardData and createEon
 * need it to have run first.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import cn.obsavan.utils.DimenUtils
import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.mk.tools.MkCardFun
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.luyou.RouteRegistry
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem
import jian.attr.ScriptClassLoader
import adapter.ListAdapter
import eon.node.ContainerNode

class ListAttrPanel(editor: InputEditor) :
    MkEditorHost(editor) {

    /**
     * Returns the default node that the shared loader builds from QvPuTongLieBiao.
     */
    override fun getDefaultData(): ContainerNode? {
        // the factory is shared through the route registry and created on first use
        val key = ScriptClassLoader::class.java.canonicalName ?: ScriptClassLoader::class.java.name
        val instances = RouteRegistry.instances
        val factory = if (instances.containsKey(key)) {
            instances[key] as ScriptClassLoader
        } else {
            // Reflection needs a no-argument constructor and throws if ScriptClassLoader has none.
            ScriptClassLoader::class.java.getDeclaredConstructor().newInstance().also {
                instances[key] = it
            }
        }
        return factory.fromJavaClass(QvPuTongLieBiao::class.java)
    }

    /**
     * Names offered in the style picker; each one has a matching branch in updateStyle.
     */
    val styles = listOf(
        "单文",
        "单图",
        "左图右文",
        "左图右文B",
        "左图右文H",
        "左文右图",
        "上图下文",
        "上文下图",
        "上图下文2",
        "上图下文3"
    )

    /**
     * These cards are assigned in createViews; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAttr: KrDataCard

    lateinit var mViewVar: QrCardData
    lateinit var mVar: QrCardData
    lateinit var mEvent: MkCardFun

    override fun createViews(gEon: EONObj?): MutableList<View> {
        val res = mutableListOf<View>()

        // Row order matters: updateStyle writes the style name into row 0, so "样式" must stay the
        // first item added.
        mAttr = createCard(App.getStringRes(R.string.属性), true)
        mAttr.addItem(EdListItem("样式", App.getStringRes(R.string.样式), "", 0))
        mAttr.addItem(EdListItem("列数",App.getStringRes(R.string.列数), "0",1, 3))
        mAttr.addItem(EdListItem("图片宽度",App.getStringRes(R.string.图片宽度),"0",1,3))
        mAttr.addItem(EdListItem("图片高度",App.getStringRes(R.string.图片高度),"0",1,3))
        mAttr.addItem(EdListItem("图片圆角",App.getStringRes(R.string.图片圆角),"0",1,3))
        mAttr.addItem(EdListItem("瀑布流",App.getStringRes(R.string.瀑布流),false,2))
        mAttr.addItem(EdListItem("数据倒序",App.getStringRes(R.string.数据倒序),false,2))
        mAttr.addItem(EdListItem("分页按钮模式",App.getStringRes(R.string.分页按钮模式),false,2))
        mAttr.addItem(EdListItem("头部视图",App.getStringRes(R.string.头部视图),"","列表上方嵌入一个视图",0))
        mAttr.addItem(EdListItem("图片协议头",App.getStringRes(R.string.图片协议头),"","不出图时再尝试定义",12))
        mAttr.addItem(EdListItem("筛选",App.getStringRes(R.string.筛选),"","增加筛选项目",12))

        // The handler dispatches by comparing the clicked item's name with localized strings, so
        // names and string resources must match.
        mAttr.listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, view, position ->
            val it = mAttr.listView.list[position] ?: return@OnItemClickListener
            when {
                it.name == App.getStringRes(R.string.头部视图) -> {
                    DiaUtils.showRadioStrings(mAttr.listView.downX,view.y ,ListAttrPickCallback(this,view, it,position), App.getStringRes(R.string.选择), App.getStringRes(R.string.置空))
                }

                it.name == App.getStringRes(R.string.样式) -> {
                    DiaUtils.showRadioStringList(mAttr.listView.downX,mAttr.listView.downY,styles, ListAttrRemoveCallback(this))
                }

                it.name == App.getStringRes(R.string.项目被点击)-> {
                    // Opens the code editor at the touch point with the item's current value type
                    // and value; the callback gets the row position to write the result back.
                    source.insertAt(mAttr.listView.downX, view.y, CodeEditResult(it.valueType, it.value), ListAttrEditorCallback(it, this, position))
                }
                else -> {
                    // For other rows, the keyboard is toggled only when the row's value view is an
                    // EditText.
                    val valueView = mAttr.listView.nAdapter?.getViewByPosition(mAttr.listView, position,R.id.value)
                    if (valueView is EditText) {
                        DimenUtils.toggleKeyboard(valueView.context, valueView, false)
                    }
                }
            }
        }
        // Text edits and checkbox changes are routed to setter objects that hold this panel.
        mAttr.listView.nAdapter?.onTextChangedCallback = ListAttrTextSetter(this)
        mAttr.listView.nAdapter?.onCheckedCallback = ListAttrBoolSetter(this)
        res.add(mAttr)

        mViewVar = QrCardData(ctx, getMkListener())
        mViewVar.setName(App.getStringRes(R.string.界面操作))
        mViewVar.setElementToolsVisible(true)
        res.add(mViewVar)

        // "表项" is created with a different first argument than the other three, and updateStyle
        // finds it by this exact name to replace its children.
        mVar = QrCardData(ctx, getMkListener())
        mVar.appendItem(
            MkVarListItem(1,"源")
        )
        mVar.appendItem(
            MkVarListItem(2,"表项")
        )
        mVar.appendItem(
            MkVarListItem(1,"上页")
        )
        mVar.appendItem(
            MkVarListItem(1,"下页")
        )
        mVar.rebuildList()
        res.add(mVar)

        val eventFun = MkCardFun(ctx,getMkListener())
        eventFun.setTitle("事件")
        mEvent = eventFun
        res.add(mEvent)

        // A new component gets style "左图右文", which also fills in the "表项" children; a saved one
        // restores each card from its own key.
        if(gEon == null){
            updateStyle("左图右文")
        } else {
            val tmp = gEon.getEONObj("属性")
            if(tmp != null)
            {
                ExtUtils.fillListFromEon(mAttr.listView.list,tmp)
                // updateStyle runs here before the saved "数据" array is loaded below, so it works
                // on the four default variable entries.
                if(tmp.getStr("样式") != null)
                {
                    updateStyle(tmp.getStr("样式") ?: "")
                }
                mAttr.listView.re()
            }

            // Each array is optional; a missing key leaves that card as built above.
            var arr = gEon.getArrayObj("数据")
            if(arr != null)
            {
                mVar.loadFromArray(arr)
            }
            arr = gEon.getArrayObj("界面操作")
            if(arr != null)
            {
                mViewVar.loadFromArray(arr)
            }

            arr = gEon.getArrayObj("事件")
            if(arr != null)
            {
                mEvent.loadItems(arr)
            }
        }

        return res
    }

    // rebuilds the children of "表项" for the chosen style, keeping values already set there
    fun updateStyle(styleName:String) {
        mAttr.listView.setItemValue(0, styleName)

        // Collects the fresh child set for the style; a name with no branch leaves it empty, which
        // clears all children of "表项".
        val tmp = mutableListOf<MkVarListItem>()
        when(styleName){
            "单图"->{
                tmp.add(MkVarListItem("图片"))
                tmp.add(MkVarListItem("地址"))
            }
            "单文"->{
                tmp.add(MkVarListItem("标题"))
                tmp.add(MkVarListItem("地址"))
            }
            "左图右文"->{
                tmp.add(MkVarListItem("标题"))
                tmp.add(MkVarListItem("地址"))
                tmp.add(MkVarListItem("图片"))
            }
            "左图右文B"->{
                tmp.add(MkVarListItem("标题"))
                tmp.add(MkVarListItem("地址"))
                tmp.add(MkVarListItem("图片"))
            }
            "左图右文H"->{
                tmp.add(MkVarListItem("标题"))
                tmp.add(MkVarListItem("地址"))
                tmp.add(MkVarListItem("图片"))
                tmp.add(MkVarListItem("简介"))
                tmp.add(MkVarListItem("作者"))
            }
            "上图下文3"->{
                tmp.add(MkVarListItem("标题"))
                tmp.add(MkVarListItem("地址"))
                tmp.add(MkVarListItem("图片"))
            }
            "上图下文"->{
                tmp.add(MkVarListItem("标题"))
                tmp.add(MkVarListItem("地址"))
                tmp.add(MkVarListItem("图片"))
                tmp.add(MkVarListItem("简介"))
                tmp.add(MkVarListItem("右上"))
            }
            "上图下文2"->{
                tmp.add(MkVarListItem("标题"))
                tmp.add(MkVarListItem("地址"))
                tmp.add(MkVarListItem("图片"))
                tmp.add(MkVarListItem("图下"))
                tmp.add(MkVarListItem("左上"))
                tmp.add(MkVarListItem("右上"))
                tmp.add(MkVarListItem("头像"))
            }

            "上文下图"->{
                tmp.add(MkVarListItem("标题"))
                tmp.add(MkVarListItem("地址"))
                tmp.add(MkVarListItem("图片"))
            }

            "左文右图"->{
                tmp.add(MkVarListItem("标题"))
                tmp.add(MkVarListItem("地址"))
                tmp.add(MkVarListItem("图片"))
            }

        }

        // Without a "表项" entry only row 0 changes, and the variable list is neither changed nor
        // rebuilt.
        val t = mVar.dataList.firstOrNull { it.name == "表项" } ?: return

        // Carries values over by name. For example, switching from "左图右文" to "左图右文H" keeps 标题, 地址
        // and 图片, and adds 简介 and 作者 with their constructor defaults. Fields that the new style
        // lacks are dropped.
        for (item in t.childList){
            for (item1 in tmp){
                if(item.name == item1.name && item.type == 1) {
                    item1.value = item.value
                }
            }
        }

        for (item in tmp){
            // Setting type 1 keeps these children eligible for the value carry-over on the next
            // style change, because that check requires type 1.
            item.level = t.level+1
            item.type = 1
        }
        // child must be non-null here, or the !! throws a NullPointerException.
        t.child!!.clear()
        t.child!!.addAll(tmp)
        mVar.rebuildList()
    }

    /**
     * The variable card is the one exposed to the host, not the view-operation card.
     */
    override fun getCardData(): QrCardData {
        return mVar
    }

    override fun createEon(): EONObj {
        val r = EONObj()
        // "属性" and "数据" are always written, and "界面操作" and "事件" only when non-empty; createViews
        // treats a missing key as nothing to load.
        r.put("属性", ExtUtils.listToEonObj(mAttr.listView.list))
        r.put("数据",mVar.toEonArray())

        val viewArr = mViewVar.toEonArray()
        if(viewArr.datas.size > 0)
            r.put("界面操作", viewArr)

        if(!mEvent.isEmpty())
            r.put("事件",mEvent.toEonArray())

        return r
    }
}
