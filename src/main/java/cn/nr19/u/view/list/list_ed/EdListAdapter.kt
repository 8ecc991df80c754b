/*
 * Binds each EdListItem to the row layout registered for its itemType, then fills that row in
 * convert according to the type. Field rows can report edits through onTextChangedCallback, and
 * type 17 switches report toggles through onCheckedCallback; each callback gets the new value and
 * the row position. Listeners left on a recycled row are removed before the new state is set, so
 * the reset is not reported as a user change.
 */
package cn.nr19.u.view.list.list_ed

import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import cn.obsavan.apps.extend.mk.MkCheckedChangeListener
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText

import adapter.MultiTypeListAdapter
import adapter.BaseViewHolder
class EdListAdapter:MultiTypeListAdapter<EdListItem, BaseViewHolder>{

    /**
     * Receives the new text and the row position. It is checked only at bind time, so it must be
     * set before rows bind, or rows already shown get no watcher.
     */
    var onTextChangedCallback:((String,Int)->Unit)? = null
    /**
     * Receives the new checked state and the row position from EdCheckChangeListener on type 17
     * rows.
     */
    var onCheckedCallback:((Boolean,Int)->Unit)? = null

    /**
     * Types 1 and 18 share one layout and differ only by the number input type set in convert.
     */
    init {
        addItemType(0,R.layout.edlist_item_con1)
        addItemType(1,R.layout.edlist_item_con1_num)
        addItemType(18,R.layout.edlist_item_con1_num)
        addItemType(12,R.layout.edlist_item_con1_edit)
        addItemType(11,R.layout.edlist_item_con1_paw)
        addItemType(2,R.layout.edlist_item_con1_swipe)
        addItemType(5,R.layout.edlist_item_setup_default)
        addItemType(6,R.layout.edlist_item_setup_subname)
        addItemType(8,R.layout.edlist_item_setup_tips)
        addItemType(10,R.layout.edlist_item_setup_tips2)
        addItemType(13,R.layout.edlist_item_setup_tips3)
        addItemType(14,R.layout.edlist_item_setup_swipe)
        addItemType(15,R.layout.edlist_item_mini_xian)
        addItemType(16,R.layout.edlist_item_mini_item)
        addItemType(17,R.layout.edlist_item_mini_swipe)
        addItemType(3,R.layout.edlist_item_text)
        addItemType(9,R.layout.edlist_item_setup_default_n_v)
        addItemType(19,R.layout.edlist_item_setup_null)

        addItemType(7,R.layout.edlist_item_con1_td)
    }

    constructor(list:MutableList<EdListItem>?) : super(list)


    override fun convert(helper: BaseViewHolder?, item: EdListItem?) {
        item ?: return
        helper?: return
        when(item.itemType){
            0,1,11,12,18->{
                // The name is shown with a full-width colon appended.
                helper?.setText(R.id.name,item.name + "：")
                val edit = helper?.getView<TextView>(R.id.value)
                (edit!!.getTag(R.id.value) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
                edit!!.text = item.value
                edit!!.hint = item.hint
                // A watcher is added only when a callback exists and the view is an EditText. It
                // is stored in the tag so the next binding can find and remove it.
                if(onTextChangedCallback!=null && edit is EditText){
                    val watcher = EdTextWatcher(this,helper)
                    edit!!.addTextChangedListener(watcher)
                    edit.setTag(R.id.value, watcher)
                }
                if(item.itemType==18){
                    edit.inputType = InputType.TYPE_CLASS_NUMBER
                }
                return;
            }
            // The name serves as the hint for both the inner EditText and the floating-label
            // wrapper.
            7->{
                (helper.getView<View>(R.id.value) as EditText).setText(item.value)
                (helper.getView<View>(R.id.value) as EditText).hint = item.name
                (helper.getView<View>(R.id.floatEditText) as FloatLabeledEditText).setHint(item.name)
                return;
            }

            // The name is parsed as HTML, so its markup renders as styled text.
            3->{///Text
                helper?.setText(R.id.name,Html.fromHtml(item.name))
                return;
            }
            16,17->{
                helper?.setText(R.id.name,item.name)

                // Visibility is set on both paths because a recycled row may still show its last
                // item's image.
                if(item.img.isNotEmpty()){
                    Widget.loadImage(mContext,helper.getView<View>(R.id.img) as ImageView,item.img,true)
                    helper?.setVisible(R.id.img,true)
                }else{
                    helper?.setVisible(R.id.img,false)
                }
                if(item.itemType==17){
                    // Detached first so that setChecked below reaches no earlier listener.
                    helper.getView<Switch>(R.id.switch1).setOnCheckedChangeListener(null)
                    // An empty value means off; otherwise toBoolean is true only for "true" in any
                    // letter case, so "1" gives off.
                    helper?.setChecked(R.id.switch1,if (StringUtils.isEmpty(item.value)) false else item.value.toBoolean())
                    helper?.setOnCheckedChangeListener(R.id.switch1,EdCheckChangeListener(this,helper)  )
                }
                return;
            }

            14->{
                val swi = helper?.getView<Switch>(R.id.switch1)
                swi!!.text = item.name
                // A recycled row still holds the listener of its last binding, which must not see this reset.
                swi.setOnCheckedChangeListener(null)
                swi!!.isChecked = if (StringUtils.isEmpty(item.value)) false else item.value.toBoolean()
                helper?.setOnCheckedChangeListener(R.id.switch1,MkCheckedChangeListener(this,helper,1))
                return;
            }
            2->{
                val swi = helper?.getView<Switch>(R.id.switch1)
                swi!!.text = item.name
                // A recycled row still holds the listener of its last binding, which must not see this reset.
                swi.setOnCheckedChangeListener(null)
                swi!!.isChecked = if (StringUtils.isEmpty(item.value)) false else item.value.toBoolean()
                helper?.setOnCheckedChangeListener(R.id.switch1,MkCheckedChangeListener(this,helper,1))
                return;
            }
            // Both the name and the value are rendered from HTML.
            10->{
                helper?.setText(R.id.name, Html.fromHtml(item.name))
                helper?.setText(R.id.value, Html.fromHtml(item.value))
                return;
            }

        }
        // This is the fallback for types with no branch; the null checks skip any layout that
        // lacks a name or value view.
        if(helper?.getView<View>(R.id.name)!=null){
            helper?.setText(R.id.name,item.name)
        }
        if(helper?.getView<View>(R.id.value)!=null){
            helper?.setText(R.id.value,item.value)
        }
    }
}
