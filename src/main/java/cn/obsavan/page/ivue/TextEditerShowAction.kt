/*
 * Fills a TextEditer sheet when invoked as a plain function. It wires the sheet's complete and
 * exit buttons, inflates a new editor body into mRoot, puts the starting text in the edit box and
 * lists quick-insert tips chosen by tipsType. Tip sets exist for types 0, 1, 3, 4 and 6, and any
 * other type hides the tips box. The title and the new body are set on the editor last, so every
 * earlier step works on views not yet shown.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherB
import cn.obsavan.apps.extend.kr.editor.jian.jianview.ActionClickListener
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView

/**
 * 填充文本编辑弹窗：编辑框与按类型给出的输入提示
 */
internal class TextEditerShowAction(
    private val editor: TextEditer,
    private val name: String?,
    private val ctx: Context,
    private val tipsType: Int,
    private val defaultText:String?,
    private val listener: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A null name falls back to the R.string.编辑 text.
        val name: String = name ?: ctx.getString(R.string.编辑)

        val viewById = editor.mView.findViewById<TextView?>(R.id.btnComplete)
        // Here listener is still the constructor's callback; the local of the same name declared
        // below shadows it only from that point on.
        val callback: ActionClickListener = ActionClickListener(editor, listener, 2)
        viewById!!.setOnClickListener(callback)
        val viewById2 = editor.mView.findViewById<ImageView?>(R.id.btnExit)
        val listener: EditorClickDispatcherB = EditorClickDispatcherB(editor, 13)
        viewById2!!.setOnClickListener(listener)
        // mRoot is replaced here, so every lookup of td, listTips and tipsbox must come after this
        // inflate.
        editor.mRoot = View.inflate(
            editor.ctx,
            R.layout.widget_texteditor,
            null
        )
        // The edit box starts with defaultText, and a null default leaves it empty.
        val td: EditText = editor.mRoot.findViewById<EditText?>(R.id.td)!!
        td.setText(defaultText)
        editor.mRoot.findViewById<ListView?>(R.id.listTips)!!
            .setupAdapter(R.layout.o_t_g_wxian, 1, true)
        // The adapter is read only after setupAdapter has run; if it is still null, the tips are
        // listed but get no click handler.
        val nAdapter = editor.mRoot.findViewById<ListView?>(R.id.listTips)!!.nAdapter
        if (nAdapter != null) {
            val clickListener: TipsClickListener = TipsClickListener(editor)
            nAdapter.onItemClickListener = clickListener
        }

        // The box is shown by default, and only the else branch below hides it.
        editor.mRoot.findViewById<LinearLayout?>(R.id.tipsbox)!!.visibility = View.VISIBLE
        var ss: Array<out String?>?
        when (tipsType) {
            // Type 1 gives URL pieces plus the #URL#, #KEY# and #PN# placeholders.
            1 -> {
                ss = arrayOf<String?>(
                    "http://",
                    "https://",
                    "www.",
                    ".cn",
                    ".com",
                    ".",
                    "/",
                    "#URL#",
                    "#KEY#",
                    "#PN#",
                    ".net",
                    ".xyz",
                    ".top"
                )
            }

            // Type 6 gives regular expression symbols; the backslashes are doubled in Kotlin
            // source, so a tip such as \w shows with a single backslash.
            6 -> {
                ss = arrayOf<String?>(
                    "\\",
                    "^",
                    "$",
                    ".",
                    "*",
                    "?",
                    "+",
                    "-",
                    "|",
                    "[",
                    "]",
                    "(",
                    ")",
                    "{",
                    "}",
                    "\\w",
                    "\\n",
                    "\\b",
                    "\\d",
                    "\\D",
                    "\\W",
                    "\\f",
                    "\\s",
                    "\\S",
                    "\\num"
                )
            }

            // Entries are added without removing repeats, so ^ and * each show twice in this set.
            3 -> {
                ss = arrayOf<String?>(
                    "*",
                    "^",
                    "##",
                    "|",
                    "||",
                    "@@",
                    "[",
                    "]",
                    "class",
                    "id",
                    "=",
                    "^",
                    "*",
                    "~",
                    "\"",
                    "'"
                )
            }

            // These match the #PC and #IOS tags named in the ua row hint of NetItemEditer, with
            // #IE added.
            4 -> {
                ss = arrayOf<String?>("#PC", "#IE", "#IOS")
            }

            // .bt() appears twice in this set and is listed twice.
            0 -> {
                ss = arrayOf<String?>(
                    ".",
                    "(",
                    ")",
                    ",",
                    "#",
                    "$",
                    ".get(",
                    ".t()",
                    ".c()",
                    ".json(",
                    ".bt()",
                    ".a(",
                    ".href()",
                    ".byt(",
                    ".tz(",
                    ".ty(",
                    ".z(",
                    ".z2(",
                    ".i(",
                    ".or()",
                    ".bt()",
                    ".th(##)",
                    ".d(",
                    ".en(",
                    ".ct("
                )
            }

            else -> {
                // ss stays null, so the list filling below is skipped.
                ss = null
                editor.mRoot.findViewById<LinearLayout?>(R.id.tipsbox)!!.visibility = View.GONE
            }
        }

        if (ss != null) {
            val list: ArrayList<ListItem?> = ArrayList<ListItem?>()

            // A null entry would become an empty tip, and each string becomes one item; type 4,
            // for example, yields three items.
            for (s in ss) {
                list.add(ListItem(s ?: ""))
            }
            val items: List<ListItem?> = list
            // The items are appended to the list and the list is redrawn.
            editor.mRoot.findViewById<ListView?>(R.id.listTips)!!.apply { this.list.addAll(items.filterNotNull()); re() }
        }

        // The title and body are set only after the tips are in place.
        editor.setName(name)
        editor.setContent(editor.mRoot)
    }
}
