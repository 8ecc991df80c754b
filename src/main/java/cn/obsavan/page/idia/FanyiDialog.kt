/*
 * Shows a bottom-sheet page where the user types text, picks source and target languages from a
 * shared list and sends it to a remote translation endpoint. The page's views are built and wired
 * inside the lambda stored in pendingAction. The translate button, or a non-blank initialText,
 * calls the companion's translate function. It signs the request, fetches and parses the JSON on
 * App's fixed thread, stores the parsed object in fanyiResult and reports the outcome through
 * handler as message -2, -1 or 0.
 */
package cn.obsavan.page.idia

import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.TagHandlerCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import com.google.gson.Gson
import app.sheet.BottomSheetPage
import java.io.Serializable
import java.net.URLEncoder

class FanyiDialog() : BottomSheetPage() {
    companion object {
        const val INITIAL_STATE = 0

        // 百度翻译接口地址及凭据
        private const val baseUrl = "http://api.fanyi.baidu.com/api/trans/vip/translate?q="
        private const val appId = "YOUR_APP_ID"
        private const val secretKey = "YOUR_SECRET_KEY"

        @JvmStatic
        fun translate(dialog: FanyiDialog) {
            // Only runs while the button shows text; clearing it right after means a second call
            // is skipped while the text stays empty.
            if (dialog.translateButton.text.toString() != "") {
                val button = dialog.translateButton
                button.text = ""
                button.hint = "翻译中..."

                // Seconds since the epoch; for example, 1700000000123 ms gives the salt
                // "1700000000", which is used in both the sign and the query string.
                val salt = (System.currentTimeMillis() / 1000).toString()
                val input = dialog.inputText.text.toString()
                // The order appId, input, salt, secretKey is the string passed to getMD5; changing
                // the order or using the encoded input changes the sign.
                val sign = appId + input + salt + secretKey
                val signMD5 = DimenUtils.getMD5(sign)
                // The query text and language codes are URL-encoded, while appid, salt and sign
                // are appended as they are.
                val url = baseUrl + URLEncoder.encode(input, "UTF-8") +
                        "&from=" + URLEncoder.encode(dialog.fromLang, "UTF-8") +
                        "&to=" + URLEncoder.encode(dialog.toLang, "UTF-8") +
                        "&appid=" + appId + "&salt=" + salt + "&sign=" + signMD5

                App.runOnFixedThread {
                    // A null response sends -2 and returns at once, so no parsing is attempted.
                    val code = NetUtils.fetchHtml(url) ?: run {
                        dialog.handler.sendEmptyMessage(-2)
                        return@runOnFixedThread
                    }

                    try {
                        App.log("code", code)
                        // A null result from Gson, for example on an empty body, is reported as
                        // -2, the same code used for network failure.
                        val fc = Gson().fromJson(code, FanyiClass::class.java) ?: run {
                            dialog.handler.sendEmptyMessage(-2)
                            return@runOnFixedThread
                        }
                        // fanyiResult is assigned before any message is sent, so whatever handles
                        // the message can read the new result.
                        dialog.fanyiResult = fc
                        // Message -1 means the JSON carried an error_code; message 0 means it did
                        // not, whether or not trans_result has entries.
                        if (dialog.fanyiResult.error_code != null) {
                            dialog.handler.sendEmptyMessage(-1)
                        } else {
                            dialog.handler.sendEmptyMessage(0)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        dialog.handler.sendEmptyMessage(-2)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the msg code of the chosen language, not its display name, and defaults to automatic
     * detection.
     */
    var fromLang: String = "auto"  // 输入栏中的语言代码
    var toLang: String = "auto"    // "Result Container" 中的语言代码

    lateinit var rootView: View
    lateinit var translateButton: TextView
    lateinit var inputText: EditText  // 输入栏
    lateinit var resultView: TextView  // 结果栏

    var initialText: String? = null

    /**
     * Receives the result codes -2, -1 and 0 that translate posts from the background thread.
     */
    val handler = Handler(TagHandlerCallback(this, 2))

    var fanyiResult: FanyiClass = FanyiClass()

    /**
     * Field names match the response JSON keys, because Gson maps them by name; renaming one
     * leaves it null.
     */
    inner class FanyiClass : Serializable {
        var from: String? = null
        var to: String? = null

        var trans_result: List<Trans>? = null

        var error_code: String? = null
        var error_msg: String? = null

        inner class Trans : Serializable {
            var src: String? = null
            var dst: String? = null

            constructor()
        }

        constructor()
    }

    /**
     * The menus below use the position in this list as the index, so the name and code of an entry
     * must stay together.
     */
    val languages: MutableList<ListItem> = ArrayList()

    init{
        languages.add(ListItem("自动检测", "auto"))
        languages.add(ListItem("中文", "zh"))
        languages.add(ListItem("英文", "en"))
        languages.add(ListItem("粤语", "yue"))
        languages.add(ListItem("文言文", "wyw"))
        languages.add(ListItem("日语", "jp"))
        languages.add(ListItem("韩语", "kor"))
        languages.add(ListItem("法语", "fra"))
        languages.add(ListItem("西班牙语", "spa"))
        languages.add(ListItem("泰语", "th"))
        languages.add(ListItem("阿拉伯语", "ara"))
        languages.add(ListItem("俄语", "ru"))
        languages.add(ListItem("葡萄牙语", "pt"))
        languages.add(ListItem("德语", "de"))
        languages.add(ListItem("意大利语", "it"))
        languages.add(ListItem("希腊语", "el"))
        languages.add(ListItem("荷兰语", "nl"))
        languages.add(ListItem("波兰语", "pl"))

        languages.add(ListItem("保加利亚语", "bul"))
        languages.add(ListItem("爱沙尼亚语", "est"))
        languages.add(ListItem("丹麦语", "dan"))
        languages.add(ListItem("芬兰语", "fin"))
        languages.add(ListItem("捷克语", "cs"))
        languages.add(ListItem("罗马尼亚语", "rom"))

        languages.add(ListItem("斯洛文尼亚语", "slo"))
        languages.add(ListItem("瑞典语", "swe"))
        languages.add(ListItem("匈牙利语", "hu"))

        languages.add(ListItem("繁体中文", "cht"))
        languages.add(ListItem("越南语", "vie"))
    }

    init{
        // Sets the lateinit views, and translate reads translateButton and inputText, so translate
        // must not run before this lambda has run.
        pendingAction = {
            rootView = View.inflate(requireContext(), R.layout.widget_fanyi, null)

            rootView.findViewById<TextView>(R.id.yi).setOnClickListener{
                DimenUtils.toggleKeyboard(requireContext(), inputText, true)
                translate(this)
            }

            rootView.findViewById<TextView>(R.id.yi1).setOnClickListener{ tv ->
                DiaUtils.showRadioStringList(tv.x, tv.y, languages.map { it.name }) { i ->
                    tv as TextView
                    tv.text = languages[i].name
                    fromLang = languages[i].msg
                }
            }
            rootView.findViewById<TextView>(R.id.yi2).setOnClickListener{ tv ->
                DiaUtils.showRadioStringList(tv.x, tv.y, languages.map { it.name }) { i ->
                    tv as TextView
                    tv.text = languages[i].name
                    toLang = languages[i].msg
                }
            }
            translateButton = rootView.findViewById(R.id.yi)
            inputText = rootView.findViewById(R.id.td)
            resultView = rootView.findViewById(R.id.result)

            setContent(rootView)

            setName("翻译")

            initialText?.let { text ->
                // 去除空白字符后仍有内容才自动翻译
                if (text.isNotEmpty() && text.replace(Regex("\\s"), "").isNotEmpty()) {
                    // Text such as " \n" is skipped by the check above, but "a b" is loaded with
                    // the cursor at its end and translated at once.
                    inputText.setText(initialText)
                    inputText.setSelection(initialText!!.length)
                    translate(this)
                }
            }
        }

    }

}
