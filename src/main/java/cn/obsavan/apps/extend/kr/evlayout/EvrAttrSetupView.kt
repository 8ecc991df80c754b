/*
 * Builds a scrolling property editor for one E3V widget by stacking collapsible sections into a
 * single vertical layout. showAttrs clears that layout and adds, in order, a general section, a
 * type-specific section, a child list for card, linear and scroll containers, and a spacing
 * section. Rows in the other sections come from an MkSetupFactory bound to the widget's EONObj, so
 * edits are written into that object. Child-list actions reorder, copy, paste, delete or create
 * children in both the list and the real view hierarchy, then report through the Listener.
 * showAttrs must run before eon or listener are read, because both are lateinit.
 */
package cn.obsavan.apps.extend.kr.evlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.e3v.EvButton
import cn.obsavan.apps.extend.e3v.EvCardView
import cn.obsavan.apps.extend.e3v.EvCheckbox
import cn.obsavan.apps.extend.e3v.EvEdit2View
import cn.obsavan.apps.extend.e3v.EvEditView
import cn.obsavan.apps.extend.e3v.EvImageView
import cn.obsavan.apps.extend.e3v.EvLinearLayout
import cn.obsavan.apps.extend.e3v.EvScrollView
import cn.obsavan.apps.extend.e3v.EvSwitchView
import cn.obsavan.apps.extend.e3v.EvTextView
import cn.obsavan.apps.extend.e3v.ev.WidgetTypes as EvFactory
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherA
import cn.obsavan.apps.extend.mk.MkSetupFactory
import cn.obsavan.apps.luyou.RouteRegistry
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.getScreenX
import cn.obsavan.toolutils.getScreenY
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils

class EvrAttrSetupView(
    context: Context,
    attrs: AttributeSet?,
): NestedScrollView(context, attrs) {

    /**
     * Single vertical child of this scroll view; every section from addSection is appended here,
     * in call order.
     */
    val root = LinearLayout(context)

    /**
     * Property object of the widget being edited, replaced on each showAttrs call; the factories
     * read it when they are built.
     */
    lateinit var eon: EONObj

    /**
     * Callbacks to the owner: onRefresh after an edit or list change, onChanged after the child
     * structure changes, onSelected when a child row is tapped.
     */
    interface Listener {
        fun onRefresh()

        fun onChanged()

        fun onSelected(ev: E3V)
    }

    /**
     * Clipboard for the child list's copy and paste actions; it is a field, so a copy survives
     * showAttrs rebuilds until the next copy clears it.
     */
    val copyattr = HashMap<String, Any?>()

    /**
     * Wraps a widget in a list row for the qr_ev_layout_attr_evitem layout, storing the widget
     * under "ev" so click handlers can get it back.
     */
    fun createItem(ev: E3V): ListItem2 {
        val i = ListItem2()
        i.putValue("ev", ev)
        // ifEmpty also covers a stored empty string, so a blank "标识" still shows "未命名"; for
        // example "" with type Button gives the name "未命名(Button)".
        val id = ev.ev.eon.str("标识", "未命名").ifEmpty { "未命名" }
        i.putValue("id", id)
        i.putValue("name", "${id}(${ev.typeName})" )
        i.putValue("ev", ev)
        return i
    }

    init {
        root.orientation = LinearLayout.VERTICAL
        this.addView(root)
    }

    /**
     * Set on each showAttrs call; inner lambdas reach it through this@EvrAttrSetupView because
     * inside a factory apply block a bare listener means the factory's own property.
     */
    lateinit var listener: Listener

    fun showAttrs(v: E3V, krListener: InputEditor, callback: Listener) {
        // Each call rebuilds the whole panel, so the old section views and their handlers are
        // dropped.
        root.removeAllViews()
        listener = callback

        eon = v.ev.eon
        // Divider thickness placed between rows in every section.
        val d1 = ViewUtils.dpToPx(3)
        // The lambda's root is the section's content layout, not the root field, so factory rows
        // land inside that section.
        addSection("基本属性", false) { _, root ->
            MkSetupFactory().apply {
                context = this@EvrAttrSetupView.context
                listener = krListener
                eon = this@EvrAttrSetupView.eon
                parent = root
                // Edits made through factory rows are reported to the owner as a refresh.
                upListener = {
                    this@EvrAttrSetupView.listener.onRefresh()
                }
            }.apply {
                addTextInputView("标识", "唯一的，注意不要出现重复")

                // The "权重" slider (0 to 15, default 0) is offered only when the edited view's
                // parent is a LinearLayout.
                if((v as View).parent is LinearLayout) {
                    addDivider(d1)
                    addSeekbar("权重", 0, 15, 0)
                }

                for(name in listOf("高度", "宽度")) {
                    // A missing size reads as -1; the same value is passed both raw and through
                    // formatSpecialSize, and the callback stores the new raw value in eon.
                    val i = eon.int_(name, -1)
                    addDivider(d1)
                    addSpecialSizeSetupView(name, formatSpecialSize(i), i) { value, textView ->
                        textView.text = formatSpecialSize(value)
                        eon.put(name, value)
                        notifyChanged()
                    }
                }

                addDivider(d1)
                addTagSelectView2("可视", "是", "是", "否", "透明")
                addDivider(d1)
                addColorSelectView("背景")
                addDivider(d1)
                addSeekbar("透明度", 0, 100, 0, "%")
            }
        }

        // This section never shows the add button; it stays hidden here as in addSection.
        addSection("视图属性", open = true) { btnAdd, root->
            btnAdd.visibility = GONE
            MkSetupFactory().apply {
                context = this@EvrAttrSetupView.context
                listener = krListener
                eon = this@EvrAttrSetupView.eon
                parent = root
                upListener = {
                    this@EvrAttrSetupView.listener.onRefresh()
                }
            }.apply {
                // Rows depend on the widget's runtime type; types not matched by any branch get an
                // empty section.
                when (v) {
                    is EvButton, is EvTextView, is EvEditView, is EvEdit2View, is EvSwitchView, is EvCheckbox -> {
                        addTextInputView("文本", "显示的内容")

                        if(v is EvSwitchView || v is EvCheckbox) {
                            addDivider(d1)
                            addSwitchView("选中", "选中", false)
                        } else if(v is EvEdit2View || v is EvEditView) {
                            addDivider(d1)
                            addTextInputView("提示", "")
                        }
                        addDivider(d1)
                        addIntInputView("字体大小", 200)
                        addDivider(d1)
                        addColorSelectView("字体颜色")

                        addDivider(d1)
                        addDialogSelectView("输入类型", "不限") {
                            // The label shown and the value stored come from the same list entry,
                            // so a choice at index 2 stores "数值".
                            val types = listOf("不限", "只读", "数值", "密码", "时间", "日期", "日期时间", "数字密码", "手机号码", "密码可见")
                            DiaUtils.showRadioAt(it, { i ->
                                it.text = types[i]
                                putValue("输入类型", types[i])
                            }, *types.toTypedArray())
                        }

                        listOf("粗体", "斜体").forEach {
                            addDivider(d1)
                            addSwitchView(it, it, false)
                        }

                        addDivider(d1)
                        addDialogSelectView("对齐", "左上") {
                            // Opens the alignment picker at the row's on-screen position; the
                            // chosen key is stored and echoed into the row text.
                            showAlign(it.getScreenX(), it.getScreenY()) { s ->
                                putValue("对齐", s)
                                it.text = s
                            }
                        }
                    }

                    is EvLinearLayout, is EvScrollView -> {
                        addDivider(d1)
                        addDialogSelectView("对齐", "左上") {
                            showAlign(it.getScreenX(), it.getScreenY()) { s ->
                                putValue("对齐", s)
                                it.text = s
                            }
                        }
                        addDivider(d1)
                        addDialogSelectView("方向", "水平") {
                            DiaUtils.showRadioMini(it.getScreenX(),it.getScreenY(), { i ->
                                val s = if(i == 0) "水平" else "垂直"
                                putValue("方向", s)
                                it.text = s
                            }, App.getStringRes(R.string.水平), App.getStringRes(R.string.垂直))
                        }
                    }
                    is EvImageView -> {
                        addDialogSelectView("图片", "无") {
                            // listener here resolves to the factory's property, which was set to
                            // krListener above; the chosen string becomes both the row text and
                            // the "图片" value.
                            listener.showMenu(
                                it.getScreenX(),
                                it.getScreenY(), true, it.text.toString()) { s ->
                                it.text = s
                                putValue("图片", s)
                            }
                        }
                        addDivider(d1)
                        addDialogSelectView("样式", "无") {
                            val ls = listOf("居中", "居中缩放","缩放")
                            // The picked index maps back into ls, so labels and stored values are
                            // the same strings.
                            DiaUtils.showRadioMini(it.getScreenX(), it.getScreenY(),{ x ->
                                it.text = ls[x]
                                putValue("样式", ls[x])
                            }, *ls.toTypedArray())
                        }
                        addDivider(d1)
                        addColorSelectView("染色")
                    }
                    is EvCardView -> {
                        // Card widgets get only corner and shadow inputs, with no shared text
                        // rows.
                        addIntInputView("圆角", 200)
                        addDivider(d1)
                        addIntInputView("阴影", 200)
                    }
                }
            }
        }
        // Only these container types get a child-list section.
        if(v is EvCardView || v is EvLinearLayout || v is EvScrollView) {

            addSection("子视图", open = true) { it, root ->
                val evListView = ListView(context, null).apply {
                    setupAdapter(R.layout.qr_ev_layout_attr_evitem)
                    nAdapter?.selectedColor = App.getColor(R.color.select)
                    nAdapter?.unselectedColor = App.getColor(R.color.name)
                    nAdapter?.setOnItemClickListener { adapter, view, pos ->

                        showAttrs(v, krListener, callback)
                        listener.onSelected(getItem(pos)!!.getValue("ev") as E3V)
                    }
                    nAdapter?.setOnItemLongClickListener { adapter, view, pos ->
                        val item = getItem(pos)!!
                        val v = item.getValue("ev") as E3V
                        // Menu indices 0 to 4 map in order to the five labels passed at the end of
                        // this call.
                        DiaUtils.showRadioMini(downX, view.getScreenY(),{
                            when(it) {
                                0 -> {
                                    // Moves the row up and the view up by one; for example pos 2
                                    // places both the row and the child view at index 1.
                                    if(pos > 0) {
                                        list.removeAt(pos)
                                        list.add(pos - 1, item)
                                        re()

                                        // The view is removed and re-added at the new index so the
                                        // real layout order matches the list.
                                        val p = (v as View).parent
                                        if(p is ViewGroup) {
                                            p.removeView(v)
                                            p.addView(v, pos - 1)
                                        }
                                    }
                                }
                                1 -> {
                                    // The last row cannot move down; otherwise the row and the
                                    // view both move to pos + 1.
                                    if(pos < list.size - 1) {
                                        list.removeAt(pos)
                                        list.add(pos + 1, item)
                                        re()
                                        val p = (v as View).parent
                                        if(p is ViewGroup) {
                                            p.removeView(v)
                                            p.addView(v, pos + 1)
                                        }
                                    }
                                }
                                2 -> {
                                    copyattr.clear()
                                    v.ev.eon.getDatas().forEach {
                                        // "标识" is skipped so pasting never copies one widget's
                                        // identifier onto another.
                                        if(it.key != "标识") {
                                            copyattr[it.key] = it.value
                                        }
                                    }
                                }
                                3 -> {
                                    copyattr.forEach {
                                        // Each entry is applied on its own: if setPar throws,
                                        // including on a null value through !!, that key is
                                        // skipped and eon is not updated for it.
                                        try {
                                            v.setPar(it.key, it.value!!)
                                            v.ev.eon.put(it.key, it.value)
                                        } catch (e: Exception) {

                                        }
                                    }
                                }
                                4 -> {
                                    // Removal runs only when the dialog reports type 0; the view,
                                    // then the row, are removed before the owner is notified.
                                    DiaUtils.showTextOkCancel(App.getStringRes(R.string.删除确认)) { type ->
                                        if(type == 0) {
                                            val p = (v as View).parent as ViewGroup
                                            p.removeView(v)
                                            list.removeAt(pos)
                                            re()
                                            this@EvrAttrSetupView.listener.onRefresh()
                                            this@EvrAttrSetupView.listener.onChanged()
                                        }
                                    }
                                }
                            }
                        }, "上移", "下移", "复制属性", "粘贴属性", "删除")
                        true
                    }
                }
                root.addView(evListView)

                it.visibility = VISIBLE
                // The add button is shown only in this section and creates a new child in the
                // container.
                it.setOnClickListener {
                    // shared EvFactory instance, created on first use
                    val key = EvFactory::class.java.canonicalName ?: EvFactory::class.java.name
                    // One factory instance is shared through RouteRegistry.instances; the first
                    // click creates it with its no-argument constructor and stores it.
                    val factory = if (RouteRegistry.instances.containsKey(key)) {
                        RouteRegistry.instances[key] as EvFactory
                    } else {
                        EvFactory::class.java.getDeclaredConstructor().newInstance().also { created ->
                            RouteRegistry.instances[key] = created
                        }
                    }
                    // The same list supplies the menu labels and the type passed to createView, so
                    // index i selects types[i].
                    val types = factory.widgetTypes
                    DiaUtils.showRadioMini(it.getScreenX(), it.getScreenY(), { i ->
                        with(v as ViewGroup) {
                            // Inside with, addView targets the container v, not this panel.
                            val e = ERunManager.createView(this@EvrAttrSetupView.context, types[i])
                            if(e is View) {
                                // New children fill the container and get a fresh EONObj, so the
                                // list shows them with the default "未命名" id.
                                addView(e, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                e.ev.eon = EONObj()
                                evListView.addItem(createItem(e))
                                listener.onRefresh()
                                listener.onChanged()
                            } else {
                                // Creations that are not Views are not added; only a message is
                                // shown.
                                DiaUtils.showTextSimple("无法识别视图 ${types[i]}")
                            }
                        }
                    }, *types.toTypedArray())
                }
                // Children that are not E3V are left out of the list.
                for (item in (v as ViewGroup).children) {
                    if(item is E3V) {
                        evListView.list.add(createItem(item))
                        evListView.re()
                    }
                }
            }
        }

        // Section with margins, paddings, position, size limits and panel alignment, each written
        // to eon under its own key.
        addSection("布局优化", false) { _, root ->
            MkSetupFactory().apply {
                context = this@EvrAttrSetupView.context
                listener = krListener
                eon = this@EvrAttrSetupView.eon
                parent = root
                upListener = {
                    this@EvrAttrSetupView.listener.onRefresh()
                }
            }.apply {
                // Builds keys such as "左间距" and "上间距" from the side prefixes; each input takes
                // 1000 as its second argument.
                for (item in listOf("左","上","右","下")) {
                    addIntInputView("${item}间距", 1000)
                    addDivider(d1)
                }
                for (item in listOf("左","上","右","下")) {
                    addIntInputView("${item}内距", 1000)
                    addDivider(d1)
                }
                for (item in listOf("x","y")) {
                    addIntInputView("${item}", 1000)
                    addDivider(d1)
                }
                for (item in listOf("最小","最大")) {
                    addIntInputView("${item}宽度", 1000)
                    addDivider(d1)
                }
                for (item in listOf("最小","最大")) {
                    addIntInputView("${item}高度", 1000)
                    addDivider(d1)
                }
                // Uses the same eleven-option picker as the view alignment rows, but stores into
                // "面板对齐".
                addDialogSelectView("面板对齐", "左上") {
                    showAlign(it.getScreenX(), it.getScreenY()) { s ->
                        putValue("面板对齐", s)
                        it.text = s
                    }
                }
            }
        }
    }

    /**
     * Shows localized alignment labels but passes back the literal from list at the same index, so
     * stored values do not depend on the UI language.
     */
    fun showAlign(x: Float, y: Float, callback: (value: String) -> Unit) {
        // Order must match the resource labels below; for example index 3 shows the "左上" resource
        // and returns "左上".
        val list = listOf("居中", "垂直居中", "水平居中", "左上", "左下", "右上", "右下", "中下", "中上", "中左", "中右")
        DiaUtils.showRadioMini(x, y, { i ->
            callback(list[i])
        }, *arrayOf(
            App.getStringRes(R.string.居中),
            App.getStringRes(R.string.垂直居中),
            App.getStringRes(R.string.水平居中),
            App.getStringRes(R.string.左上),
            App.getStringRes(R.string.左下),
            App.getStringRes(R.string.右上),
            App.getStringRes(R.string.右下),
            App.getStringRes(R.string.中下),
            App.getStringRes(R.string.中上),
            App.getStringRes(R.string.中左),
            App.getStringRes(R.string.中右)))
    }

    /**
     * Inflates one section, sets its open state, lets fill add rows to its content layout, appends
     * it to root and returns the section view.
     */
    fun addSection(name: String, open: Boolean, fill: (btnAdd: View, root: LinearLayout) -> Unit): View {
        val view = View.inflate(context, R.layout.setup_div, null)
        view.findViewById<TextView>(R.id.ttName).text = name
        // The add button starts hidden; a fill lambda may show it.
        view.findViewById<View>(R.id.btnAdd).visibility = GONE
        view.findViewById<View>(R.id.btnHead).setOnClickListener(EditorClickDispatcherA(view, 2))
        val btnHide = view.findViewById<View>(R.id.btnHide)
        val attrView = view.findViewById<View>(R.id.attrView)
        // Toggles only when the current visibility differs from open; for example open = true with
        // a gone content view is toggled once so it shows.
        if(open && attrView.isGone || !open && attrView.isVisible) {
            ViewUtils.toggleView(btnHide, attrView)
        }
        // The content view must be a LinearLayout, because fill receives it with that type.
        fill(view.findViewById(R.id.btnAdd), view.findViewById<LinearLayout>(R.id.attrView))
        root.addView(view)
        return view
    }
}
