/*
 * As a no-argument callback, updates df twice, dismisses the editor, then calls
 * WebFrames.refreshStar.
 */
package cn.obsavan.page.dia

internal class DvECodeEditor1(
    private val df: DvECodeEditor.Df,
    private val editor: DvECodeEditor
) : () -> Unit {
    override fun invoke() {
        df.upDataGist()
        df.upDataforkGist()
        editor.dismiss()
        WebFrames.refreshStar()
    }
}
