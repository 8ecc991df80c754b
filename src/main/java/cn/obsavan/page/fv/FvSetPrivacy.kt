/*
 * Builds the privacy settings panel inside one EdListView passed to setView. It has four toggle
 * rows backed by AppConfigUtils.noRecordMode, enableJavascript, enableThirdCookie and
 * enableSSLSafeCheup, followed by rows for 手机信息伪装, the package name and 浏览器标识. Toggles are routed
 * by row label through the check callback, and other clicks go to PrivacySettingsListener.
 * getCurUaName and showReAppTips serve FvSetPrivacyUaChange and FvSetPrivacyPackageChoice.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.os.Build
import android.os.Process
import android.util.AttributeSet
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

class FvSetPrivacy(context: Context, set: AttributeSet? = null, defStyle: Int = 0) : ExtendHeadView(context, null) {

    companion object {
        @JvmField
        val defaultMode = 0
    }

    init {
        val listView = EdListView(context)
        // Rows are told apart only by display label, so each compared string must match the label
        // added below exactly. Rows matching no branch, such as the package-name row, are ignored
        // here.
        listView.nAdapter?.onCheckedCallback = { b, i ->
            val name = listView.list[i].name
            val app = App
            if(name == app.getStringRes(R.string.无痕模式)){
                // No-record mode goes through its own setter instead of a flag write plus a
                // SetupPrefs write.
                AppConfigUtils.setNoRecordMode(b)
            }
            else if (name == app.getStringRes(R.string.启用)+"JavaScript"){
                // This branch and the two after it change the in-memory flag and persist it only
                // when the value actually differs, so a callback repeating the current state
                // writes nothing.
                if(AppConfigUtils.enableJavascript != b) {
                    AppConfigUtils.enableJavascript = b
                    SetupPrefs.putBoolean("enableJavascript",b)
                }
            }
            else if (name ==app.getStringRes(R.string.支持第三方Cookie)){
                if(AppConfigUtils.enableThirdCookie != b) {
                    AppConfigUtils.enableThirdCookie = b
                    SetupPrefs.putBoolean("enableThirdCookie", b)
                }
            }else if(name == app.getStringRes(R.string.强制SSL安全检测)){
                if(AppConfigUtils.enableSSLSafeCheup != b){
                    AppConfigUtils.enableSSLSafeCheup = b;
                    SetupPrefs.putBoolean("enableSSLSafeCheup", b);
                }
            }
        }

        listView.nAdapter?.onItemClickListener = PrivacySettingsListener(listView, this);

        val app = App
        listView.addItem(EdListItem(14, app.getStringRes(R.string.无痕模式), AppConfigUtils.noRecordMode.toString()))
        listView.addItem(EdListItem(14, app.getStringRes(R.string.启用)+"JavaScript", AppConfigUtils.enableJavascript.toString()))
        listView.addItem(EdListItem(14, app.getStringRes(R.string.支持第三方Cookie), AppConfigUtils.enableThirdCookie.toString()))
        listView.addItem(EdListItem(14, app.getStringRes(R.string.强制SSL安全检测), AppConfigUtils.enableSSLSafeCheup.toString()))

        listView.addItem(EdListItem(8, app.getStringRes(R.string.手机信息伪装)))
        val pkn = SetupPrefs.getString2("伪装包名","");
        val pknt: String;
        // Below API 29 the row always shows the app's real package name, whatever is stored. From
        // API 29 on, an empty stored value shows the 随机 label and "default" shows app_name. Any
        // other value shows as is; for example, a stored "com.example.x" is displayed unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            pknt = app.getContext().packageName;
        } else {
            if(pkn == ""){
                pknt = app.getStringRes(R.string.随机)
            }else if(pkn == "default"){
                pknt = app.getStringRes(R.string.app_name)
            }else{
                pknt = pkn;
            }
        }
        // FvSetPrivacyPackageChoice later overwrites this value with setItemValue once a choice is
        // made.
        listView.addItem(EdListItem(6, app.getStringRes(R.string.包名), pknt));

        listView.addItem(EdListItem(5, app.getStringRes(R.string.浏览器标识)))

        setView(listView)
        setName(app.getStringRes(R.string.隐私设置))
    }

    /**
     * Finds the first UaSql row whose value column equals the current AppData.webviewUa. If no row
     * matches or its name is null, returns the R.string.默认 label.
     */
    fun getCurUaName():String {
        return LitePal.where("value=?",AppData.webviewUa).findFirst(UaSql::class.java)?.name?:
            App.getStringRes(R.string.默认)
    }

    /**
     * Shows a confirm dialog with R.string.伪装包名更改 text. FvSetPrivacyPackageChoice calls it after
     * the fake package name changes.
     */
    fun showReAppTips(){
        // the first option restarts the app by killing the current process
        DiaUtils.showConfirmText(App.getStringRes(R.string.伪装包名更改)) {
            // Any other option index leaves the process running.
            if (it == 0) {
                Process.killProcess(Process.myPid())
            }
        }
    }
}
