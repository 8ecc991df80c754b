/*
 * Hosts a visual layout editor. loadLayout runs layout code through E3Interpreter, puts the
 * resulting view tree in contentFrame, makes its text inputs read-only and binds selection clicks
 * to every E3V. buildCode and getLayoutData turn that tree back into code, which refresh saves to
 * fileData.path and onEditClick opens in the hidden ECodeEditView overlay for reloading. A
 * floating EvAttrPanelView can be dragged and resized through gesture listeners that share Ref
 * holders for size and position. Those values are restored from SharedPreferences under the
 * panel's configTag and saved again when a finger lifts. onEditClick can only reload after
 * loadLayout has stored e3Data.
 */
package cn.obsavan.apps.extend.kr.evlayout

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.core.view.forEach
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.PrefsStore
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.e3v.EvCodeEditView
import cn.obsavan.apps.extend.e3v.EvEdit2View
import cn.obsavan.apps.extend.e3v.EvEditView
import cn.obsavan.apps.extend.e3v.EvScrollView
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherD
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.ECodeEditView
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherA
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ViewClickListener
import cn.obsavan.apps.extend.utils.E3FunEditUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewDragHelper
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ScreenUtils
import kotlin.jvm.internal.Ref
import app.list.ClickDispatcher
import app.list.TouchDispatcher
import eon.node.ContainerNode
import cn.obsavan.toolutils.ViewUtils

@SuppressLint("ViewConstructor")
class EvLayoutView(context: Context, override var fileData: KR.FileData) : FrameLayout(context), KR {
    companion object {
        const val DEFAULT_INDEX = 0
    }
    /**
     * Holds the TaskData from the last loadLayout call; the code-editor callback in onEditClick
     * reloads only when this is non-null.
     */
    var e3Data: TaskData? = null
    /**
     * Only when this is true does the curEditObj setter move the selection highlight between
     * controls.
     */
    var showMask = false

    /**
     * Editor context handed to the attribute panel through getEditorContext; it routes file, menu
     * and function-insertion requests to this view's own helpers, and attach does nothing.
     */
    var krListener: InputEditor = object : InputEditor() {
        override fun getVersion(): Long
            = fileData.storageId

        override fun getTitle(): String
            = fileData.path

        override fun getLabel(path: String): String {
            return toAbsolutePath(path)
        }

        override fun attach(def: CodeEditResult, containerNode: ContainerNode?, callback: (CodeEditResult) -> Unit) {

        }

        override fun showTextImpl(x: Float, y: Float, info: String, text: Boolean, callback: (String) -> Unit) {
            pickFileWithExt(x, y, info, text, callback)
        }

        override fun showMenu(x: Float, y: Float, isFile: Boolean, defaultValue: String, callback: (String) -> Unit) {
            chooseSource(x, y, isFile, defaultValue, callback)
        }

        override fun insertAt(x: Float, y: Float, kv: CodeEditResult, callback: (CodeEditResult) -> Unit) {
            E3FunEditUtils.selectFun(x, y, this@EvLayoutView, kv, callback)
        }
    }

    val contentFrame: RelativeLayout
    val rootFrame: FrameLayout
    val attrView: EvAttrPanelView
    var mCoder: ECodeEditView
    init {
        inflate(context, R.layout.qr_ev_layout_r, null).also { addView(it) }

        contentFrame = findViewById(R.id.frameContent)
        rootFrame = findViewById(R.id.rootFrame)
        attrView = EvAttrPanelView(context)
        mCoder = ECodeEditView(context)
        // The code editor is added after the inflated layout so it draws above it, and stays GONE
        // until onEditClick shows it.
        addView(mCoder)
        mCoder.visibility = View.GONE

        findViewById<View>(R.id.btnMenu).setOnClickListener(EditorClickDispatcherC(this, 1))
        findViewById<View>(R.id.btnMask).setOnClickListener(ClickDispatcher(this, 3))
        findViewById<View>(R.id.btnCode).setOnClickListener(EditorClickDispatcherD(this, 2))

        // The panel's default size is 80% of ScreenUtils.getScreenWidth() by 60% of screen height. For example, 1000
        // and 2000 give 800 × 1200.
        val w = (ScreenUtils.getScreenWidth() * 0.8).toInt()
        val h = (AppData.screenHeight * 0.6).toInt()
        // The panel starts at the default size and stays INVISIBLE until the panel listener's
        // onPathApplied makes it visible.
        rootFrame.addView(attrView, w, h)
        attrView.visibility = INVISIBLE
        ViewDragHelper(attrView, attrView)
        attrView.listener = object : EvAttrPanelView.EvAttrPanelListener {
            override fun onPathApplied() {
                attrView.visibility = VISIBLE
            }

            override fun getEditorContext(): InputEditor
                = krListener

            override fun getRootGroup(): ViewGroup
                = contentFrame

            override fun onSetupDismissed() {
                // Only top-level E3V children are visited here, because bindSelectClick recurses
                // into nested groups itself.
                contentFrame.forEach { v ->
                    if (v is E3V) {
                        bindSelectClick(v)
                    }
                }
            }

            override fun onEvSelected(v: E3V) {
                curEditObj = v
            }
        }

        // The panel's parent is usually not laid out yet during init, so its width and height can
        // be 0; the "!= 0" checks below then skip clamping.
        val pvp = attrView.parent as ViewGroup
        val bp = ViewUtils.dpToPx(25)
        // Shared with the gesture and touch listeners below, which update and persist them
        val px = Ref.IntRef()
        val py = Ref.IntRef()
        // mw and mh start at 200 dp and 160 dp and are handed to both the resize and drag
        // listeners.
        val mw = Ref.IntRef()
        mw.element = ViewUtils.dpToPx(200)
        val mh = Ref.IntRef()
        mh.element = ViewUtils.dpToPx(160)

        // These hold the restored size and position; the touch listeners read them on ACTION_UP to
        // persist them, so the listeners and this code must share the same Ref objects.
        val w1 = Ref.IntRef()
        val h1 = Ref.IntRef()
        val x1 = Ref.FloatRef()
        val y1 = Ref.FloatRef()
        attrView.configTag.let { tag ->
            val prefs = PrefsStore(tag)
            // A stored 0 counts as "no saved value". Example: x 900, width 300 and parent width
            // 1000 give x 1000 − 300 = 700; a negative result is then raised to 0.
            w1.element = prefs.getInt3("evr_width", 0)
            h1.element = prefs.getInt3("evr_height", 0)
            x1.element = prefs.getInt3("evr_x", 0).toFloat()
            if(x1.element + w1.element > pvp.width && pvp.width != 0)
                x1.element = (pvp.width - w1.element).toFloat()
            if(x1.element < 0f) {
                x1.element = 0f
            }
            attrView.x = x1.element
            y1.element = prefs.getInt3("evr_y", 0).toFloat()
            if(y1.element + h1.element > pvp.height && pvp.height != 0)
                y1.element = (pvp.height - h1.element).toFloat()
            if(y1.element < 0f) {
                y1.element = 0f
            }
            attrView.y = y1.element
        }

        // A saved size is applied only when both width and height were stored. It is shrunk to fit
        // the parent: width 500 at x 700 in a 1000-wide parent becomes 300.
        if(w1.element != 0 && h1.element != 0) {
            if(w1.element + x1.element > pvp.width && pvp.width != 0) {
                w1.element = (pvp.width - x1.element).toInt()
            }
            if(h1.element + y1.element > pvp.height && pvp.height != 0) {
                h1.element = (pvp.height - y1.element).toInt()
            }
            attrView.layoutParams.width = w1.element
            attrView.layoutParams.height = h1.element
            pvp.updateViewLayout(attrView, attrView.layoutParams)
        }

        // A resize gesture on btnDraw. On each finger lift, whatever w1 and h1 hold is written to
        // preferences, and every event, including ACTION_UP, still reaches the detector.
        GestureDetector(attrView.context, EvResizeListener(px, py, attrView, mw, mh, w1, h1, pvp)).let {
            attrView.btnDraw.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_UP) {
                        val tag = attrView.configTag
                        val width = w1.element
                        try {
                            App.getContext().getSharedPreferences(
                                tag,
                                Context.MODE_PRIVATE
                            )
                                .edit()
                                .putInt("evr_width", width)
                                .apply()
                        } catch (_: java.lang.Exception) {
                            App.getContext().getSharedPreferences(
                                tag,
                                Context.MODE_PRIVATE
                            ).edit().remove("evr_width")
                        }
                        val height = h1.element
                        try {
                            App.getContext().getSharedPreferences(
                                tag,
                                Context.MODE_PRIVATE
                            )
                                .edit()
                                .putInt("evr_height", height)
                                .apply()
                        } catch (_: java.lang.Exception) {
                            App.getContext().getSharedPreferences(
                                tag,
                                Context.MODE_PRIVATE
                            ).edit().remove("evr_height")
                        }
                    }
                    // The detector's return value decides whether btnDraw consumes the event.
                    return it.onTouchEvent(event)
                }
            })
            // This flag is shared by EvDragListener and btnExit's TouchDispatcher; a touch on
            // btnEv clears it before the drag detector sees the event.
            val touchViewIsExit = Ref.BooleanRef()
            val btnEv2 = attrView.findViewById<ImageView>(R.id.btnEv2)

            GestureDetector(
                attrView.context,
                EvDragListener(touchViewIsExit, attrView, pvp, w1, h1, btnEv2, x1, bp, y1, mh, mw)
            ).let {
                attrView.btnEv.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        touchViewIsExit.element = false
                        if (event.action == MotionEvent.ACTION_UP) {
                            val tag = attrView.configTag
                            val x = x1.element.toInt()
                            try {
                                App.getContext().getSharedPreferences(
                                    tag,
                                    Context.MODE_PRIVATE
                                )
                                    .edit()
                                    .putInt("evr_x", x)
                                    .apply()
                            } catch (_: java.lang.Exception) {
                                App.getContext().getSharedPreferences(
                                    tag,
                                    Context.MODE_PRIVATE
                                ).edit().remove("evr_x")
                            }
                            // x and y are truncated to ints before saving, so fractional drag
                            // offsets are lost on restore.
                            val y = y1.element.toInt()
                            try {
                                App.getContext().getSharedPreferences(
                                    tag,
                                    Context.MODE_PRIVATE
                                )
                                    .edit()
                                    .putInt("evr_y", y)
                                    .apply()
                            } catch (_: java.lang.Exception) {
                                App.getContext().getSharedPreferences(
                                    tag,
                                    Context.MODE_PRIVATE
                                ).edit().remove("evr_y")
                            }
                        }
                        return it.onTouchEvent(event)
                    }
                })
                // btnExit gets both a click dispatcher and a touch dispatcher that feeds the drag
                // detector and the shared flag.
                attrView.btnExit.setOnClickListener(EditorClickDispatcherA(attrView, 3))
                attrView.btnExit.setOnTouchListener(TouchDispatcher(touchViewIsExit, it, 1))
            }
        }
    }

    /**
     * Records where the last ACTION_DOWN landed in this view's coordinates, before children
     * receive it; every event is still passed on unchanged.
     */
    var downx = 0f
    var downy = 0f
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if(event?.action == MotionEvent.ACTION_DOWN) {
            downx = event.x
            downy = event.y
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Serializes the current tree and shows the code editor with it; when editing finishes, the
     * returned text replaces the whole layout through loadLayout.
     */
    fun onEditClick(v: View) {
        val s = getLayoutData()
        mCoder.visibility = View.VISIBLE
        mCoder.bindData(CodeEditResult(13, s), null, EvLayoutEditListener()) { res -> e3Data?.let { loadLayout(res.text, it) } }
    }

    /** Saves the layout as its code. */
    override fun refresh() {
        // Overwrites the file with the freshly serialized tree, so anything not held in an E3V's
        // data map is not saved.
        FileIOUtils.writeFileFromString(getCurrentPath(), getLayoutData())
    }

    override fun getCurrentPath(): String {
        return fileData.path
    }

    override fun toRelativePath(path: String): String {
        return super.toRelativePath(path)
    }

    override fun pickFile(x: Float, y: Float, callback: (String) -> Unit) {
        pickFileDefault(x, y, callback)
    }

    /**
     * With the mask on, setting the same control again is ignored; otherwise the old control's
     * highlight is cleared before the new one's is set. markReadOnly assigns every E3V in turn, so
     * after loading this ends on the last one visited.
     */
    var curEditObj: E3V? = null
        set(value) {
            if(showMask) {
                if(value == field)
                    return

                field?.apply {
                    setEditer2Sel(false)
                }

                field = value
                field?.setEditer2Sel(true)
            } else {
                field = value
            }
        }

    /**
     * Emits one line per view: a newline, one '>' per depth level, typeName, then ".key(value)"
     * per non-empty key. String values are wrapped in quotes, with their backslashes and quotes
     * escaped as the parser reads them. Depth 1, type T, a="x", n=3 gives "\n>T.a(\"x\").n(3)".
     */
    fun buildCode(i: Int, v: E3V) : String {
        var code = "\n"
        for (i2 in 0 until i) {
            code += '>'
        }
        code += v.typeName
        // Attributes are written in the iteration order of the data map, so their order in the
        // output follows that map.
        for (aKey in v.ev.eon.datas.keys) {
            if (aKey.length > 0) {
                if (aKey.isNotEmpty()) {
                    val aValue: Any? = v.ev.eon.datas[aKey]
                    if (aValue is String) {
                        code += ".$aKey(\"${aValue.replace("\\", "\\\\").replace("\"", "\\\"")}\")"
                    } else {
                        code += ".$aKey($aValue)"
                    }
                }
            }
        }
        // An EvScrollView's content lives under its root view, so that is walked instead of its
        // own children. In every case non-E3V children are skipped along with their whole
        // subtrees.
        if(v is EvScrollView) {
            for(iv in v.root.children) {
                if(iv is E3V) {
                    code += buildCode(i + 1, iv)
                }
            }
        } else if(v is ViewGroup) {
            for(iv in v.children) {
                if(iv is E3V) {
                    code += buildCode(i + 1, iv)
                }
            }
        }
        return code
    }

    /**
     * Clears the frame first, so a failed load leaves it empty.
     */
    fun loadLayout(str : String, data: TaskData) {
        contentFrame.removeAllViews()
        e3Data = data
        // An empty string is replaced by a fixed non-empty default layout, so this recursion runs
        // only once.
        if(str.isEmpty()) {
            loadLayout("线性面板.高度(-1).宽度(-1)", data)
            return
        }
        val j = E3Interpreter(data, false)
        j.dataMode = true
        // dataMode is set before loading. The code is wrapped in layout tags and assigned before
        // it is parsed; a null result adds nothing, but the steps below still run.
        val view = j.loadView("界面=<布局>$str</布局>")
        if (view != null) {
            view as View
            // If the root is an E3V, onSetupDismissed below replaces this listener with a
            // selection listener.
            view.setOnClickListener(EvLayoutClickDispatcher(this, DEFAULT_INDEX))

            contentFrame.addView(view, -1, -1)
            attrView.showEvAttributes(view)
            view.upViewData(true)
        }
        // Read-only marking must finish before selection clicks are bound, and both cover nested
        // controls.
        markReadOnly(contentFrame)
        attrView.listener.onSetupDismissed()
    }

    /**
     * Unlike buildCode, this descends into every ViewGroup, including ones that are not E3V.
     */
    fun markReadOnly(g: ViewGroup?) {
        if(g == null)
            return

        for (v in g.children) {
            if (v is E3V) {
                curEditObj = v
                setOnlyRead(v)
            }
            if (v is ViewGroup) {
                markReadOnly(v)
            }
        }
    }

    /**
     * Each top-level E3V is serialized at depth 0, and each contributes text starting with a
     * newline; an empty frame gives "".
     */
    fun getLayoutData() : String {
        var code = ""
        for (v in contentFrame.children) {
            if (v is E3V) {
                code += buildCode(0, v)
            }
        }
        return code
    }

    /**
     * Recursion stops at any child that is not an E3V, so E3V views nested under such a child get
     * no listener.
     */
    fun bindSelectClick(v: E3V) {
        v as View
        v.setOnClickListener(ViewClickListener(this, v, 1))
        if(v is ViewGroup) {
            for (child in v.children) {
                if (child is E3V) {
                    bindSelectClick(child)
                }
            }
        }
    }

    /**
     * Only the three editable control types are changed; for the two edit views, clearing
     * focusability keeps the keyboard from opening, and every other E3V is left as it is.
     */
    fun setOnlyRead(e3v: E3V) {
        when(e3v) {
            is EvCodeEditView -> {
                e3v.setReadOnly(true)
            }
            is EvEditView -> {
                e3v.setCursorVisible(false)
                e3v.isFocusable = false
                e3v.isFocusableInTouchMode = false
            }
            is EvEdit2View -> {
                e3v.mText.isCursorVisible = false
                e3v.mText.isFocusable = false
                e3v.mText.isFocusableInTouchMode = false
            }
            else -> {

            }
        }
    }

    /**
     * Passes the path to the attribute panel; becoming visible through onPathApplied is up to the
     * panel.
     */
    fun setPath(str: String) {
        attrView.setPath(str)
    }

}
