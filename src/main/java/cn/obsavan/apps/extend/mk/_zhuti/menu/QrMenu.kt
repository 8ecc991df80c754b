/*
 * Builds the editor for a menu setup. It reads an EON object whose "属性" entry fills a settings
 * panel (mAttr) and whose "数据" array fills an item list (QrMenuData), and returns both as views.
 * createEon writes them back under the same two keys. createViews must run first, because
 * createEon reads both lateinit fields.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.jusou.R

class QrMenu(source: InputEditor): MkEditorHost(source) {
    lateinit var mAttr:KrCardAttr
    lateinit var mData:QrMenuData

    override fun createViews(obj: EONObj?): MutableList<View> {
        val list= mutableListOf<View>()


        // With a null obj or no "属性" entry, an empty object is used, so the callbacks below always
        // have an object to write to.
        val oAttr=obj?.getEONObj("属性") ?: EONObj()

        mAttr=createAttr()
        mAttr.inin(source, oAttr, QrMenuAttrCallback(
            this,
            oAttr
        ))

        val factory=mAttr.factory

        val pzfs= listOf("上图下文","左图右文")
        factory.addDialogSelectView("项目样式",
            pzfs[0], QrMenuAttrValueCallback(
                pzfs,
            oAttr,
            "项目样式",
            this
        ))

        val iconData= listOf(
            "高度",
            "宽度")

        for (id in iconData){
            // A missing key reads as -1, which the mapping below turns into step 1.
            var id1=oAttr.int_(id, -1)
            val vSize= factory.formatSpecialSize(id1)
            // Maps the size to a seek step: -2→0, -1→1, 0→2; positive sizes become steps of 20
            // after the same offset of 2, e.g. 100→7, and 30→3 by integer division.
            val seekId = if(id1<=0){
                id1+2
            }else{
                id1/20+2
            }

            val seek = factory.addSeekItem(id,vSize,seekId,12,
                QrMenuAttrSeekValueFun(-2, factory, oAttr, id)
            )
            // Tapping the value label opens numeric entry, so sizes that no seek step reaches can
            // still be typed in.
            seek.findViewById<TextView>(R.id.seekValue).setOnClickListener(SeekValueClickListener(id, oAttr, seek, factory))

        }



        factory.addSeekbarWithName("圆角","圆角",0,100,0,"dp")


        factory.addSeekbarWithName("行数", "单页显示行数", 1, 20, 3, "")
        factory.addSeekbar("列数", 1, 10, 5)
        factory.addSeekbar("图标大小",10,50,20)
        factory.addSeekbar("字体大小", 0, 28, 14)


        factory.addSwitchView("底部滑起","底部滑起(调用 M.菜单() 时有效)",false)
        factory.addSwitchView("主菜单","显示插件中\"加入到主菜单\"的项目",false)

        list.add(mAttr)

        mData=QrMenuData(ctx,source)
        list.add(mData)

        // The same "属性" object is bound to the list. The "数据" array is ignored while the list has
        // no adapter, since QvListView.set returns early in that case.
        obj?.run {
            getEONObj("属性")?.let {
                mData.bindConfig(it)
            }
            getArrayObj("数据")?.let { mData.listView.set(it) }
        }


        return list
    }

    /**
     * Throws if createViews has not run, since both fields are lateinit.
     */
    override fun createEon(): EONObj {
        val n= EONObj()

        n.put("属性",mAttr.eon)
        n.put("数据",mData.toEonArray())

        return n
    }
}
