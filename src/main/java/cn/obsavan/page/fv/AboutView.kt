/*
 * Builds the about page: a list of fixed entries whose clicks go to a PageItemActionListener, and
 * a text view that shows the app version name above its layout text.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import com.blankj.utilcode.util.AppUtils

class AboutView constructor(context: Context): LocalVueFrame(context, null){
    companion object{
        const val INIT_VALUE = 0
    }

    init {
        inflate(context, R.layout.fv_about, this)
        val list = findViewById<ListView>(R.id.list)
        list.setupAdapter(R.layout.o_t)
        list.nAdapter?.onItemClickListener = PageItemActionListener(list, this, context, 1)
        // This entry is added only when the package name contains this substring, and it comes
        // first, so each fixed entry moves down one position; the second fixed entry, for example,
        // goes from position 1 to 2.
        if (com.blankj.utilcode.util.AppUtils.getAppPackageName().contains("com.example.client")) {
            list.add(ListItem("加入QQ群"))
        }
        val names = arrayOf("功能简介", "检测新版", "反馈问题", "分享软件", "隐私政策", "服务协议")
        names.forEach {
            list.add(ListItem(it))
        }
        val text = findViewById<TextView>(R.id.ttAbout)
        val version = buildString {
            append(AppUtils.getAppVersionName())
            append("\n\n")
            append(text.text)
        }
        text.text = version
    }
}
