package cn.wellalix.page.web

import android.webkit.JsPromptResult

/** The page's prompt(): the entered text goes back to the script. */
internal class JsPromptCallback(private val result: JsPromptResult) : (String) -> Unit {
    override fun invoke(text: String) {
        result.confirm(text)
    }
}
