/*
 * Holds the button layout and the per-button attribute panel of the touch navigation editor. datas
 * keeps one EONObj per button, matched by the POSITION tag set on each button. setStyle swaps the
 * layout and wires the buttons, refreshButtons pads datas and binds the icons, and onPositionClick
 * selects a button and fills frameAttr with its icon, size and operation rows. curSelect is -1
 * when nothing is selected, and resetButtons restores that state along with hiding the panel.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ViewClickDispatcher
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.view.setup.SetupItemFactory
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils

@SuppressLint("ViewConstructor")
class TouchNavData(context: Context, val listener: InputEditor): FrameLayout(context) {
    val datas = ArrayList<EONObj>()
    var curSelect = 0
    var frameContent: FrameLayout
    var frameAttr: LinearLayout
    

    init {
        inflate(context, R.layout.kz_mk_touchnav_r_data,this)
        frameContent = findViewById(R.id.frameContent)
        frameAttr = findViewById(R.id.frameAttr)
    }

    fun getAllBtn(): List<View>{
        val ids = listOf(R.id.v1s,R.id.v2s,R.id.v3s,R.id.v4s,R.id.v5s)
        val ls =ArrayList<View>()
        for(i in 0 .. ids.size-1){
            val obj = frameContent.findViewById<View>(ids[i])
            // Collects v1s to v5s in order and stops at the first one the layout lacks, so a gap
            // yields only the buttons before it.
            obj?: kotlin.run { return ls }
            ls.add(obj)
        }
        return ls
    }

    fun setStyle(style: String){
        frameContent.removeAllViews()
        val cv:View = when(style){
            "A3"-> inflate(context,R.layout.kz_mk_nav2_a3,null)
            "L2"-> inflate(context,R.layout.kz_mk_nav2_l2,null)
            "R2"-> inflate(context,R.layout.kz_mk_nav2_r2,null)
            "A5"-> inflate(context,R.layout.kz_mk_nav2_a5,null)

            else-> inflate(context,R.layout.kz_mk_nav2_a1,null)
        }
        frameContent.addView(cv)
        val btns = getAllBtn()
        // Pads datas until it has one more entry than there are buttons; three buttons and an
        // empty list add four default entries with the placeholder icon and an empty operation.
        while (datas.size<=btns.size){
            datas.add(
                EONObj("{图标:\"img:qm\",操作:''}")
            )
        }

        for(i in 0 .. btns.size-1){
            btns[i].setTag(R.id.POSITION, i)
            // Clicks go through ViewClickDispatcher with code 2, and long presses open the move
            // dialog.
            btns[i].setOnClickListener(ViewClickDispatcher(this,2))
            btns[i].setOnLongClickListener(ButtonLongClickListener(this,btns))
        }
        refreshButtons()
        resetButtons()
    }

    fun refreshButtons(){
        val btns = getAllBtn()
        for(i in 0 .. btns.size-1){
            btns[i].setTag(R.id.POSITION, i)
            // Padding keeps datas[i] valid for bindButton.
            if(datas.size < i+1) {
                datas.add(EONObj("{图标:\"img:qm\",操作:''}"))
            }
            bindButton(i)
        }
    }

    fun bindButton(i: Int){
        // Looks up the image by the id name v{i+1} across the whole panel, which is a different
        // view from the v{i+1}s button.
        val btn = findViewById<ImageView>(DimenUtils.getResId(context,"v${i+1}","id"))
        val ico = datas[i].getStr("图标")
        ico?.let {
            Widget.loadImage(context, btn, it,true)
        }
        // Icon size is in dp and defaults to 15; a stored 20 sets both width and height to
        // dpToPx(20).
        val size = datas[i].int_("图标大小",15)
        btn.layoutParams.width = ViewUtils.dpToPx(size)
        btn.layoutParams.height = ViewUtils.dpToPx(size)
        btn.requestLayout()
    }

    fun resetButtons(){
        // -1 matches no POSITION tag, so the next click on any button selects it.
        curSelect=-1
        frameAttr.visibility = View.GONE
        for(i in 1 .. 5){
            val obj = frameContent.findViewById<View>(
                context.resources.getIdentifier("v$i","id", context.packageName)
            )
            obj?.let {
                if(it is ImageView){
                    val c = ColorUtils.resolveColor(android.R.color.white)
                    if (it is ImageView) {
                        it.imageTintList = ColorStateList.valueOf(c)
                    } else if (it is TextView) {
                        it.setTextColor(c)
                    }
                    // The v{i}x view of each button is hidden here, and onPositionClick shows it
                    // only for the selected button.
                    frameContent.findViewById<View>(
                        context.resources.getIdentifier("v$i"+"x","id", context.packageName)
                    )?.let { x -> x.visibility = View.GONE }
                    it.requestLayout()
                }
            }
        }
    }

    companion object{
        @JvmStatic
        fun onPositionClick(editor: TouchNavData, view: View){
            val position = view.getTag(R.id.POSITION) as Int
            // Clicking the selected button again clears the selection and hides the panel.
            if(position == editor.curSelect){
                editor.resetButtons()
                return
            }
            editor.resetButtons()

            editor.curSelect = position
            editor.frameAttr.visibility = View.VISIBLE
            editor.frameContent.requestLayout()

            val btn = editor.frameContent.findViewById<View>(
                editor.context.resources.getIdentifier("v${position+1}","id", editor.context.packageName)
            )
            if(btn is ImageView){
                val c = ColorUtils.resolveColor( R.color.select)
                if (btn is ImageView) {
                    btn.imageTintList = ColorStateList.valueOf(c)
                } else if (btn is TextView) {
                    btn.setTextColor(c)
                }
                editor.frameContent.findViewById<View>(
                    editor.context.resources.getIdentifier("v${position+1}x","id", editor.context.packageName)
                )?.visibility = View.VISIBLE
            }

            // The panel is rebuilt from datas[position], and each row's listener is handed that
            // entry and the position.
            editor.frameAttr.removeAllViews()
            val obj = editor.datas[position]

            SetupItemFactory().apply {
                context = editor.context
                parent = editor.frameAttr
                addDivider()
                var str = obj.str("图标","")
                val btnImg = addClickValueItem("图标", str)
                btnImg.setOnClickListener(IconClickListener(editor,str,obj,"图标",btnImg, position))
                var si = obj.int_("图标大小",15)
                // The seek bar is offset by 5: a stored size of 15 starts it at 10, with 40 as its
                // maximum, and the offset is passed to TouchNavDataSeekCallback.
                addSeekItem("图标大小","$si",si-5,40, TouchNavDataSeekCallback(5,obj,"图标大小",editor,position))
                addDivider()

                var opi = obj["操作"]
                // Only an EonE3 operation value is shown; anything else shows an empty value.
                val opbtn = addValueItem("选中操作",if(opi is EonE3) opi.value else "")
                opbtn.setOnClickListener(OperationClickListener(obj,"操作",editor,opbtn,position))
            }
        }
    }


}
