/*
 * Edits a horizontal navigation bar made of buttons and search boxes, each described by an EONObj
 * property map. The children of vsFrame and the entries of itemdata are kept in the same order,
 * and each child's R.id.TAG holds its index, so click handlers can find the matching data. Tapping
 * an item opens frameData with property controls built by MkSetupFactory, whose update callback
 * re-applies the map to the selected view. A long press moves or deletes an item; both lists
 * change together and updateTags renumbers the children.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.get
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.mk.MkSetupFactory
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import cn.obsavan.toolutils.ColorUtils

@SuppressLint("ViewConstructor")
class QrNavLayout(context: Context?, val listener: InputEditor) : LinearLayout(context) {
    val view: View = View.inflate(context, R.layout.kz_mk_nav_r_layout, this)
    val vsFrame: LinearLayout = view.findViewById(R.id.vsFrame)
    val frameData: FrameLayout = view.findViewById(R.id.frameData)
    val frameAttr: LinearLayout = view.findViewById(R.id.frameAttr)
    val viewPositionTips: View = view.findViewById(R.id.viewPosition)
    /**
     * Property maps in the same order as the children of vsFrame, so one index addresses both.
     */
    val itemdata = ArrayList<EONObj>()
    /**
     * Index of the item whose properties are shown; -1 means none is selected.
     */
    var curSelPositoin = -1 // 当前选中位置

    init {
        // The add menu offers three choices: a plain button, a search box, or a button built from
        // an entry in the app's function list.
        view.findViewById<View>(R.id.btnAdd).setOnClickListener { v ->
            DiaUtils.showRadioMini(ViewUtils.getScreenX(v), ViewUtils.getScreenY(v), {
                when(it){
                    0->{
                        // A new button gets weight 1, icon size 10 and a menu icon before it is
                        // added and first drawn.
                        addButton(EONObj().also {
                            it["权重"] = 1
                            it["图标大小"] = 10
                            it["图标"] = "img:caidan"
                        })
                    }
                    1->{
                        // A search box starts with weight 3 (three times a default button), font
                        // size 15 and left-aligned text.
                        addSearch(EONObj().also {
                            it["权重"] = 3
                            it["字体大小"] = 15
                            it["文本对齐"] = "左"
                        })
                    }
                    2->{
                        Widget.showFunctionList({
                            addButton(EONObj().also { obj ->
                                obj["图标"] = it.img
                                // The click action is copied only when the function's data is a
                                // String, wrapped as an EonE3; otherwise the button has no click
                                // action.
                                it.getData("点击")?.let {
                                    if (it is String){
                                        obj["点击"] = EonE3(it)
                                    }
                                }
                            })
                        }, ViewUtils.getScreenX(v), ViewUtils.getScreenY(v))
                    }
                }
            }, App.getStringRes(R.string.按钮),App.getStringRes(R.string.搜索框),App.getStringRes(R.string.应用功能))
        }
        // The property panel stays hidden until an item is tapped.
        frameData.visibility = GONE
    }

    fun showEditerData(position:Int){
        // Tapping the item already being edited closes the panel, so the same tap toggles it.
        if (frameData.visibility == VISIBLE && curSelPositoin == position){
            frameData.visibility = GONE
            return
        }
        frameData.visibility = VISIBLE
        curSelPositoin = position
        val obj = itemdata[position]

        val editView = vsFrame.getChildAt(position)
        // Centres the pointer under the tapped item: at screen x 300 with width 100 and 45dp equal
        // to 90px, the pointer sits at 300 + 50 - 90 = 260.
        viewPositionTips.x = ViewUtils.getScreenX(editView) + (editView.width/2) - ViewUtils.dpToPx(45)

        frameAttr.removeAllViews()
        View(context).setBackgroundColor(ColorUtils.resolveColor(R.color.red))
        MkSetupFactory().also {
            // Reads curSelPositoin when a control changes rather than capturing position, and
            // picks the refresh method from the item's stored "类型".
            it.upListener={
                val b = vsFrame.getChildAt(curSelPositoin)
                val obj = itemdata[curSelPositoin]
                when(obj.get("类型")){
                    "搜索框"->refreshSearch(obj,curSelPositoin)
                    "按钮"->reBtnView(obj,curSelPositoin)
                }
            }
            it.context = context
            it.parent = frameAttr
            it.listener = listener
            it.eon = obj
            it.addSeekbar("权重",1,10,1)
            it.addDivider()
            // 搜索框
            if (vsFrame.getChildAt(position) is QvNavSearch) {
                it.addColorSelectView("底色")
                it.addColorSelectView("暗色底色")

                it.addDivider()

                it.addSeekbar("圆角",0,100, 0)
                it.addSeekbar("高度",8,100, 8)
                it.addSeekbar("字体大小",8,35, 15)

                it.addTagSelectView("文本对齐","左","左","中","右")
                it.addTagSelectView("显示内容","标题","标题","地址")
            } else {
                it.addImageSelectView("图标","img:setup")
                it.addSeekbar("图标大小",8,50, 16)
            }

            // 间隔设置
            for(m in listOf("左","上","右","下")){
                it.addSeekbar("${m}间距",0,30,0)
            }

            // The swipe-up module entry opens showModulePicker, which writes the chosen path under
            // the "上滑" key.
            it.addDivider()
            //上滑
            it.addValueItem("上滑展示模块",obj.str("上滑", "")).also { v ->
                v.setOnClickListener { clicked -> showModulePicker(v, it, obj, "上滑", clicked) }
            }

            it.addDivider()
            //点击
            if(vsFrame.getChildAt(position) !is QvNavSearch) {
                it.addE3ContentView("点击","被点击操作")
                it.addDivider()
            }
            it.addE3ContentView("长按","被长按时操作")
        }
    }


     fun setLeft2RightPadding(padding:Int){
         vsFrame.setPadding(ViewUtils.dpToPx(padding),0,ViewUtils.dpToPx(padding),0)
    }

    /**
     * Values above 1 are taken as dp and shrunk by the ratio of 40dp to the screen width: with
     * 40dp = 120px and a width of 1080, 50dp = 150px becomes 150 - 16.67, truncated to 133. Values
     * of 1 or less are used raw as a layout height, and anything below -2 becomes 0.
     */
    fun setNavHeight(height:Int){
        if(height>1){
            val no40 = DimenUtils.dp2pxFloat(40f)/AppData.screenWidth
            vsFrame.layoutParams.height = (ViewUtils.dpToPx(height)-ViewUtils.dpToPx(height)*no40).toInt()
        }else{
            vsFrame.layoutParams.height = if(height < -2)0 else height
        }
        vsFrame.requestLayout()
    }

    fun addButton(eon: EONObj){
        eon["类型"] = "按钮"
        val it = QvNavBtn(context)

        // The tag is read before adding, so it equals the index the new child will take at the
        // end.
        it.setTag(R.id.TAG, vsFrame.childCount)
        // width 0 and full height, the item is sized by its weight
        vsFrame.addView(it, 0, -1)
        itemdata.add(eon)

        it.setOnClickListener { v -> showEditerData(v.getTag(R.id.TAG) as Int) }
        it.setOnLongClickListener { v ->
            onItemLongClick(v, v.getTag(R.id.TAG) as Int)
            true
        }

        // The first draw uses the same index, now childCount - 1.
        reBtnView(eon, vsFrame.childCount-1)
    }

    fun addSearch(eon: EONObj){
        eon["类型"] = "搜索框"
        val it = QvNavSearch(context).also { it.ttAd.visibility = GONE }

        it.setTag(R.id.TAG, vsFrame.childCount)
        vsFrame.addView(it)
        itemdata.add(eon)

        it.setOnClickListener { v -> showEditerData(v.getTag(R.id.TAG) as Int) }
        it.setOnLongClickListener { v ->
            onItemLongClick(v, v.getTag(R.id.TAG) as Int)
            true
        }
        refreshSearch(eon, vsFrame.childCount-1)
    }

    /**
     * 显示按钮内容菜单..
     */
    fun onItemLongClick(view: View,position:Int){
        // The menu index picks move up, move down or delete; each case changes the views and
        // itemdata in step.
        DiaUtils.showRadioAt(view, {
            when(it) {
                0->{ // 上移
                    // The first item cannot move up and the last cannot move down, so these cases
                    // do nothing at the ends.
                    if (position <= 0) return@showRadioAt
                    val b = vsFrame.getChildAt(position)
                    vsFrame.removeViewAt(position)
                    vsFrame.addView(b, position - 1)
                    // Renumbers tags right after the view moves, so later taps map to the new
                    // positions.
                    updateTags()

                    val o = itemdata[position]
                    itemdata.removeAt(position)
                    itemdata.add(position-1,o)
                }
                1->{ // 下移
                    if (position >= itemdata.size-1) return@showRadioAt
                    val b = vsFrame.getChildAt(position)
                    vsFrame.removeViewAt(position)
                    vsFrame.addView(b, position + 1)
                    updateTags()

                    val o = itemdata[position]
                    itemdata.removeAt(position)
                    itemdata.add(position+1,o)
                }
                2->{ //删除
                    DiaUtils.showTextOkCancel("删除确认"){ t->
                        if (t == 0) {
                            // Removal happens only on confirmation (t == 0). The selection is
                            // cleared if the deleted item was selected, or shifted down one if it
                            // lay after the deleted item.
                            itemdata.removeAt(position)
                            vsFrame.removeViewAt(position)
                            updateTags()
                            if (position == curSelPositoin) {
                                frameData.visibility = GONE
                                curSelPositoin = -1
                            } else if (position < curSelPositoin) {
                                curSelPositoin--
                            }
                        }
                    }
                }
            }
        },"上移","下移","删除")
    }

    /**
     * 刷新按钮
     */
    fun reBtnView(obj:EONObj, position: Int){
        (vsFrame.get(position) as? QvNavBtn)?.let{
            // Does nothing if the child at position is not a button. Failures from applying the
            // properties are shown in a dialog instead of being thrown.
            try{
                it.applyAttr(obj){s-> listener.getLabel(s) }
                it.requestLayout()
            }catch (e:Exception){
                e.printStackTrace()
                DiaUtils.showTextSimple("error0:\n$e")
            }
        }
    }

    /**
     * 刷新搜索框
     */
    fun refreshSearch(obj:EONObj, position: Int){
        (vsFrame.get(position) as? QvNavSearch)?.let{
            // Like reBtnView, but only for search-box children and without label resolution.
            try {
                it.applyAttr(obj)
                it.requestLayout()
            }catch (e:Exception){
                e.printStackTrace()
                DiaUtils.showTextSimple("error2 :\n$e")
            }
        }
    }

    /**
     * 更新Tag位置
     */
    fun updateTags(){
        // Each child's tag becomes its current index in vsFrame.
        vsFrame.children.forEachIndexed { index, it ->
            it.setTag(R.id.TAG, index)
        }
    }

    companion object{
        val ZERO = 0
        /**
         * Binds a module path to eon[key] and mirrors it in the row's R.id.value text; "不设定"
         * clears both.
         */
        fun showModulePicker(view:View,factory:MkSetupFactory,eon:EONObj,key:String,v:View){
            DiaUtils.showRadioMini(ViewUtils.getScreenX(view), ViewUtils.getScreenY(view), {
                when(it){
                    0->{
                        // The chosen label is resolved to a file, parsed as an EONObj and its "类型"
                        // read; a read or parse failure gives an empty type, which is rejected.
                        factory.listener.showText(ViewUtils.getScreenX(view), ViewUtils.getScreenY(view),"") { path ->
                            val type = try{ EONObj(FileIOUtils.readFile2String(factory.listener.getLabel(path))).getStr("类型") ?: "" }
                            catch (e:Exception){ e.printStackTrace(); "" }

                            // Only modules of type "手势导航" are accepted; any other choice clears
                            // the stored key and the shown text.
                            if (type != "手势导航") {
                                DiaUtils.showTextSimple("暂仅支持模块类型为手势导航的模块")
                                view.findViewById<TextView>(R.id.value).text = ""
                                eon[key] = null
                            } else {
                                view.findViewById<TextView>(R.id.value).text = path
                                eon[key] = path
                            }
                            factory.notifyChanged()
                            factory.notifyChanged()
                        }
                    }
                    // Clears the binding and notifies the factory so the edited item is refreshed.
                    1->{
                        view.findViewById<TextView>(R.id.value).text = ""
                        eon[key] = null
                        factory.notifyChanged()
                    }
                }
            }, "选择模块", "不设定")
        }
    }
}
