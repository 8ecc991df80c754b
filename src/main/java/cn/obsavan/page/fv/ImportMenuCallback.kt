/*
 * Handles the script import menu: choice 0 takes pasted text, choice 1 reads a picked txt file,
 * and choice 2 downloads a URL. Each source hands its text to FvScriptEdit.installScript, which
 * parses the header and fills the editor.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.ViewUtils
import com.blankj.utilcode.util.FileIOUtils
import okhttp3.Headers
internal class ImportMenuCallback(private var view: View,private var edit:FvScriptEdit):
    (Int) -> Unit {
    override fun invoke(p1: Int) {
        when(p1){
            0->{
                DiaUtils.showInputSimple("导入脚本", "粘贴脚本内容到此处"){
                    // Empty input is ignored for pasting and for URLs.
                    if(it.isNotEmpty()) {
                        FvScriptEdit.installScript(edit,it)
                    }
                }
            }
            1->{
                // The file picker opens at the anchor view's screen position and is filtered to
                // txt.
                Widget.showFileSel(ViewUtils.getScreenX(view).toFloat(),ViewUtils.getScreenY(view).toFloat(),"",{
                    // The file content is installed without an emptiness check.
                    val script = FileIOUtils.readFile2String(it)
                    FvScriptEdit.installScript(edit,script)
                },"txt")
            }
            2->{
                DiaUtils.showInputSimple("网络文件","输入脚本的文件地址") {
                    if(it.isNotEmpty()) {
                        NetUtils.loadUrl(it, object : NetCallback {
                            override fun onFailure(errmsg: String) {
                                DiaUtils.showText("加载失败 $errmsg")
                            }

                            override fun onResponse(
                                res: String,
                                code: Long,
                                callObject: Headers?
                            ) {
                                // The response body is installed as is; InstallStrCallback posts
                                // its view updates to the UI thread.
                                FvScriptEdit.installScript(edit,res)
                            }
                        })
                    }
                }
            }
        }
    }
}
