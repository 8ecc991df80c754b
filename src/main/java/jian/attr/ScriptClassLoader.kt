/*
 * Builds ContainerNode type descriptions for the script language from three sources. Built-in type
 * names get members from inline script snippets or hand-made FunctionNodes. Widget names get
 * members reflected from annotated Java methods. Any other name is read from a script file and
 * layered over the class its extends line names. loadClass is the entry point and reads and fills
 * the specs cache, using parseScriptInto for snippet types and fromJavaClass, with toTypeRef and
 * isSubclassOf, for Java types. hasUserBase walks the same extends chains on its own, and both
 * recursions carry a seen set of paths already visited on the current chain.
 */
package jian.attr

import android.annotation.SuppressLint
import android.view.View
import app.jian.builder.JianAstBuilder
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.extend.e3.app.appclass.EPlugin
import cn.obsavan.apps.extend.e3v.EvButton
import cn.obsavan.apps.extend.e3v.EvCardView
import cn.obsavan.apps.extend.e3v.EvCheckbox
import cn.obsavan.apps.extend.e3v.EvCodeEditView
import cn.obsavan.apps.extend.e3v.EvEdit2View
import cn.obsavan.apps.extend.e3v.EvEditView
import cn.obsavan.apps.extend.e3v.EvImageView
import cn.obsavan.apps.extend.e3v.EvLinearLayout
import cn.obsavan.apps.extend.e3v.EvListView
import cn.obsavan.apps.extend.e3v.EvScrollView
import cn.obsavan.apps.extend.e3v.EvSwitchView
import cn.obsavan.apps.extend.e3v.EvTextView
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.e3v.system.EFrameLayout
import cn.obsavan.apps.extend.e3v.system.ERadioButton
import cn.obsavan.apps.extend.e3v.system.ERadioGroup
import cn.obsavan.apps.extend.e3v.system.ERelativeLayout
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.theme.app.Page
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.FileIOUtils
import eon.node.ContainerNode
import eon.node.JianVarData
import eon.node.TypeRef
import eon.node.ViewClassSpec
import org.litepal.LitePal
import jian.syntax.EventNode
import jian.syntax.ExtendsNode
import jian.syntax.FunctionNode
import jian.syntax.ImportNode
import jian.syntax.ParamDef
import jian.syntax.TypeNode
import jian.syntax.VarDecl
import java.lang.reflect.Type
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
import annotations.PropTag

/**
 * Each instance keeps its own specs cache, so specs built by one loader are not visible through
 * another.
 */
class ScriptClassLoader {

    /**
     * These TypeNode instances supply the names that hasUserBase and loadClass compare inheritUrl
     * against. They are reused as parameter and return types in the array spec and handed out
     * again by allTypes.
     */
    val arrayType = TypeNode("数组")
    val keyValueType = TypeNode("键对值")
    val textType = TypeNode("文本")
    val numberType = TypeNode("数值")
    val logicType = TypeNode("逻辑")
    val viewType = TypeNode("视图")
    val pageType = TypeNode("页面")

    /**
     * Keyed by inheritUrl and filled at the end of loadClass for every name a built-in branch
     * resolves. Script-file classes return before that point, so each lookup of one re-reads and
     * re-parses its file. It is a public var with no synchronization.
     */
    var specs: HashMap<String, ContainerNode> = hashMapOf()

    /**
     * Returns false for the built-in and library names above and true for "M" and "工具类". Otherwise
     * it reads the script and recurses on its first extends line that resolves to a new path.
     * Example: a.jian extends b, b.jian extends 工具类, so the second call hits "工具类" and the result
     * is true. A null path, a script with no usable extends line, or a read or parse exception
     * gives false.
     */
    fun hasUserBase(inheritUrl: String, scriptPath: String?, seen: Set<String> = emptySet()): Boolean {
        if (inheritUrl == logicType.name) return false
        if (inheritUrl == numberType.name) return false
        if (inheritUrl == textType.name) return false
        if (inheritUrl == arrayType.name) return false
        if (inheritUrl == keyValueType.name) return false

        if (inheritUrl == viewType.name) return false
        if (inheritUrl == pageType.name) return false
        if (inheritUrl == "插件") return false
        if (inheritUrl == "功能类") return false
        if (inheritUrl == "M") return true
        if (inheritUrl == "工具类") return true

        try {
            if (scriptPath != null) {
                // The ".jian" suffix is appended only here; loadClass reads scriptPath exactly as
                // given. For example, "lib/a" is read as "lib/a.jian", and that suffixed path is
                // also the one checked against resolved super paths.
                var scriptPath2 = scriptPath
                if (!scriptPath2.endsWith(".jian")) {
                    scriptPath2 += ".jian"
                }
                val content = FileIOUtils.readFile2String(scriptPath2)
                val builder = JianAstBuilder()
                val block = builder.parse(content)
                if (block != null) {
                    for (node in block.lines) {
                        if (node is ExtendsNode) {
                            // A file that extends itself, or a file already on this extends chain,
                            // is skipped here instead of recursing forever. Only the first extends
                            // line that points elsewhere is followed.
                            if (ExtUtils.resolvePath(node.superName,scriptPath2).let { it != scriptPath2 && it !in seen }) {
                                // The current file is added to seen before recursing. In a cycle
                                // a→b→a, the call for b finds a in seen and skips that extends
                                // line.
                                return hasUserBase(node.superName, ExtUtils.resolvePath(node.superName,scriptPath2), seen + scriptPath2)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Read and parse failures are printed and the method falls through to false.
            e.printStackTrace()
        }

        return false
    }

    /**
     * A cache hit returns the stored instance itself, so any member added to it by a caller is
     * seen by every later lookup of that name.
     */
    fun loadClass(inheritUrl: String, scriptPath: String?, seen: Set<String> = emptySet()): ContainerNode? {
        if (specs.containsKey(inheritUrl)) {
            return specs[inheritUrl]
        }

        // Stays null when no branch matches and scriptPath is null; null is then returned and
        // nothing is cached.
        var spec: ContainerNode? = null

        if (inheritUrl == logicType.name) {
            // Logic and number specs declare the same single member, a 到文本 function returning
            // text. It is written as a snippet so the parser builds the FunctionNode.
            spec = TypeRef().apply {
                name = logicType.name
                parseScriptInto("功能 到文本() : 文本{}", this)
            }
        }else if (inheritUrl == numberType.name) {
            spec = TypeRef().apply {
                name = numberType.name
                parseScriptInto("功能 到文本() : 文本{}", this)
            }
        }else if (inheritUrl == textType.name) {
            spec = TypeRef().apply {
                name = textType.name
                // The text snippet is parsed like any script, so its variable and functions end up
                // in this TypeRef through addProp and addFunc.
                parseScriptInto("""
变量 长度 : 数值 = 0
    功能 到数值() : 数值{}
    功能 到小数() : 数值{}
    功能 到大写() : 数值{}
    功能 到小写() : 数值{}
    功能 长度(文本数据:文本){}
    功能 取文本(起始位置 : 整数,结束位置 : 整数) : 文本{}
    功能 取左边(文本型:欲取其部分的文本，整数型:欲取出字符的数目):文本{}
    功能 取右边(文本型:欲取其部分的文本，整数型:欲取出字符的数目):文本{}
    功能 寻找文本(比较文本 : 文本,起始位置 : 整数,无视大小写 : 逻辑) : 整数{}
    功能 删首尾空():文本{}
    功能 删全部空():文本{}
    功能 替换文本(被替换文本:文本,替换文本:文本){}
    功能 分割文本(分割关键词:文本){}
    功能 比较(欲比较文本 : 文本，无视大小写 : 逻辑) : 逻辑{}
""".trimIndent(),this)
            }
        }else if (inheritUrl == arrayType.name) {
            // Built directly from FunctionNodes instead of a snippet. Each "T" parameter or return
            // type names the placeholder declared in typeArgs, so 取 is typed by the element type.
            spec = TypeRef().apply {
                name = arrayType.name
                typeArgs = arrayListOf("T")
                addFunc(FunctionNode().apply {
                    name = "加入"
                    params.add(ParamDef("加入内容", TypeNode("T"), "欲加入的参数"))
                    returnType = logicType
                })
                addFunc(FunctionNode().apply {
                    name = "插入"
                    params.add(ParamDef("插入位置", numberType, "插入位置，从0开始"))
                    params.add(ParamDef("插入内容", TypeNode("T"), "欲加入的参数"))
                    returnType = logicType
                })
                addFunc(FunctionNode().apply {
                    name = "删除"
                    params.add(ParamDef("删除位置", numberType, "删除指定成员，从零开始"))
                    returnType = logicType
                })
                addFunc(FunctionNode().apply {
                    name = "清空"
                    notes = "删除所有成员"
                    returnType = logicType
                })
                addFunc(FunctionNode().apply {
                    name = "取"
                    params.add(ParamDef("位置", numberType, "从零开始"))
                    returnType = TypeNode("T")
                    notes = "取出成员"
                })
                addFunc(FunctionNode().apply {
                    name = "成员数"
                    returnType = numberType
                })
            }
        }else if (inheritUrl == keyValueType.name) {
            spec = TypeRef().apply {
                name = keyValueType.name
                // K and V declared here are the placeholders the snippet below uses for keys and
                // values, including the 数组<K> returned by 取所有键.
                typeArgs = arrayListOf("K","V")
                parseScriptInto("""
// 变量

// 假功能哦
功能 设(键名称:K,值内容:V) : 逻辑{}
功能 取(键名称:K) : V{}
功能 删除(键名称:K) : V{}
功能 成员数() : 数值{}
功能 成员是否存在(键名称:K) : 逻辑{}
功能 取所有键() : 数组<K>{}
""".trimIndent() + "\n",this)
            }
        }
        else if (inheritUrl == viewType.name || inheritUrl == "视图") {
            // Uses ViewClassSpec rather than TypeRef. The snippet's events go into inits through
            // parseScriptInto, which keeps only each event's name and parameters. The body 返回
            // 线性面板() and the declared 视图 return type of 加载视图 are therefore not kept.
            spec = ViewClassSpec().apply {
                name = viewType.name
                parseScriptInto("// 变量\n" +
                        "变量 标识:文本 = \"\"\n" +
                        "变量 面板重力:整数 = -1\n" +
                        "变量 面板对齐:整数 = -1\n" +
                        "变量 权重:整数 = 0\n" +
                        "变量 左边:整数 = 0\n" +
                        "变量 顶边:整数 = 0\n" +
                        "变量 可视:逻辑 = 真\n" +
                        "变量 透明度:整数 = 0\n" +
                        "变量 宽度:整数 = 0\n" +
                        "变量 高度:整数 = 0\n" +
                        "变量 最大宽度:整数 = 0\n" +
                        "变量 最大高度:整数 = 0\n" +
                        "变量 最少高度:整数 = 0\n" +
                        "变量 最少宽度:整数 = 0\n" +
                        "\n" +
                        "变量 背景颜色:整数 = 0\n" +
                        "// 变量 背景:整数 = 0\n" +
                        "变量 内距:数组 = [0,0,0,0]\n" +
                        "变量 内距:数组 = [0,0,0,0]\n" +
                        "\n" +
                        "// 假功能哦\n" +
                        "功能 取视图(a:整数,b:整数) : 视图{\n" +
                        "    \n" +
                        "}\n" +
                        "\n" +
                        "// 要求返回视图\n" +
                        "事件 加载视图() : 视图{返回 线性面板()}\n" +
                        "\n" +
                        "// 事件\n" +
                        "事件 点击(){}\n" +
                        "事件 长按(){}",this)
            }
        }
        else if (inheritUrl == pageType.name) {
            // The page spec only declares properties and has no functions or events.
            spec = TypeRef().apply {
                name = pageType.name
                parseScriptInto("""
变量 地址 : 文本 = ""
变量 标识 : 文本 = ""
变量 标题 : 文本 = ""
变量 进度 : 数值 = 0
变量 关键词 : 文本 = ""
                """.trimIndent(),this)
            }
        }
        else if (inheritUrl == "功能类") {
            // 功能类 maps to an empty TypeRef and 工具类 to an empty JianVarData; both are still cached.
            spec = TypeRef()
        }else if (inheritUrl == "工具类") {
            spec = JianVarData()
        }

        else if (inheritUrl == "插件") {
            // Plugin members come entirely from EPlugin's annotated public methods.
            spec = fromJavaClass(EPlugin::class.java)
        }else if (inheritUrl == "M") {
            // Functions are read from LitePal: the first E3FunSql row with type 0 and name 软件功能
            // gives an id, and every row whose cid equals it becomes one function. With no such
            // row, the empty JianVarData is still cached under "M".
            spec = JianVarData()
            val sqs = LitePal.where("type=0 and name=?", "软件功能").select("id").findFirst(
                E3FunSql::class.java)
            if (sqs != null) {
                val fuArr = LitePal.where("cid=" + sqs.id).find(E3FunSql::class.java)
                for (fu in fuArr) {
                    val inn = FunctionNode()
                    // Drops the first two characters of the stored name, so "ab取值" becomes 取值.
                    // This call is outside any try, so a name shorter than two characters throws
                    // out of loadClass.
                    inn.name = fu.name.substring(2)
                    val params = fu.pars
                    var parList: List<OItem>? = null
                    // pars is parsed as a JSON list of OItem; a parse failure is swallowed and
                    // leaves the function with no parameters. Parameters are named 参数0, 参数1 and so
                    // on, with the type taken from a and the description from v.
                    try {
                        val type: Type = GsonUtils.getListType(OItem::class.java)
                        parList = GsonUtils.getGson().fromJson(params, type)
                    } catch (e: Exception) {

                    }
                    var index = 0
                    if (parList != null) {
                        for (par in parList) {
                            inn.params.add(ParamDef("参数" + index, TypeNode(par.a), par.v))
                            index++
                        }
                    }
                    val rt = fu.rt
                    var rrr: OItem? = null
                    try {
                        // rt is parsed as one OItem. A parse failure or a missing a gives the
                        // return type 通用.
                        rrr = GsonUtils.getGson().fromJson(rt, OItem::class.java)
                    } catch (e: Exception) {

                    }
                    inn.returnType = TypeNode(rrr?.a?:"通用")
                    spec?.addFunc(inn)
                }
            }
        }
        else if (inheritUrl == "图片框" || inheritUrl == "ImageView") {
            // Several aliases map to one widget class, but each alias is cached under its own key.
            // "按钮" and "Button" therefore produce two separate spec objects.
            spec = fromJavaClass(EvImageView::class.java)
        }
        else if (inheritUrl == "标签" || inheritUrl == "文本框" || inheritUrl == "TextView") {
            spec = fromJavaClass(EvTextView::class.java)
        }
        else if (inheritUrl == "按钮" || inheritUrl == "MaterialButton" || inheritUrl == "Button") {
            spec = fromJavaClass(EvButton::class.java)
        }
        else if (inheritUrl == "多选框" || inheritUrl == "CheckBox" || inheritUrl == "MaterialCheckBox") {
            spec = fromJavaClass(EvCheckbox::class.java)
        }
        else if (inheritUrl == "编辑框" || inheritUrl == "EditText") {
            spec = fromJavaClass(EvEditView::class.java)
        }
        else if (inheritUrl == "编辑框2") {
            spec = fromJavaClass(EvEdit2View::class.java)
        }
        else if (inheritUrl == "代码编辑框") {
            spec = fromJavaClass(EvCodeEditView::class.java)
        }
        else if (inheritUrl == "线性面板" || inheritUrl == "LinearLayout") {
            spec = fromJavaClass(EvLinearLayout::class.java)
        }
        else if (inheritUrl == "开关") {
            spec = fromJavaClass(EvSwitchView::class.java)
        }
        else if (inheritUrl == "列表框") {
            spec = fromJavaClass(EvListView::class.java)
        }
        else if (inheritUrl == "滚动面板") {
            spec = fromJavaClass(EvScrollView::class.java)
        }
        else if (inheritUrl == "CardView" || inheritUrl == "卡片面板") {
            spec = fromJavaClass(EvCardView::class.java)
        }
        else if (inheritUrl == "FrameLayout") {
            spec = fromJavaClass(EFrameLayout::class.java)
        }
        else if (inheritUrl == "RelativeLayout") {
            spec = fromJavaClass(ERelativeLayout::class.java)
        }
        else if (inheritUrl == "RadioButton") {
            spec = fromJavaClass(ERadioButton::class.java)
        }
        else if (inheritUrl == "RadioGroup") {
            spec = fromJavaClass(ERadioGroup::class.java)
        }

        else {
            // Only names that match no branch above reach the script file. If the file yields null
            // content, the method returns null at once.
            if (scriptPath != null) {
                try {
                    val content = FileIOUtils.readFile2String(scriptPath) ?: return null
                    val builder = JianAstBuilder()
                    val block = builder.parse(content)

                    if (block != null) {
                        for (node in block.lines) {
                            if (node is ExtendsNode) {
                                // A file that extends itself, or a file already on this extends
                                // chain, yields null instead of recursing. With several extends
                                // lines, the last one wins. The script's members go into a new
                                // container over the base, so a cached base spec stays as it is.
                                if (ExtUtils.resolvePath(node.superName,scriptPath).let { it == scriptPath || it in seen }) {
                                    return null
                                }
                                // A script with no extends line, or one whose base fails to load,
                                // leaves spec null. No members are then added and null is
                                // returned.
                                spec = loadClass(node.superName,ExtUtils.resolvePath(node.superName,scriptPath), seen + scriptPath)?.let { ContainerNode().apply { parent = it } }
                            }
                        }
                        if (spec != null) {
                            for (node in block.lines) {
                                if (node is ImportNode) {
                                    // Imports are recorded in refs; variables and functions become
                                    // members. Event nodes in a script body are not collected
                                    // here.
                                    spec.refs.add(node)
                                }
                                else if (node is VarDecl) {
                                    spec.addProp(node)
                                }
                                else if (node is FunctionNode) {
                                    spec.addFunc(node)
                                }
                            }
                        }
                        // classes built from a script file are returned without being cached
                        return spec
                    }
                } catch (e: Exception) {
                    // After the exception, spec is null, so the cache step below stores nothing.
                    e.printStackTrace()
                    spec = null
                }
            }
        }

        // Reached by every built-in and widget branch, and by the script branch only when
        // scriptPath is null or parsing yields no block.
        spec?.let {
            specs[inheritUrl] = it
        }
        return spec
    }

    /**
     * Parses the snippet and adds its functions, variables and events to the given spec, then
     * returns that same object for chaining. A null block leaves spec unchanged, and other node
     * kinds are ignored.
     */
    fun parseScriptInto(code: String, spec: TypeRef): TypeRef {
        val builder = JianAstBuilder()
        val block = builder.parse(code)

        if (block != null) {
            for (node in block.lines) {
                if (node is FunctionNode) {
                    spec.addFunc(node)
                }
                else if (node is VarDecl) {
                    spec.addProp(node)
                }
                else if (node is EventNode) {
                    // events are copied with only their name and parameters
                    val event = EventNode()
                    event.name = node.name
                    event.pars = node.pars
                    spec.inits.add(event)
                }
            }
        }
        return spec
    }

    /**
     * Scans clazz.methods, which covers public methods including inherited ones. FrameworkTag
     * gives a function, ClickMarker an event and PropTag a property, checked in that order, so a
     * method with several of these annotations lands only in the first match. getParameterCount
     * and getParameters need API 26 on Android, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    fun <T> fromJavaClass(clazz: Class<T>): ContainerNode {
        val spec: TypeRef = TypeRef()
        val methods = clazz.methods
        for (m in methods) {
            if (m.getAnnotation(FrameworkTag::class.java) != null) {
                val fun1 = FunctionNode()
                fun1.name = m.name
                // toTypeRef may return null here, for example for void, and the return type is
                // then null. Parameter types instead fall back to 通用.
                fun1.returnType = toTypeRef(m.returnType)
                if (m.parameterCount > 0) {
                    for (parameter in m.parameters) {
                        val parAnno = parameter.getAnnotation(ParamName::class.java)
                        val par = ParamDef()
                        // Without a ParamName annotation the reflected name is used, which is argN
                        // unless the class was compiled with parameter names kept.
                        par.paramName = parAnno?.name?:parameter.name
                        var type: TypeNode? = toTypeRef(parameter.type)
                        if (type == null) {
                            type = TypeNode("通用")
                        }
                        par.paramType = type

                        fun1.params.add(par)
                    }
                }
                spec.addFunc(fun1)
            }
            else if (m.getAnnotation(ClickMarker::class.java) != null) {
                val event = EventNode()
                event.name = m.name
                // As with functions, an event's return type is null when toTypeRef has no mapping.
                event.retType = toTypeRef(m.returnType)
                if (m.parameterCount > 0) {
                    for (parameter in m.parameters) {
                        val parAnno = parameter.getAnnotation(ParamName::class.java)
                        val par = ParamDef()
                        par.paramName = parAnno?.name?:parameter.name
                        var type: TypeNode? = toTypeRef(parameter.type)
                        if (type == null) {
                            type = TypeNode("通用")
                        }
                        par.paramType = type
                        event.pars.add(par)
                    }
                    val parameters = m.parameters
                }
                spec.inits.add(event)
            }
            else if (m.getAnnotation(PropTag::class.java) != null) {
                val anno = m.getAnnotation(PropTag::class.java)
                if (anno != null) {
                    val prop = VarDecl()
                    prop.varName = m.name
                    // The property type is null for any return type toTypeRef cannot map.
                    prop.varType = toTypeRef(m.returnType)
                    spec.addProp(prop)
                }
            }
        }
        return spec
    }

    /**
     * Maps a Java type to a script type name by the first matching check, so EvListView is tested
     * before the general 视图 and WebPage before Page. Int, Double, Float and Boolean::class.java
     * are the primitive classes, and isAssignableFrom on a primitive matches only that primitive.
     * So int maps to 数值, but Integer or long give null. Enum types map to 数值.
     */
    fun toTypeRef(clazz: Class<*>): TypeNode? {
        var tn = ""
        if (isSubclassOf(clazz,Int::class.java) ||
            isSubclassOf(clazz,Double::class.java) ||
            isSubclassOf(clazz,Float::class.java)){
            tn = "数值"
        }else if (isSubclassOf(clazz,String::class.java)) {
            tn = "文本"
        }else if (isSubclassOf(clazz, Boolean::class.java)) {
            tn = "逻辑"
        }else if (isSubclassOf(clazz, EvListView::class.java)) {
            tn = "列表框"
        }else if (isSubclassOf(clazz, WebPage::class.java)) {
            tn = "网页"
        }else if (isSubclassOf(clazz, Page::class.java)) {
            tn = "页面"
        }else if (isSubclassOf(clazz, EV::class.java) || isSubclassOf(clazz, View::class.java)) {
            tn = "视图"
        }else if (isSubclassOf(clazz, EONObj::class.java)) {
            tn = "键对值"
        }else if (isSubclassOf(clazz, EONArray::class.java)) {
            tn = "数组"
        }else if (isSubclassOf(clazz, Enum::class.java)) {
            tn = "数值"
        }

        // Gives null when no check matched, for example for void or Long.
        return if (tn == "") null else TypeNode().apply { this.name = tn }
    }


    /**
     * Each call builds a new list. The first seven entries are the shared field instances, and the
     * "M" entry is a fresh TypeNode every time. Names such as 功能类, 工具类, 插件 and the widget aliases
     * are not listed.
     */
    fun allTypes(): MutableList<TypeNode> {
        return mutableListOf<TypeNode>().apply {
            add(logicType)
            add(numberType)
            add(textType)
            add(arrayType)
            add(keyValueType)
            add(viewType)
            add(pageType)
            add(TypeNode("M"))
        }
    }


    /**
     * The argument order is the reverse of isAssignableFrom: isSubclassOf(String::class.java,
     * CharSequence::class.java) is true, while the swapped call is false.
     */
    fun isSubclassOf(clazz1: Class<*>, clazz2: Class<*>): Boolean {
        return clazz2.isAssignableFrom(clazz1)
    }
}
