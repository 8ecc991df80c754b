/*
 * Builds the editor panel's three cards (attribute settings, interface operations and a
 * data-variable tree) and fills them from a saved EON object when one is given. createViews must
 * run before getCardData or createEon, because it sets the lateinit cards that they read.
 * createEon writes the cards back under the same three keys that createViews reads, so the panel
 * can be saved and restored.
 */
package cn.obsavan.apps.extend.mk._manban.biaoqianji

import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class BiaoQianKuaiMianBan(source: InputEditor) : MkEditorHost(source) {
    /**
     * Exposes the data card; calling this before createViews throws because mVar is lateinit.
     */
    override fun getCardData(): QrCardData? = mVar

    lateinit var mAttr: KrDataCard
    lateinit var mVar: QrCardData
    lateinit var mViewVar: QrCardData

    override fun createViews(obj: EONObj?): List<View> {
        val list = ArrayList<View>()
        mAttr = createCard(App.getStringRes(R.string.属性),true)
        mAttr.addItem(EdListItem("视图",App.getStringRes(R.string.视图),"", 0))
        // A tap on the view row opens a text prompt at the touch point, while a tap on any other
        // row focuses its value field and selects the text for overwriting.
        mAttr.listView.nAdapter?.setOnItemClickListener { _, view, i ->
            val item = mAttr.listView.list.get(i)
            if(item!=null){
                if(item.name==App.getStringRes(R.string.视图)){
                    source.showText(mAttr.listView.downX,view.getY(), "",
                        AttrValueCallback(item,this,i)
                    )
                }else {
                    // If the lookup gives null or a view that is not an EditText, the tap does
                    // nothing.
                    val ed = mAttr.listView.nAdapter?.getViewByPosition(mAttr.listView, i, R.id.value)
                    if (ed is EditText) {
                        ed.requestFocus()
                        ed.selectAll()
                    }
                }
            }
        }
        mAttr.listView.nAdapter?.onTextChangedCallback = AttrTextCallback(this)
        mAttr.listView.nAdapter?.onCheckedCallback = AttrBoolCallback(this)
        list.add(mAttr)

        mViewVar = QrCardData(ctx, MKR.getMkListener(this))
        mViewVar.setName(App.getStringRes(R.string.界面操作))
        mViewVar.setElementToolsVisible(true)
        list.add(mViewVar)

        val ch = MkVarListItem("表项")
        ch.addChild(MkVarListItem(1, "标题"))
        ch.type = 2
        mVar = QrCardData(ctx, MKR.getMkListener(this))
        mVar.appendItem(MkVarListItem(1, "源"))
        mVar.appendItem(ch)
        mVar.rebuildList()
        list.add(mVar)

        // Each key is optional, and a missing one leaves that card at the defaults built above.
        // These keys must match the ones in createEon.
        if(obj!=null){
            obj.getEONObj("属性")?.let {
                ExtUtils.fillListFromEon(mAttr.listView.list,it)
                mAttr.listView.re()
            }
            obj.getArrayObj("数据")?.let {
                mVar.loadFromArray(it)
            }
            obj.getArrayObj("界面操作")?.let {
                mViewVar.loadFromArray(it)
            }
        }
        return list
    }

    override fun createEon(): EONObj {
        val eon = EONObj()
        eon.put("属性",ExtUtils.listToEonObj(mAttr.listView.list))
        eon.put("界面操作",mViewVar.toEonArray())
        eon.put("数据",mVar.toEonArray())
        return eon
    }
}
