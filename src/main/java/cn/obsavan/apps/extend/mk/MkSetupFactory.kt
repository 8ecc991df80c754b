/*
 * Builds settings rows inside parent, each tied to one key of eon. Most rows read their starting
 * value through eon's typed getters with a default, inflate or create a view, attach listeners and
 * add the view to parent. On change they put the new value under the key and then call
 * notifyChanged or upListener. Size and dialog rows store nothing themselves and hand the result
 * to a caller callback instead. The package's callback classes hold the factory and reach back
 * through eon and notifyChanged.
 */
package cn.obsavan.apps.extend.mk

import android.view.ViewGroup
import android.content.Context
import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherA
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.TagClickDispatcher
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ViewClickDispatcher
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.toolutils.view.setup.DecrementEditClickListener
import cn.obsavan.toolutils.view.setup.EditTextLongClickListener
import cn.obsavan.toolutils.view.setup.EditTextWatcher
import cn.obsavan.toolutils.view.setup.IncrementClickListener
import cn.obsavan.toolutils.view.setup.LongPressListener
import cn.obsavan.toolutils.view.setup.SetupItemFactory
import cn.obsavan.toolutils.view.setup.SwapTimerTouchListener
import cn.obsavan.toolutils.view.setup.TagClickListener
import cn.obsavan.toolutils.view.setup.TextInputWatcher
import cn.obsavan.toolutils.view.setup.TimerTouchListener

import com.blankj.utilcode.util.Utils

import cn.obsavan.toolutils.CountdownTimer
import kotlin.jvm.internal.Ref

/**
 * Builds settings rows bound to keys of `eon`. Every edit writes the new value into `eon` and then
 * calls `upListener`. `eon` and `upListener` must be assigned before any row is added or edited,
 * or the lateinit access throws.
 */
class MkSetupFactory() : SetupItemFactory() {

    /**
     * Fills the inherited context and parent plus the late-initialized fields; the no-argument
     * constructor leaves all of them for the caller to assign before any row is built.
     */
    constructor(context: Context, parent: ViewGroup, listener: InputEditor, eon: EONObj, upListener: () -> Unit) : this() {
        this.context = context
        this.parent = parent
        this.listener = listener
        this.eon = eon
        this.upListener = upListener
    }

    lateinit var eon : EONObj
    lateinit var upListener: () -> Unit
    lateinit var listener: InputEditor

    /**
     * Uses the same write-then-notify order as every row; value goes to eon.put unchanged, null
     * included.
     */
    fun putValue(key:String, value:Any?) {
        eon.put(key,value)
        notifyChanged()
    }

    /**
     * Single path to upListener for the callback classes, which hold the factory rather than the
     * listener.
     */
    fun notifyChanged(){
        upListener.invoke()
    }

    // -1 and -2 are the layout size constants for "match" and "wrap"
    fun formatSpecialSize(it:Int) : String {
        // Any other number is shown as its plain digits, so 48 gives "48".
        return when(it) {
            -1 -> "铺满(-1)"
            -2 -> "自适应(-2)"
            else -> it.toString()
        }
    }

    // A size row: match (-1), wrap (-2) or a typed number, handed to callback with the value view
    fun addSpecialSizeSetupView(name: String, text: String, def: Int, callback: (Int, TextView) -> Unit) {
        // The row shows text, not a value from eon, and nothing is stored here; callback must
        // write and display the chosen size itself.
        val view = addClickValueItem(name, text)
        val valueView = view.findViewById<TextView>(R.id.value)
        view.setOnClickListener {
            // The mini radio dialog opens at the row's screen position; index 0 maps to -1, index
            // 1 to -2, and any other index opens a number input prefilled with def, whose text is
            // passed through StringUtils.toInt.
            DiaUtils.showRadioMini(ViewUtils.getScreenX(it), ViewUtils.getScreenY(it), { i ->
                when (i) {
                    0 -> callback(-1, valueView)
                    1 -> callback(-2, valueView)
                    else -> DiaUtils.showInputNum(name, { v -> callback(StringUtils.toInt(v), valueView) }, name, def.toString())
                }
            }, formatSpecialSize(-1), formatSpecialSize(-2), name)
        }
    }

    fun addDialogSelectView(key:String, defvalue:String, callback:(TextView) -> Unit) {
        // The row is labelled with the key and shows the stored string or defvalue; a tap hands
        // the value view to callback through the dispatcher, so any write to eon is the callback's
        // job.
        val value = eon.str(key, defvalue)
        val view = addClickValueItem(key, value)
        view.setOnClickListener(ViewClickDispatcher(callback, 1))
    }

    fun addSeekbar(key:String, min:Int, max:Int, def:Int, unit:String="") {
        addSeekbarWithName(key, key, min, max, def, unit)
    }

    @SuppressLint("SetTextI18n")
    fun addSeekbarWithName(key:String, name: String, min:Int, max:Int, def:Int, unit:String) {
        // The seekbar runs from 0 to max-min and stores progress plus min; with min 10, max 50 and
        // a stored 30, progress is 20 of 40, and dragging to 25 stores 35.
        val value = eon.int_(key, def)
        addSeekItem(name, "${value}${unit}", value-min, max-min, { vp,vt ->
            val value = vp + min
            vt.text = "${value}${unit}"
            eon.put(key, value)
            upListener.invoke()

        }, { sk, vt ->
            vt.setOnClickListener {
                // Tapping the value text opens a number input prefilled with def, not the current
                // value; a typed number below min is raised to min and stored, and the seekbar is
                // moved to match before the label is updated.
                DiaUtils.showInputNum(name, {
                    var value = it.toInt()
                    if (value<min) value = min
                    eon.put(key, value)
                    sk.progress = value - min
                    upListener.invoke()
                    vt.text = "${value}${unit}"
                }, name, def.toString())
            }
        })
    }


    fun addImageSelectView(key:String, defvalue:String) {
        // The value read here is passed to the click handler as it stands when the row is built.
        val value = eon.str(key, defvalue)
        val view = addClickValueItem(key, value)
        view.setOnClickListener(MkClickHandler(
                this, value, key, view
        ))
    }

    fun addE3ContentView(key:String, name:String) {
        // Anything stored under key that is not an EonE3, or nothing at all, shows as empty text.
        val obj = eon.get(key)
        val value = (obj as? EonE3)?.value ?: ""
        val v = addValueItem(name, value)
        v.setOnClickListener(E3ContentClickListener(this, key, v))
    }

    fun addTextInputView(key:String, hint: String) {
        val defvalue = eon.str(key, "")
        val view = View.inflate(context, R.layout.setup_item_inputvalue, null)

        view.findViewById<TextView>(R.id.name).let {
            // Taps on the label go to the dispatcher together with the value field.
            it.setOnClickListener(EditorClickDispatcherA(view.findViewById(R.id.value), 7))
            view.findViewById<EditText>(R.id.value).apply {
                // Every change to the field stores the string as typed under key, then notifies.
                addTextChangedListener(TextInputWatcher({
                    eon.put(key, it)
                    notifyChanged()
                }))
                setText(defvalue)
                setHint(hint)
            }
            it.text = "$key："
        }
        // Full width (-1) and a fixed 45 dp height, the same height as the other inline rows here.
        parent.addView(view, -1, ViewUtils.dpToPx(45))
    }

    fun addTagSelectView(key:String, defvalue: String, vararg tags:String) {
        val value = eon.str(key, defvalue)
        // A bold title line with the key comes first, with a horizontal strip of tags below it.
        parent.addView(TextView(context).apply {
            setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.title))
            gravity = Gravity.CENTER_VERTICAL
            text=key
            setPadding(ViewUtils.dpToPx(10), 0, 0, ViewUtils.dpToPx(10))
            textSize = 14f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }, -1, -2)

        val layout = LinearLayout(context).apply {
            for (x in tags) {
                val view = View.inflate(context, R.layout.o_tag_mall, null)
                view.findViewById<TextView>(R.id.name).text = x
                // The index is taken before the add, so the first tag gets 0, the second 1 and so
                // on, matching positions in tags.
                val i = childCount
                view.setTag(R.id.TAG,i)
                // The handler's lambda stores tags[i] for whatever index it is given, then
                // notifies.
                view.setOnClickListener(MkClickHandler(
                        { v: View, i: Int ->
                            eon.put(key, tags[i])
                            notifyChanged()
                        },
                        view,
                        this@MkSetupFactory,
                        this))
                // Width 0 with weight 1 splits the strip evenly across all tags.
                addView(view, 0, -1)
            (view.layoutParams as LinearLayout.LayoutParams).weight = 1f
            }
        }
        parent.addView(layout, -1, ViewUtils.dpToPx(45))

        // Only the first tag equal to the stored value is highlighted; if none matches, no tag
        // starts highlighted.
        for (i in tags.indices) {
            if (tags[i] == value) {
                highlightSelectedTag(layout, i)
                break
            }
        }
    }

    fun addTagSelectView2(key:String, defvalue: String, vararg tags:String) {
        val value = eon.str(key, defvalue)

        // Builds the same kind of tag row from the setup_item_tag layout, with the name and the
        // tags in one inflated view.
        val view = View.inflate(context, R.layout.setup_item_tag, null)
        parent.addView(view)
        view.findViewById<TextView>(R.id.name).let {
            it.text=key
        }
        val ve = view.findViewById<LinearLayout>(R.id.value)

        for (x in tags) {
            val view = View.inflate(context, R.layout.o_tag_mall, null)
            view.findViewById<TextView>(R.id.name).text = x
            val i = ve.childCount
            view.setTag(R.id.TAG,i)
            // TagSelectCallback turns the clicked index back into tags[i] and stores it.
            view.setOnClickListener(TagClickListener(TagSelectCallback(this, key, tags), view, this, ve))
            ve.addView(view, 0, -1)
            (view.layoutParams as LinearLayout.LayoutParams).weight = 1f
            // Unlike addTagSelectView, the highlight is applied inside the loop, so every tag
            // equal to the stored value is marked, duplicates included.
            if (x==value) {
                view.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                view.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.select))
            }
        }
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun addSwitchView(key:String, name:String, defvalue:Boolean) : Switch{
        // The switch is returned so the caller can adjust it further.
        val value = eon.boolear(key, defvalue)
        return Switch(context).apply {
            text = name
            isChecked = value
            setPadding(ViewUtils.dpToPx(10), 0, ViewUtils.dpToPx(10), 0)
            textSize = 14F
            setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.name))
            this@MkSetupFactory.parent.addView(this, -1, ViewUtils.dpToPx(45))
            // The listener is attached after isChecked is set, so loading the stored state neither
            // writes back nor notifies.
            setOnCheckedChangeListener( MkCheckedChangeListener(
                    this@MkSetupFactory,
                    key,
                    0
            ))
        }

    }

    fun addColorSelectView(key: String) : View{
        // An empty or unparseable color string hides the swatch instead of failing; parse errors
        // are caught and only printed.
        val value = eon.str(key,"")
        val view = View.inflate(context, R.layout.setup_item_color, null)
        val assl = view.findViewById<CardView>(R.id.color)
        view.findViewById<TextView>(R.id.name).text=key
        if (value.isNotEmpty())
            try {
                assl.setCardBackgroundColor(ColorUtils.parseColor(value))
                assl.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
                assl.visibility = View.GONE
            }
         else
            assl.visibility = View.GONE
        // The swatch keeps the raw stored string as its tag for the dispatcher.
        assl.setTag(R.id.TAG, value)
        // Picked color strings are stored as given, then notified.
        view.setOnClickListener(TagClickDispatcher(assl,
            view, { s: String ->
                eon.put(key,s)
                notifyChanged()
            })
        )
        parent.addView(view, -1, ViewUtils.dpToPx(45))
        // Returned so the caller can change the row after it has been added.
        return view
    }

    fun addIntInputView(key:String, step:Int, defvalue:Int=0, unit:String="") {
        val value = eon.int_(key, defvalue)
        // Shared by both buttons, their long presses and the text watcher; it ignores the TextView
        // and only stores the number and notifies.
        val callback: (Int, TextView) -> Unit = { i,tv->
            eon.put(key, i)
            notifyChanged()
        }
        val view = View.inflate(context, R.layout.setup_item_int_input2, null)
        view.findViewById<TextView>(R.id.name).let {
            it.text=key
        }

        val ve = view.findViewById<EditText>(R.id.value)
        ve.setText(value.toString())

        // A mutable box for the current number, handed to every listener on this row so they all
        // work on one shared value.
        val st = Ref.IntRef().apply {
            element = value
        }

        // Two timer slots, one per button's long press; each button's touch listener receives both
        // slots.
        val swptime66 = Ref.ObjectRef<CountdownTimer?>()
        val swptime = Ref.ObjectRef<CountdownTimer?>()

        view.findViewById<View>(R.id.btnLeft).also {
            it.setOnClickListener(DecrementEditClickListener(
                    st,
                    0,
                    ve,
                    callback
            ))
            it.setOnLongClickListener(EditTextLongClickListener(
                    swptime66,
                    st,
                    0,
                    ve,
                    callback
            ))
            it.setOnTouchListener(TimerTouchListener(swptime66,swptime, 0))
        }
        view.findViewById<View>(R.id.btnRight).also {
            it.setOnClickListener(IncrementClickListener(
                    st,
                    step,
                    ve,
                    callback
            ))
            it.setOnLongClickListener(LongPressListener(
                    swptime,
                    st,
                    step,
                    ve,
                    callback
            ))
            it.setOnTouchListener(SwapTimerTouchListener(swptime, swptime66))
        }
        // Typed text also goes through the shared box and the same callback.
        ve.addTextChangedListener(EditTextWatcher(
                st,
                callback,
                ve
        ))

        // Same full-width, 45 dp row as the other inline rows.
        parent.addView(view, -1, ViewUtils.dpToPx(45))
    }
}
