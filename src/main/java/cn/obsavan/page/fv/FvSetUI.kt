package cn.obsavan.page.fv

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

/**
 * Personalization settings (set-ui): theme, display, page turning, home page and start-up rows.
 * ListBuilder fills the list, ListItemListener kind 3 handles taps and SwitchChanged the switches.
 */
class FvSetUI(context: Context) : ExtendHeadView(context, null) {
    val listView = EdListView(context)

    /** Indexed by AppConfigUtils.nightMode: follow the system, dark, light. */
    val nightModeS = arrayOf("跟随系统", "暗黑模式", "明亮模式")

    /** Indexed by AppConfigUtils.pageAnim: plain slide, covering slide with a shadow, none. */
    val pageAnimList = arrayOf("平移", "覆盖", "无")

    /** Indexed by AppConfigUtils.pageTouchMode: anywhere, screen halves, screen edges, off. */
    val touchEnableModeNameList = arrayOf("全屏", "左右半屏", "屏幕边缘", "关闭")

    var needRefresh = false

    init {
        listView.nAdapter?.onItemClickListener = ListItemListener(this, 3)
        listView.nAdapter?.onCheckedCallback = SwitchChanged(this)
        setName(App.getStringRes(R.string.个性化设置))
        setView(listView)
        App.runOnFixedThread(ListBuilder(this))
    }

    /** -1 is the built-in single-column theme; others are theme extensions by row id. */
    fun themeName(id: Int): String {
        if (id == -1) return App.getStringRes(R.string.单栏)
        return LitePal.find(KuoZhanSql::class.java, id.toLong())?.name ?: App.getStringRes(R.string.默认)
    }

    /** The menu function whose click command is the given one, else the command itself. */
    fun actionName(code: String): String =
        Widget.getMenuItems().firstOrNull { it.getData("点击") == code }?.name ?: code
}
