/*
 * Hosts an editable menu made of a grid list of item records and a panel, frameAttr, where the
 * selected item's title, icon and three action scripts are edited. Items are EONObj records keyed
 * by 标题, 图标, 选中, 点击 and 长按. bindConfig reads layout settings from an EON config, applies them to
 * the grid's adapter and reloads the current items. showAddMenu appends a blank item or one built
 * from an app function, or clears the list. showItemEditor and resetSelection keep the adapter's
 * selected position and the panel in step.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import cn.wellalix.frame.vue.videoplayer.ActionDispatcher
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.extend.mk.MkSetupFactory
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.toolutils.ColorUtils

@SuppressLint("ViewConstructor")
class QrMenuData(context:Context, val listener: InputEditor):FrameLayout(context) {
    var frameList:FrameLayout
    var listView: QvListView
    val frameAttr:LinearLayout
    var root:View
    var curLongItemPosition = 0
    var longclickMenuView: View? = null

    var style:String

    companion object{
        const val defaultPosition = 0

        @JvmStatic
        fun showAddMenu(menu:QrMenuData,view:View){
            val x = ViewUtils.getScreenX(view).toFloat()
            val y = ViewUtils.getScreenY(view).toFloat()

            val ss = arrayOf(App.getStringRes(R.string.添加), App.getStringRes(R.string.清空), App.getStringRes(R.string.应用功能))
            DiaUtils.showRadioStrings(x,y,{ i->
                when(i){
                    0 -> {
                        val eon = EONObj()
                        eon.put("图标", "img:jia")
                        eon.put("标题", "新项目")
                        menu.listView.add2(eon)

                        // The new item was appended last, so its index is size - 1; with three
                        // items already present it is 3.
                        menu.showItemEditor(menu.listView.nList.size - 1)
                    }
                    1 -> {
                        DiaUtils.showConfirmText(App.getStringRes(R.string.清空确认)){
                            // Only answer 0 clears the list; any other answer leaves it untouched.
                            if(it != 0)return@showConfirmText
                            menu.listView.nList.clear()
                            menu.listView.re()
                            // Clearing also drops the selection and the panel, which could
                            // otherwise refer to a removed item.
                            menu.resetSelection()
                        }
                    }
                    2 -> {
                        val x = ViewUtils.getScreenX(view).toFloat()
                        val y = ViewUtils.getScreenY(view).toFloat()
                        Widget.showFunctionList({
                            val eon = EONObj()
                            eon.put("标题", it.name)
                            eon.put("图标", it.img)

                            // Each action is copied only when the function supplies it as a
                            // String, and it is wrapped in EonE3. Values of other types are
                            // skipped, and the key stays absent.
                            val dian = it.getData("点击")
                            if(dian is String)
                            {
                                eon.put("点击", EonE3(dian))
                            }

                            val longclick = it.getData("长按")
                            if(longclick is String)
                            {
                                eon.put("长按", EonE3(longclick))
                            }

                            val select = it.getData("选中")
                            if(select is String)
                            {
                                eon.put("选中", EonE3(select))
                            }


                            // Unlike option 0, this item is appended without opening its editor.
                            menu.listView.add2(eon)
                        },x,y)
                    }
                }

            },*ss)
        }
    }

    init {
        root = inflate(context, R.layout.kz_mk_menu_r_data,this)

        frameList = root.findViewById(R.id.frameList)
        listView = root.findViewById(R.id.qvlist)
        frameAttr = root.findViewById(R.id.frameAttr)

        // Row gestures are handled by QvItemTouchCallback, which receives this view so it can
        // reach the list.
        ItemTouchHelper(QvItemTouchCallback(this)).attachToRecyclerView(listView)



        findViewById<View>(R.id.btnMore).setOnClickListener(EditorClickDispatcherC(this,4))

        style = ""
    }

    fun resetSelection(){
        // With no adapter n is -1 and nothing is redrawn. Otherwise the old selected row is marked
        // -2 and redrawn so its highlight goes away.
        val n = listView.nAdapter?.selectedPosition ?: -1
        if(n != -1)
        {
            listView.nAdapter?.selectedPosition = -2
            listView.re(n)
        }
        // The panel is emptied and hidden on every call, so the next showItemEditor starts with no
        // views.
        frameAttr.removeAllViews()
        frameAttr.visibility = GONE
    }

    fun bindConfig(eon: EONObj)
    {
        eon.getInt("高度")
        // A missing 宽度 or 图标大小 counts as 0, and a missing 列数 gives one column.
        val wid = eon.getInt("宽度") ?: 0
        val n = eon.getInt("列数") ?: 1
        eon.getInt("行数")
        val img = eon.getInt("图标大小") ?: 0
        val tSize = eon.getInt("字体大小") ?: 0
        val style = eon.getStr("项目样式")

        // Any 项目样式 other than 左图右文, including none, uses the 上图下文 item layout. The local style is
        // separate from the style property, which stays as set in init.
        val layoutId = when(style)
        {
            "上图下文" ->{
                R.layout.mk_theme_menu_v_item_stxw
            }
            "左图右文" ->{
                R.layout.mk_theme_menu_v_o_ztyw
            }
            else -> {
                R.layout.mk_theme_menu_v_item_stxw
            }
        }

        // A width of 0 or less becomes -1, which Android layout params read as match parent; a
        // width of 120 becomes 120 dp converted to pixels.
        listView.layoutParams.width = if(wid <= 0)-1 else ViewUtils.dpToPx(wid)
        listView.setupGrid(layoutId,n)
        listView.nAdapter?.appId = listener.getVersion()
        listView.nAdapter?.baseDir = listener.getTitle()
        listView.nAdapter?.selectedColor = ColorUtils.resolveColor(R.color.select)
        listView.nAdapter?.normalColor = ColorUtils.resolveColor(R.color.name)

        // The value -2 marks no row as selected until showItemEditor sets one.
        listView.nAdapter?.selectedPosition = -2

        // An icon size of 0 keeps 0 for both sides; a size of 32 gives 32 dp in pixels for both
        // height and width.
        val spx = if(img != 0) ViewUtils.dpToPx(img) else 0
        listView.nAdapter?.imageHeight = spx
        listView.nAdapter?.imageWidth = spx
        listView.nAdapter?.titleTextSize = tSize

        listView.nAdapter?.onItemClickListener = QrMenuItemClickListener(this)
        listView.nAdapter?.onItemLongClickListener = ActionDispatcher(this,7)
        // The list is reloaded from its own current items, so they are rebound under the new grid
        // layout and adapter settings.
        listView.set(toEonArray())
    }

    fun showItemEditor(position: Int) {
        // Resetting first removes the previous item's editors and highlight. position must be a
        // valid index into nList.
        resetSelection()

        frameAttr.visibility = View.VISIBLE

        val item = listView.nList[position]

        listView.nAdapter?.selectedPosition = position
        listView.re(position)
        // The factory edits this item's record, and each change redraws only this row.
        MkSetupFactory(context, frameAttr,listener,item){
            listView.re(position)
        }.apply {
                addDivider()
                addTextInputView("标题", "未命名")
                addImageSelectView("图标", "img:setup")
                addDivider()
                addE3ContentView("选中", "是否选中")
                addDivider()
                addE3ContentView("点击", "点击操作")
                addDivider()
                addE3ContentView("长按", "长按操作")
        }

    }

    fun toEonArray():EONArray{
        val array = EONArray()
        // Items are put into the new array in list order.
        for(e in listView.nList)
            array.put(e)
        return array
    }


}
