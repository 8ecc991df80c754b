/*
 * Builds the player settings editor from four cards and serializes them back to an EONObj.
 * createViews must run before createEon, because createEon reads the lateinit cards that
 * createViews assigns. Calling createEon first throws UninitializedPropertyAccessException. The
 * same four keys link both directions: 嗅探 for the page-video list, 接口 for the play-address card,
 * 数据 for the variable card and 界面操作 for the view-operation card. When an existing EONObj is given,
 * each card is loaded from its key after its default items are set up.
 */
package cn.obsavan.apps.extend.mk._bofangqi

import android.view.View
import cn.wellalix.widget.elemDebug.MultiListener
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.mk.MkListenerImpl
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class PlayerSettingsPage(e: InputEditor) : MkEditorHost(e){

    // api数据填充卡片
    lateinit var fnCard2: QrCardData

    // 变量卡片
    lateinit var varCard: QrCardData

    // 界面操作卡片
    lateinit var viewCard: QrCardData

    // 从页面获取视频卡片
    lateinit var fnCard1: KrDataCard

    /**
     * Collects each card's current state. The sniff list is converted with listToEonObj, while the
     * three QrCardData cards serialize themselves as arrays.
     */
    override fun createEon(): EONObj {
        val obj = EONObj()

        obj["嗅探"] = ExtUtils.listToEonObj(fnCard1.listView.list)
        obj["接口"] = fnCard2.toEonArray()
        obj["数据"] = varCard.toEonArray()
        obj["界面操作"] = viewCard.toEonArray()
        return obj
    }

    override fun createViews(eon: EONObj?): List<View>{
        val list = ArrayList<View>()

        // 表项 and 源项 form a nested schema of 源项 holding 标题 plus 表项, and 表项 in turn holding 标题 and
        // 地址.
        val arrayField = MkVarListItem(2, "表项")
        arrayField.addChild(MkVarListItem(1, "标题"))
        arrayField.addChild(MkVarListItem(1, "地址"))

        val arrayField2 = MkVarListItem(2, "源项")
        arrayField2.addChild(MkVarListItem(1, "标题"))
        arrayField2.addChild(arrayField)


        val dataListener = MkListenerImpl(this)
        varCard = QrCardData(ctx, dataListener)
        varCard.appendItem(MkVarListItem(1, "源"))
        varCard.appendItem(arrayField2)
        varCard.appendItem(MkVarListItem(1, "简介"))
        varCard.rebuildList()
        list.add(varCard)

        val apiListener2 = MkListenerImpl(this)
        fnCard2 = QrCardData(ctx, apiListener2)
        fnCard2.setName(App.getStringRes(R.string.取真实播放地址))
        fnCard2.setElementToolsVisible(true)
        fnCard2.appendItem(MkVarListItem(1, "地址"))
        fnCard2.rebuildList()
        list.add(fnCard2)

        // 页面获取视频
        fnCard1 = createCard(App.getStringRes(R.string.从页面获取视频), true)
        fnCard1.addItem(EdListItem("嗅探", App.getStringRes(R.string.从页面获取视频), "false", 2))
        fnCard1.addItem(EdListItem("匹配规则", App.getStringRes(R.string.匹配文件正则), "", 12))
        fnCard1.addItem(EdListItem("协议头", App.getStringRes(R.string.协议头), "", 12))
        fnCard1.addItem(EdListItem("注入脚本", App.getStringRes(R.string.注入脚本), "", 12))
        fnCard1.listView.nAdapter?.onItemClickListener = MultiListener(this, 2)
        // Text edits and checkbox toggles are written straight back into the backing list, so
        // createEon sees them without a separate save step.
        fnCard1.listView.nAdapter?.onTextChangedCallback = { text, index ->
            (fnCard1.listView.list[index] as EdListItem).value = text
        }
        fnCard1.listView.nAdapter?.onCheckedCallback = { b, index ->
            fnCard1.listView.list[index].value = b.toString()
        }
        list.add(fnCard1)

        // 界面操作
        val viewListener = MkListenerImpl(this)
        viewCard = QrCardData(ctx, viewListener)
        viewCard.setName(App.getStringRes(R.string.界面操作))
        viewCard.setElementToolsVisible(true)
        list.add(viewCard)

        //加载代码
        if(eon != null){
            // A missing key is skipped, and that card keeps its defaults or stays empty.
            eon.getEONObj("嗅探")?.let {
                ExtUtils.fillListFromEon(fnCard1.listView.list, it)
                fnCard1.listView.re()
            }
            eon.getArrayObj("接口")?.let { fnCard2.loadFromArray(it) }
            eon.getArrayObj("界面操作")?.let { viewCard.loadFromArray(it) }
            eon.getArrayObj("数据")?.let { varCard.loadFromArray(it) }
        }
        return list
    }

    /**
     * Only the variable card is exposed as card data. The play-address and view-operation cards
     * are not.
     */
    override fun getCardData(): QrCardData? = varCard

}
