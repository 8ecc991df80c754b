/*
 * Hosts an embedded web page in a panel where the user picks page elements and turns them into
 * locator strings stored on variable items. A picked element's source arrives through the elements
 * listener into elementSelections and ttSelectCode, and is shown in listSelectElement as an HTML
 * tree or a JSON tree, depending on the mode letter kept in btnType's text. Long-pressing a row,
 * or tapping btnEdit, opens ElementToolCodeEditerDialog with a ".css(...)" selector or a
 * ".json(...)/.i(...)" path, and completing the dialog writes that text into currentItem. The
 * ttItem menu picks currentItem from varList through index-path strings, and btnBack hands varList
 * back through callback. cssPath is shared by the editor builders and the dialog callbacks, which
 * keep extending it after the dialog is shown.
 */
package cn.obsavan.page.ivue.e2ElementEqTools

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import elementtools.ElementToolsListener
import listener.NEventListener
import app.list.DomNode
import app.list.JsonHighlighter
import app.touch.DirectionTouchListener
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.CssSelectorUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.toolutils.ViewUtils
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import org.jsoup.Jsoup
import java.util.regex.Matcher
import java.util.regex.Pattern

@SuppressLint("ClickableViewAccessibility")
class MkVarElementToolsView(context: Context) : FrameLayout(context) {

    @BindView(R.id.progress)
    lateinit var mProgress: WebProgress

    @BindView(R.id.ttTitle)
    lateinit var ttTitle: TextView

    @BindView(R.id.ttSelectCode)
    lateinit var ttSelectCode: TextView

    @BindView(R.id.frameWebview)
    lateinit var frameWebview: FrameLayout

    @BindView(R.id.frameElement)
    lateinit var frameElement: LinearLayout

    @BindView(R.id.btnSelect)
    lateinit var btnSelect: TextView

    @BindView(R.id.btnType)
    lateinit var btnType: TextView

    @BindView(R.id.ttItem)
    lateinit var ttItemName: TextView

    /**
     * Tree view of the picked element; its rows carry a DomNode in extra, and openCodeEditor and
     * the copy menu read it.
     */
    @BindView(R.id.listSelectElement)
    lateinit var  listSelectElement: CodeFormatListView

    lateinit var mWeb: MWebKt

    /**
     * Variable that a completed editor dialog writes into; while it is null, onComplete changes
     * nothing.
     */
    var currentItem: MkVarListItem? = null
    var varList: MutableList<MkVarListItem> = mutableListOf()

    /**
     * Only slots 0 and 3 are read here. Slot 0 holds the picked element's source, which is shown
     * and parsed. Slot 3 is checked and cleared before asking the page for a parent element.
     */
    val elementSelections: Array<String?> = arrayOfNulls(4)
    var callback: VarsCallback? = null

    /**
     * Set while ttItemName is being dragged to resize frameElement, so the ttItem click branch
     * does not open the variable list.
     */
    var dragging = false
    var pressTime = 0L

    /**
     * Selector text without the ".css(...)" wrapper. Each parent step prepends to it, so it must
     * be reset whenever a new editor is opened.
     */
    var cssPath = ""
    init {
        inflate(context, R.layout.widget_element_tools, this)
        ButterKnife.bind(this, this)

        frameWebview.removeAllViews()
        mWeb = MWebKt(
            context, object : NEventListener() {
                override fun onProgressChanged(wview: View?, i: Int) {
                    App.post { App.runWithActivity {
                        // The bar is shown only for 2 to 99; values 0, 1 and 100 hide it, so a
                        // finished load leaves no bar.
                        if (i in 2..99) {
                            mProgress.setWebProgress(i)
                            mProgress.visibility = VISIBLE
                        } else {
                            mProgress.visibility = GONE
                        }
                    }}
                }

                override fun onReceivedError(view: View?, request: WebResourceRequest?, error: WebResourceError?) {
                }

                override fun onReceivedTitle(title: String, url: String?) {
                    App.post { App.runWithActivity {
                        // The header shows the URL passed here, not the title; ttTitle's click
                        // opens this same URL for editing.
                        ttTitle.text = url
                    }}
                }

                override fun onFinished(wview: View?, url: String?) {
                    super.onFinished(wview, url)
                }
                override fun onNewUrl(webView: View?, url: String, referer: String): Boolean {
                    return true
                }

                override fun openElementDebugMode(isOpen: Boolean) {

                }

            }, ""
        )

        // loadMode is set before ininConfig reads the config, while canJumpNewPage is set only
        // afterwards.
        mWeb.config.loadMode = 1
        mWeb.ininConfig(mWeb.config)
        mWeb.config.canJumpNewPage = false

        mWeb.elementToolsListener = (object : ElementToolsListener() {
            // The slot is written before the UI hop, so elementSelections is up to date even if
            // the block on the activity runs later.
            override fun selChange(index: Int, value: String) {
                elementSelections[index] = value
                App.runWithActivity {
                    if (index == 0 && elementSelections[0] != null) {
                        ttSelectCode.text = elementSelections[0]

                        // In "T" mode only the raw text is refreshed; the list keeps its earlier
                        // content until setType is called again.
                        if(btnType.text == "H"){
                            listSelectElement.setData(
                                JsonHighlighter.parseElementChildren(null,Jsoup.parse(ttSelectCode.text.toString()).body())
                            )

                        }else if(btnType.text == "J"){
                            listSelectElement.setData(JsonHighlighter.parseJson(ttSelectCode.text.toString()))
                        }

                    }
                }
            }
        })

        frameWebview.addView(mWeb)

        setType("H")

        // Menu choices map by position to focusing the row text, copying a key or tag name,
        // building a locator for the node alone, and building a full locator from the root.
        listSelectElement.nAdapter?.setOnItemLongClickListener { _, view, position ->
            DiaUtils.showRadioStrings(
                listSelectElement.downPositionX,
                ViewUtils.getScreenY(view).toFloat(),
                {
                    val item = listSelectElement.getItem(position)
                    if(item != null){

                        when(it){
                            0 -> {
                                listSelectElement.focusItemText(position)
                            }
                            1 -> {

                                val node = item.extra
                                // JSON rows carry a key, so the key itself is copied; HTML rows
                                // have none, and the tag name is taken from the row's source text
                                // instead.
                                if(node.key != null){
                                    DimenUtils.copyText(this.context, node.key)
                                    App.echo("${node.key}")

                                }else{
                                    // 从标签源码中取出标签名
                                    val html = item.title.toString()
                                    // The first match on "<div class=\"a\">" has group 0 "<div"
                                    // and group 1 "div"; only group 1 of the first match is
                                    // copied.
                                    val labelPattern = "<(\\w*)"
                                    var labelMatcher: Matcher? = null
                                    val regexArray = mutableListOf<List<String>>()
                                    if (!(StringUtils.isEmpty(html) || StringUtils.isEmpty(labelPattern))) {
                                        labelMatcher = Pattern
                                            .compile(labelPattern, Pattern.MULTILINE)
                                            .matcher(html)
                                    }
                                    matching@ while (labelMatcher?.find() == true) {
                                        val ruleItem = mutableListOf<String>()
                                        ruleItem.add(labelMatcher.group())
                                        val count: Int = labelMatcher.groupCount()
                                        for (i in 0 until count) {
                                            val value: String = labelMatcher.group(i + 1) ?: break@matching
                                            ruleItem.add(value)
                                        }
                                        regexArray.add(ruleItem)
                                    }

                                    // When the row text contains no "<", nothing matches,
                                    // regexArray stays empty and nothing is copied or echoed.
                                    val regex = if(regexArray.size>0) regexArray[0] else null
                                    if(regex != null && regex.size>1){
                                        DimenUtils.copyText(context, regex[1])
                                        App.echo("已复制：${regex[1]}")
                                    }
                                }
                            }
                            2 -> {
                                // 生成
                                openCodeEditor(listSelectElement.getItem(position)!!.extra, false)
                            }
                            3 -> {
                                // 精准
                                openCodeEditor(listSelectElement.getItem(position)!!.extra, true)

                            }
                        }
                    }
                },
                App.getStringRes(R.string.复制),
                App.getStringRes(R.string.复制标签),
                App.getStringRes(R.string.生成定位),
                App.getStringRes(R.string.精准定位)
            )
            // Clears any touch listener on the long-pressed row view before the long-click
            // listener returns.
            view.setOnTouchListener(null)
            false
        }

        ttItemName.setOnTouchListener(DirectionTouchListener(object: DirectionTouchListener.TouchCallback(){
            override fun onDown(v: View?, x: Float, y: Float) {
                dragging = false
                pressTime = System.currentTimeMillis()
            }

            override fun onUp(v: View?, x: Float, y: Float) {
                dragging = false
            }

            override fun onMove(v: View?, x: Float, y: Float, firstX: Float, firstY: Float) {

                // A move that starts 350 ms or less after the press is ignored, so a quick tap
                // still reaches onClick as a click.
                if (!dragging) {
                    // 按下时间太短，判定为点击
                    if (System.currentTimeMillis() - pressTime <= 350) {
                        return
                    }
                    dragging = true
                }

                val params = frameElement.layoutParams
                // The panel height becomes the distance from the touch point to the bottom of the
                // screen; with screenHeight 2000 and rawY 1200, frameElement becomes 800 px tall.
                params.height = (AppData.screenHeight - lastEvent!!.rawY).toInt()
                frameElement.layoutParams = params
            }
        }))

    }

    /**
     * bol chooses between a full path from the root (true) and the picked node alone (false). The
     * dialog's extra is set to the node a parent step should start from. In "T" mode nothing is
     * opened.
     */
    fun openCodeEditor(extra: DomNode?, bol: Boolean ){

        val elementToolCodeEditerDialog = ElementToolCodeEditerDialog(context)
        val cssSelector: StringBuilder? = if(btnType.text.toString() == "J") {

            // JSON
            elementToolCodeEditerDialog.callback = object : ElementToolCodeEditerDialog.EditCallback{
                override fun onComplete(cssSelector: String) {
                    currentItem?.apply {
                        valueType = 12
                        value = cssSelector
                    }
                }

                override fun onAddParent() {
                    // Climbs one level at a time by moving the dialog's extra to the parent and
                    // prepending that parent's segment to the current input. With input ".i(2)"
                    // and a parent keyed "data", the input becomes ".json(data).i(2)".
                    val current = elementToolCodeEditerDialog.extra as DomNode?
                    if(current?.parent != null){
                        elementToolCodeEditerDialog.extra = current.parent
                        val json = current.parent!!
                        val path = if(json.key == null){
                            StringBuilder(".i(").append("${json.html}")
                        }else{
                            StringBuilder(".json(").append(json.key)
                        }
                        elementToolCodeEditerDialog.setInputText(path
                            .append(')')
                            .append(elementToolCodeEditerDialog.input!!.text).toString())

                    }
                }

            }
            if(bol){
                var node: DomNode? = extra
                val sb = StringBuilder()
                // Walks from the picked node up to the root, inserting each segment at the front,
                // so the text reads root first. For example, a root with json "data" above a node
                // with text "2" gives ".key(data).i(2)".
                while (node != null){
                    // Nodes with a key become ".json(key)" segments, and keyless nodes become
                    // ".i(html)" segments.
                    val path = if(node.key == null){
                       StringBuilder(".i(").append(node.html)
                    }else{
                       StringBuilder(".json(").append(node.key)
                    }
                    sb.insert(0,path.append(')').toString())

                    // 继续
                    node = node.parent
                }
                sb
            }else{

                // Only the node's own segment is produced here; onAddParent later adds ancestors
                // one by one from extra.
                val json = extra!!
                val path = (if(json.key == null){
                    StringBuilder(".i(").append(json.html)
                }else{
                    StringBuilder(".json(").append(json.key)
                }).append(")")

                elementToolCodeEditerDialog.extra = json
                path

            }
        }else if(btnType.text.toString() == "H"){

            // HTML
            elementToolCodeEditerDialog.callback = object : ElementToolCodeEditerDialog.EditCallback{
                override fun onComplete(selector: String) {
                    currentItem?.apply {
                        valueType = 12
                        value = selector
                    }
                }

                // If the node tree has a parent, the selector grows from the tree. At the top of
                // the tree it falls back to asking the page for the parent of the live selection.
                override fun onAddParent() {
                    val current = elementToolCodeEditerDialog.extra as DomNode?
                    if(current != null && current.parent != null){
                        elementToolCodeEditerDialog.extra = current.parent
                        // With cssPath "B" and a parent whose selector is "A", cssPath becomes "A
                        // > B"; the input is rebuilt from the whole cssPath each time.
                        cssPath = "${CssSelectorUtils.toCssSelector("${current.parent!!.html}")} > $cssPath"
                        elementToolCodeEditerDialog.input!!.setText(buildCssSelector(cssPath))
                    }else{
                        goToParentElement()
                    }
                }

            }
            // Ancestors are joined root first with " > ". For a root selector A, a middle node B
            // and the picked node C, cssPath becomes "A > B > C".
            if (bol){
                cssPath = ""
                var current: DomNode? = extra
                val sb = StringBuilder()
                while (current != null){
                    if(sb.isNotEmpty()){
                        sb.insert(0, " > ")
                    }
                    sb.insert(0, CssSelectorUtils.toCssSelector("${current.html}"))
                    // 继续
                    current = current.parent
                }

                cssPath = sb.toString()

            }else{
                val node = extra!!
                cssPath = CssSelectorUtils.toCssSelector(node.html!!.toString())

                // An element whose selector comes out empty is replaced by its parent. If there is
                // no parent, the dialog is dismissed and show is never called.
                if(StringUtils.isEmpty(cssPath)){
                    // 选择器为空时改用父节点
                    elementToolCodeEditerDialog.extra = node.parent
                    if(node.parent == null){
                        App.echo("当前元素无法标记")
                        elementToolCodeEditerDialog.dialog?.dismiss()
                        return
                    }else{
                        cssPath = CssSelectorUtils.toCssSelector("${node.parent!!.html}")
                    }
                }else{
                    elementToolCodeEditerDialog.extra = node
                }

            }
            // The raw path is wrapped by buildCssSelector, so the extractor suffix follows the
            // current item's name.
            StringBuilder(buildCssSelector(cssPath))
        }else{
            return
        }

        // cssSelector is null only if no branch produced text; the "T" case already returned
        // above.
        elementToolCodeEditerDialog.show(cssSelector.toString())
    }

    @OnClick
    fun onClick(v: View){

        when(v.id){
            R.id.ttTitle -> {
                showUrlDialog(mWeb.url)
            }
            R.id.btnMore -> {
                DiaUtils.showRadioStrings(
                    ViewUtils.getScreenX(v).toFloat(),
                    ViewUtils.getScreenY(v).toFloat(),
                    {
                        when(it){
                            0 -> {
                                showUrlDialog(mWeb.url)
                            }
                            1 -> {
                                // Reloading also turns element selection off and resets
                                // btnSelect's color.
                                mWeb.reload()
                                setElementSelectState(false)
                            }
                            2 -> {
                                mWeb.goBack()
                            }
                            3 -> {
                                mWeb.goForward()
                            }
                            4 -> {
                                if(StringUtils.isEmpty(mWeb.url)){
                                    App.echo("未打开网址")
                                }else{
                                    DimenUtils.copyText(context, mWeb.url)
                                }
                            }
                            5 -> {
                                DiaUtils.showInputSimple("UA", "UA ", { ua ->
                                    mWeb.settings.userAgentString = ua
                                    // The reload makes the new user agent take effect on the
                                    // current page.
                                    mWeb.reload()
                                })
                            }
                        }
                    },
                    App.getStringRes(R.string.地址),
                    App.getStringRes(R.string.刷新),
                    App.getStringRes(R.string.后退),
                    App.getStringRes(R.string.前进),
                    App.getStringRes(R.string.复制),
                    " U A "
                )
            }

            R.id.ttItem -> {
                // After a drag, the variable list is not opened.
                if(!dragging){
                    val list = buildItemList(varList, null)
                    // An empty list means no variable has a non-empty name and valueType 5 or 12.
                    if(list.size == 0){
                        DiaUtils.showText("只有变量类型为E3或E2的变量项目才能利用本工具生成代码，如需使用此工具生成参数，请回到模块编辑页中将需修改数据的数据类型改成E2。")
                    }else{
                        DiaUtils.showRadioList(
                            ViewUtils.getScreenX(ttItemName).toFloat(),
                            ViewUtils.getScreenY(ttItemName).toFloat(),
                            list,
                            {
                                // list[it].t is the index path built by buildItemList, resolved
                                // back to the same MkVarListItem.
                                currentItem = findItemByPath(varList,list[it].t)
                                ttItemName.text = list[it].name
                                // Picking a variable turns element selection on if it is off.
                                if(!mWeb.enableElementTools){
                                    setElementSelectState(true)
                                }
                            }
                        )
                    }
                }
            }
            R.id.btnType -> {
                DiaUtils.showRadioStrings(
                    ViewUtils.getScreenX(v).toFloat(),
                    ViewUtils.getScreenY(v).toFloat(),
                    {
                        // The list is shown and the raw text hidden first; setType then sets the
                        // final visibility for the chosen mode.
                        listSelectElement.visibility = VISIBLE
                        ttSelectCode.visibility = GONE

                        when(it){
                            0 -> {
                                setType("T")
                            }
                            1 -> {
                                setType("H")
                            }
                            2 -> {
                                setType("J")
                            }
                        }

                    },
                    "源代码",
                    "HTML格式化",
                    "JSON格式化"
                )
            }
            R.id.btnBack -> {
                callback?.onVarsChosen(varList)
            }
            R.id.btnSelect -> {
                setElementSelectState(!mWeb.enableElementTools)
            }
            R.id.btnEdit -> {

                // Uses the list's current row only while the list is visible; otherwise the
                // selector is built from the live page selection in slot 0.
                val selected = listSelectElement.getItem(listSelectElement.curSelectPosition)
                val node = selected?.extra

                if(listSelectElement.visibility == VISIBLE && node != null){
                    openCodeEditor(node,false)

                }else{
                    val elementToolCodeEditerDialog = ElementToolCodeEditerDialog(context)
                    elementToolCodeEditerDialog.callback = object : ElementToolCodeEditerDialog.EditCallback{
                        override fun onComplete(cssSelector: String) {
                            currentItem?.apply {
                                valueType = 12
                                value = cssSelector
                            }
                        }

                        override fun onAddParent() {
                            // Does nothing when slot 3 is empty; goToParentElement clears it, so a
                            // second step waits until selChange fills slot 3 again.
                            if(elementSelections[3] == null){
                                return
                            }else{
                                cssPath = "${CssSelectorUtils.toCssSelector(elementSelections[3]?:"")} > $cssPath"
                            }
                            elementToolCodeEditerDialog.setInputText(buildCssSelector(cssPath))
                            goToParentElement()
                        }

                    }
                    cssPath = CssSelectorUtils.toCssSelector(elementSelections[0]?:"")
                    elementToolCodeEditerDialog.show(buildCssSelector(cssPath))

                }

            }
            R.id.btnPatent -> {
                // While tools are off, the first tap only turns them on, and later taps climb to
                // the parent.
                if(!mWeb.enableElementTools){
                    setElementSelectState(true)
                }else{
                   goToParentElement()
                }

            }

        }
    }

    private fun setElementSelectState(elementSelectState: Boolean){
        // openElementDebug's result decides the highlight, so a failed open leaves btnSelect in
        // the normal color. Closing always uses the normal color.
        val canSelect = if(elementSelectState){
            mWeb.openElementDebug()
        }else{
            mWeb.closeElementHide()
            false
        }
        if (canSelect) {
            ViewUtils.setTextColor(btnSelect, App.getColor(R.color.select))
        } else {
            ViewUtils.setTextColor(btnSelect, App.getColor(R.color.text))
        }
    }

    /**
     * The letter written to btnType is the mode read by selChange and openCodeEditor. "T" shows
     * the raw text together with the list. "J" and "H" rebuild the list from ttSelectCode, using
     * list types 1 and 2.
     */
    private fun setType(s: String){
        btnType.text = s
        when(s){
            "T" -> {
                ttSelectCode.visibility = VISIBLE
                listSelectElement.visibility = VISIBLE
            }
            "J" -> {
                ttSelectCode.visibility = GONE
                listSelectElement.visibility = VISIBLE
                listSelectElement.setListType(1)

                listSelectElement.setData(JsonHighlighter.parseJson(ttSelectCode.text.toString()))

            }
            "H" -> {
                ttSelectCode.visibility = GONE
                listSelectElement.visibility = VISIBLE
                listSelectElement.setListType(2)

                listSelectElement.setData(
                    JsonHighlighter.parseElementChildren(null,Jsoup.parse(ttSelectCode.text.toString()).body())
                )
            }
        }
    }

    /**
     * Slot 3 empty means the selection is already at the top, so the page script is not called.
     */
    fun goToParentElement(){
        if(elementSelections[3] == null){
            App.echo("已经是body")
            return
        }

        // The slot is cleared before the script runs, so repeated calls stop at the check above
        // until slot 3 is filled again.
        elementSelections[3] = null
        mWeb.evaluateJavascript("m_to_parent()")
    }

    fun showUrlDialog(url: String?){
        DiaUtils.showInputText(App.getStringRes(R.string.地址), App.getStringRes(R.string.地址), url ?: "", {
            // 忽略空白输入
            if(it.isNotEmpty() && it.replace(Regex("\\s"), "").replace(" ", "").isNotEmpty()){
                setUrl(UrlHelper.resolveUrl(it, null))
            }
        })
    }

    /**
     * An empty or null URL reopens the address dialog instead of loading.
     */
    fun setUrl(url: String?) {
        if(!url.isNullOrEmpty()){
            mWeb.loadUrl(url)
        }else{
            showUrlDialog("")
        }
    }

    interface VarsCallback {
        fun onVarsChosen(varList: MutableList<MkVarListItem>)
    }

    /**
     * The extractor suffix is chosen by the first keyword the item name contains, checked in this
     * order: "图片" gives ".src()", "地址" gives ".href()", "项" gives no suffix, and anything else
     * gives ".t()". For a name with none of them and path "A > B", the result is ".css(A >
     * B).t()".
     */
    fun buildCssSelector(cssPath: String): String{
        val name = this.currentItem?.name?:""

        return if(name.contains("图片")){
            ".css($cssPath).src()"
        }else if(name.contains("地址")){
             ".css($cssPath).href()"
        }else if(name.contains("项")){
            ".css($cssPath)"
        }else{
            ".css($cssPath).t()"
        }

    }

    /**
     * Flattens the tree depth first, each parent followed by its children. Items with an empty
     * name or a valueType other than 5 or 12 are skipped along with their children. The t path
     * uses the item's real index in its own list, skipped items included, so findItemByPath can
     * index straight back into it.
     */
    fun buildItemList(ls:List<MkVarListItem>, group: ListItem?): MutableList<ListItem>{
        val list = mutableListOf<ListItem>()

        ls.forEachIndexed { index, it ->
            if(it.name.isNotEmpty()){
                if(it.valueType == 5 || it.valueType == 12){
                    val i = ListItem().apply {
                        // A child at index 2 under a group at path "1" named "p" gets name
                        // "p.child" and path "1-2".
                        name = if(group == null) it.name else { "${group.name}.${it.name}" }
                        t = if(group == null) "$index" else { "${group.t}-$index" }
                    }
                    list.add(i)

                    if(it.hasChild()){
                        val childs = buildItemList(it.childList, i)
                        list.addAll(childs)
                    }

                    // The mark is added after the children are built, so child names carry the
                    // plain group name without "√".
                    if(it.value.isNotEmpty()){
                        i.name = "√" + i.name
                    }

                }
            }
        }

        return list
    }

    /**
     * Takes one index per "-" level, so "1-2" returns ls[1].childList[2]. A segment that is not a
     * number, or an index out of range, throws.
     */
    fun findItemByPath(ls: MutableList<MkVarListItem>, path: String): MkVarListItem{
        if(!path.contains("-")){
            return ls[path.toInt()]
        }
        val i = ls[(StringUtils.substringBeforeFirst(path,"-") ?: "").toInt()]
        return findItemByPath(i.childList, StringUtils.substringAfterFirst(path,"-") ?: "")
    }
}
