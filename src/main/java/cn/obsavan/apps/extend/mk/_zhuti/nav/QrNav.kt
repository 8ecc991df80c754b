/*
 * Builds the editor views for a navigation bar from an EON object and writes them back out.
 * createViews turns "属性" into a KrCardAttr panel with height and side-margin seekbars. It fills a
 * QrNavLayout with buttons and search boxes from "数据". createEon reads both lateinit fields, so it
 * must run only after createViews.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav

import android.view.View
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr
import cn.obsavan.apps.extend.mk.MkEditorHost

class QrNav(editor: InputEditor): MkEditorHost(editor) {
    lateinit var mAttr: KrCardAttr
    lateinit var mLayout: QrNavLayout

    override fun createViews(obj: EONObj?): List<View> {

        val list = ArrayList<View>()

        val setup = obj?.getEONObj("属性")?:EONObj()
        mAttr = createAttr()
        // The change callback can fire before mLayout is assigned below, so it checks
        // isInitialized first. It reads 高度 from setup, with 50 as the default.
        mAttr.inin(source, setup) {
            if (::mLayout.isInitialized) mLayout.setNavHeight(setup.int_("高度", 50))
        }

        mAttr.factory.addSeekbar("高度", 20, 100, 50)
        mAttr.factory.addSeekbar("两侧边距", 0, 50, 0)
        list.add(mAttr)

        val datas = obj?.getArrayObj("数据")?:EONArray()
        mLayout = QrNavLayout(ctx, source)
        // An entry is either an object tagged by 类型 or a key-value pair whose name is the type.
        // Other type strings and other entry kinds are skipped, and a value that is not an object
        // becomes an empty EONObj.
        datas.datas.forEach { item ->
            if (item is EONObj) {
                when(item.getStr("类型")){
                    "按钮" -> mLayout.addButton(item)
                    "搜索框" -> mLayout.addSearch(item)
                }
            } else if (item is EonK2V) {
                when(item.name){
                    "按钮" -> mLayout.addButton(item.value as? EONObj ?: EONObj())
                    "搜索框" -> mLayout.addSearch(item.value as? EONObj ?: EONObj())
                }
            }
        }
        list.add(mLayout)

        // 传入高度
        mLayout.setNavHeight(obj?.getEONObj("属性")?.int_("高度", 50)?:50)

        return list
    }

    override fun createEon(): EONObj {
        val obj = EONObj()
        obj.put("属性", mAttr.eon)
        val datas = EONArray()
        datas.datas.addAll(mLayout.itemdata)
        obj.put("数据", datas)
        return obj
    }
}
