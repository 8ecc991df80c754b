/*
 * Two-page editor for a web user script: page 0 holds the property fields in viewSetup, and page 1
 * holds a CodeEditor with the script text. onItemsChanged fills the editor in one of two ways: it
 * loads a WebScriptSql record by id and reads its code from filePath, or it parses a script header
 * through InstallStrCallback. Switching pages keeps the two pages in step: entering the code page
 * copies the fields into sql, and leaving it re-parses any header in the code. saveScript writes
 * the code to filePath, stores the record through LitePal, and then refreshes the plugin.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import cn.obsavan.apps.App
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.jusou.R
import com.blankj.utilcode.util.FileIOUtils
import com.github.ahmadaghazadeh.editor.processor.language.ScriptLanguage
import app.list.ClickDispatcher
import org.litepal.LitePal

/**
 * Only context reaches the superclass; attributeSet and def are accepted but not used here.
 */
class FvScriptEdit(context: Context, attributeSet: AttributeSet? = null, def:Int = 0):ExtendManageView(context) {
    /**
     * The record being edited. It stays null until it is loaded by id, set by InstallStrCallback,
     * or created by collectFields.
     */
    var sql: WebScriptSql? = null
    lateinit var viewCoder: CodeEditor

    /**
     * Property initializers run in declaration order, so viewSetup must stay above the
     * findViewById fields that read from it.
     */
    val viewSetup = View.inflate(context, R.layout.fv_script_setup, null)

    val edName = viewSetup.findViewById<EditText>(R.id.edName)

    val checkEnable = viewSetup.findViewById<CheckBox>(R.id.checkEnable)

    val checkLoadStart = viewSetup.findViewById<CheckBox>(R.id.checkLoadStart)
    val checkLoadBody = viewSetup.findViewById<CheckBox>(R.id.checkLoadBody)
    val checkLoadEnd = viewSetup.findViewById<CheckBox>(R.id.checkLoadEnd)

    val edUpUrl = viewSetup.findViewById<EditText>(R.id.edUpUrl)

    val edMatch = viewSetup.findViewById<EditText>(R.id.edEqeryUrl)

    val edRequire = viewSetup.findViewById<EditText>(R.id.edOrUrl)

    val tdApi = viewSetup.findViewById<EditText>(R.id.tdTmapi)

    val tdConnect = viewSetup.findViewById<EditText>(R.id.tdConnect)

    val tdResource = viewSetup.findViewById<EditText>(R.id.tdResource)

    val tdVersion = viewSetup.findViewById<EditText>(R.id.tdVersion)

    init {
        setName(App.getStringRes(R.string.创建脚本))

        // The page indices matter: onPageChanged and saveScript treat index 0 as the fields page
        // and index 1 as the code page.
        addPage("属性配置", viewSetup, 0)

        viewCoder = CodeEditor(context)
        addPage("脚本代码", viewCoder,1)


        val btn1 = findViewById<ImageView>(R.id.btn1)
        btn1.visibility = View.VISIBLE
        btn1.setImageResource(R.mipmap.baocun)
        btn1.setOnClickListener(EditorClickDispatcherC(this, 12))

        val btn2 = findViewById<ImageView>(R.id.btn2)
        btn2.visibility = View.VISIBLE
        btn2.setImageResource(R.mipmap.bangzhu)
        btn2.setOnClickListener(ClickDispatcher(this, 13))

        val btn3 = findViewById<ImageView>(R.id.btn3)
        btn3.visibility = View.VISIBLE
        btn3.setImageResource(R.mipmap.more2)
        // The save logic gets the button as its view argument but does not use it.
        btn3.setOnClickListener { saveScript(this, it) }

        viewCoder.visibility = View.VISIBLE
        viewCoder.setLanguage(ScriptLanguage())
        viewCoder.setReadOnly(false)
        viewCoder.setShowExtendedKeyboard(true)
    }

    override fun getLayout(): Int {
        return R.layout.fv_2
    }

    override fun onItemsChanged(it: List<OItem>?) {
        // A null list throws here, and an empty list changes nothing.
        if(it!!.isEmpty())return
        it.forEach {
            when(it.a){
                "id"->{
                    // A blank or non-numeric id leaves 0, so the lookup below runs with id 0.
                    var id = 0L
                    val s = it.v
                    if(s.isNotEmpty()) {
                        try {
                            id = s.toLong()
                        } catch (e: Exception) {
                            // 非数字时保持 0
                        }
                    }

                    val sql = LitePal.find(WebScriptSql::class.java,id)
                    // The result is stored even when it is null, so a failed lookup drops any
                    // record loaded earlier.
                    this.sql = sql
                    if(sql!=null){
                        val filepath = sql.filePath
                        val code = FileIOUtils.readFile2String(filepath)
                        viewCoder.setText(code,1)
                        showSql()
                    }
                }
                "script"->{
                    // The text passes through Mg.resolveSign before its header is parsed;
                    // InstallStrCallback then replaces sql and the editor text.
                    val text = Mg.resolveSign(it.v)
                    ExtendUtils.parseUserScriptHeader(text, InstallStrCallback(this))
                }
            }
        }
    }

    override fun onPageChanged(index: Int) {
        if(index==1){
            // 视图 - > 代码
            collectFields()
        }else{
            // Every index other than 1 takes this branch, which means leaving the code page for
            // the fields page.
            val code = viewCoder.getText()
            // 代码带有脚本头时，解析后回填代码与名称
            if(code.contains("==/UserScript==",true)){
                // The parsed body replaces the editor text. Only sql.name and the name field are
                // updated.
                ExtendUtils.parseUserScriptHeader(code) { code, ql ->
                    viewCoder.setText(code)
                    // An empty parsed name is ignored, so the existing name field keeps its value.
                    if(ql.name.isNotEmpty()) {
                        sql?.name = ql.name
                        edName.setText(ql.name)
                    }
                }
            }
        }
    }

    /**
     * Overwrites every field of sql from the views and creates a new, unsaved record first if none
     * exists.
     */
    fun collectFields(){
        if(sql==null)
            sql = WebScriptSql()

        sql!!.apply {
            name = edName.text.toString()
            // runat is rebuilt from scratch each time. For example, with start and end checked it
            // becomes "加载开始，加载完毕,".
            runat = ""
            if (checkLoadStart.isChecked) runat += "加载开始，"
            if (checkLoadBody.isChecked) runat += "加载到内容,"
            if (checkLoadEnd.isChecked) runat += "加载完毕,"
            updataUrl = edUpUrl.text.toString()
            version = tdVersion.text.toString()
            match = edMatch.text.toString().trim()
            require = edRequire.text.toString().trim()
            yyapi = tdApi.text.toString().trim()
            connect = tdConnect.text.toString().trim()
            resource = tdResource.text.toString().trim()
            // enable is stored as 1 or 0, and showSql reads only 1 as checked.
            enable = if(checkEnable.isChecked) 1 else 0
        }
    }

    fun showSql(){
        val sql = sql
        if(sql!=null){
            edName.setText( sql.name)
            checkEnable.isChecked = sql.enable==1

            // Each box matches either an English keyword, ignoring case, or a Chinese one. For
            // example, runat "document-end" checks only the end box.
            checkLoadStart.isChecked = sql.runat.contains("start",true)||sql.runat.contains("开始")
            checkLoadBody.isChecked = sql.runat.contains("body",true)||sql.runat.contains("到内容")
            checkLoadEnd.isChecked = sql.runat.contains("end",true)||sql.runat.contains("完毕")
            // A blank runat defaults to the body box.
            if(sql.runat.trim().isEmpty())
                checkLoadBody.isChecked = true

            edUpUrl.setText(sql.updataUrl)
            tdVersion.setText(sql.version)
            edMatch.setText(sql.match)
            edRequire.setText(sql.require)
            tdApi.setText(sql.yyapi)
            tdConnect.setText(sql.connect)
            tdResource.setText(sql.resource)
        }
    }

    companion object {
        const val defaultMode = 0

        @JvmStatic
        fun installScript(edit: FvScriptEdit, code: String){
            ExtendUtils.parseUserScriptHeader(Mg.resolveSign(code), InstallStrCallback(edit))
        }

        @JvmStatic
        fun saveScript(edit:FvScriptEdit,view: View) {
            // On page 0 the fields have not been collected since the last edit, because
            // onPageChanged collects only when page 1 is entered.
            if (edit.curPageIndex == 0) {
                edit.collectFields()
            }
            val code = edit.viewCoder.getText().toString()

            // With no record yet, for example when the code page was opened directly, nothing is
            // saved and nothing is shown.
            val ql = edit.sql ?: return
            if(ql.name.isEmpty()){
                edit.setCurPage(0)
                DiaUtils.showText("脚本名称不可为空")
                return
            }

            // An id of 0 marks a record that has never been saved, so a name clash with a stored
            // script is checked first.
            if(ql.id==0L){
                val sql = LitePal.where("name=?",ql.name)
                    .findFirst(WebScriptSql::class.java)
                if(sql!=null){
                    // 已有同名脚本，确认后覆盖原记录
                    DiaUtils.showConfirmText("已有重名脚本 ${ql.name} ,是否确定替换安装"){
                        if(it==0) {
                            // Taking the stored id, sign and LitePal base id makes save() update
                            // the existing row instead of inserting a duplicate.
                            ql.id = sql.id
                            ql.sign = sql.sign
                            ql.assignBaseObjId(sql.id.toInt())
                            FileIOUtils.writeFileFromString(ql.filePath,code)
                            ql.save()
                            PluginUtils.refreshWebScript(ql.id)
                            App.echo("写入/存储脚本成功")
                        }
                    }
                    // Returns at once; the write happens only if the dialog reports choice 0, so
                    // cancelling leaves the file and the row unchanged.
                    return
                }
            }
            // The row is saved before the file is written; the plugin refresh follows both.
            ql.save()
            FileIOUtils.writeFileFromString(ql.filePath,code)
            App.echo("写入/存储脚本成功")
            PluginUtils.refreshWebScript(ql.id)
        }
    }
}
