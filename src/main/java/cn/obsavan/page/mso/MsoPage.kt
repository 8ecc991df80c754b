/*
 * Shows one keyword searched across the engines listed in an extension module, with one swipeable
 * tab per engine. onCreateView checks the keyword, loads the module record through LitePal, reads
 * the engine array from its main.eon and builds the tab strip and pager. The tabs themselves are
 * filled by reloadTabs, which onStart runs while the adapter is still empty and onReload runs
 * again. Each engine entry becomes a WebFragment or a SoQmFragment with the keyword placed in its
 * URL. currentIndex records which child was last resumed, and page changes, back and forward
 * navigation and lifecycle calls act on that child.
 */
package cn.obsavan.page.mso

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk._manban.TabMainBan.TabMenuClickListener
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.PageFragmentAdapter
import cn.obsavan.utils.dpToPx
import com.blankj.utilcode.util.FileIOUtils
import androidx.viewpager.widget.ViewPager
import org.eclipse.jetty.util.UrlEncoded
import org.litepal.LitePal

class MsoPage: Page() {

    lateinit var mRoot: View
    lateinit var mTab: SlidingTabLayout
    lateinit var mViewPager: MViewPager
    lateinit var nPageAdapter: PageFragmentAdapter

    /**
     * Position of the child that was last resumed; onPageSelected pauses the child here before
     * moving it, and currentFragment reads from it.
     */
    var currentIndex = 0
    lateinit var engList: EONArray
    /**
     * Set from the module record in onCreateView; onStart treats 0 as not loaded and builds no
     * tabs.
     */
    var moduleId: Long = 0
    /**
     * Last msoListPosition applied by applyNavLayout. It starts at MODE_TOP, so a config value of
     * 0 on the first call leaves the layout's own rules in place.
     */
    var navMode = 0
    companion object {
        const val MODE_TOP = 0
        /**
         * Stores the module id and keyword in the arguments that onCreateView reads; the m:mso
         * PAGE_URL set here is replaced by the so: form once the view is created.
         */
        fun newInstance(moduleId: Long, keyword: String): MsoPage
        {
            val msoPage= MsoPage()
            msoPage.arguments = Bundle()
            msoPage.requireArguments().putLong("id",moduleId)
            msoPage.requireArguments().putString("keyword",keyword)
            msoPage.PAGE_URL = "m:mso/$moduleId/$keyword"
            return msoPage
        }
    }

    /**
     * Inflates page_mso and links the pager to the tab strip, but adds no pages; reloadTabs does
     * that.
     */
    fun buildView(ctx: Context): View {
        mRoot = View.inflate(ctx, R.layout.page_mso,null)

        mRoot.findViewById<View>(R.id.btnSetup).setOnClickListener(TabMenuClickListener.SEARCH)
        mTab = mRoot.findViewById(R.id.slidingTab)
        mViewPager = mRoot.findViewById(R.id.viewPager)

        mViewPager.setSlide(true)

        nPageAdapter = PageFragmentAdapter(childFragmentManager!!, -2)
        mViewPager.adapter = nPageAdapter
        mViewPager.offscreenPageLimit = AppConfigUtils.cachePageSize

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Runs on each selection, even of the current page: swiping is re-enabled and progress
            // is set to 100 before the new child reports its own.
            override fun onPageSelected(position: Int) {
                mViewPager.setSlide(true)

                upProgress(100)

                // Only a real change of position pauses the old child and resumes the new one.
                if(position!=currentIndex){
                    nPageAdapter.getItem(currentIndex).onPause()
                    currentIndex = position
                    val page = currentFragment()
                    if(page is WebFragment){
                        page.resumeWeb()
                    }else if(page != null){
                        page.onResume()
                    }
                }

                // loadPage is called on every selection of a web tab, not only the first.
                val page = nPageAdapter.getItem(position)
                if(page is WebFragment){
                    page.loadPage()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                initViewCompleteListener?.invoke()
            }

        })
        mTab.setViewPager(mViewPager)

        return mRoot

    }

    /**
     * Rebuilds all tabs from engList for the current keyword. Titles and fragments are cleared
     * first, so repeated calls do not duplicate tabs.
     */
    fun reloadTabs()
    {
        App.getjObj("clear")

        mTab.currentTab = 0
        if (!mTab.titles.isNullOrEmpty()) {
            mTab.titles?.clear()
            mTab.refreshTabs()
        }
        nPageAdapter.fragments.clear()
        nPageAdapter.notifyDataSetChanged()

        // x counts entries that pass the address check, including ones whose type matches neither
        // branch; it feeds isFirst and each page's progress index.
        var x = 0
        for (i in engList.datas)
        {
            if(i is EONObj){
                val eObj = i
                // The keyword is trimmed only when used raw; the encoded forms below start from
                // the untrimmed PAGE_KEYWORD.
                var key = PAGE_KEYWORD.trim()
                val title = eObj.getStr("名称") ?: ""
                val url = eObj.getStr("地址") ?: ""
                val bm = eObj.getStr("编码") ?: ""
                val post = eObj.getStr("POST") ?: ""

                val leiXing = eObj.getStr("类型") ?: ""

                // A 编码 value names the charset used to URL-encode the keyword. Without one, a
                // keyword containing # is UTF-8 encoded, since a raw # would begin a URL fragment.
                if(bm.isNotEmpty()){
                    key = UrlEncoded.encodeString(PAGE_KEYWORD, java.nio.charset.Charset.forName(bm))
                }
                else if(key.contains("#")){
                    key = UrlEncoded.encodeString(PAGE_KEYWORD, Charsets.UTF_8)
                }

                val jumpUrl = Mg.fillKeyword(url, key)

                // skip engines whose address is empty or only whitespace
                if(jumpUrl.isNullOrEmpty() || jumpUrl.replace(Regex("\\s"), "").replace(" ", "").isEmpty())
                    continue

                var page: Fragment? = null

                x++
                val index = x
                when{
                    (leiXing=="网页") -> {

                        // The POST body gets the same keyword filling as the address.
                        val post = Mg.fillKeyword(post, key)

                        val webPage = WebFragment()
                        page = webPage
                        page.arguments = Bundle()
                        page.requireArguments().putString("url",jumpUrl)
                        page.requireArguments().putString("post",post)
                        // Only the first counted entry is marked as first.
                        page.requireArguments().putBoolean("isFirst",(x==1))

                        // Tab swiping stays on only when the callback value is false and the web
                        // view has no back history.
                        page.onLoad = {
                            on禁用手势?.invoke(it)
                            mViewPager.setSlide(!it && !webPage.canGoBack())
                        }


                        page.progressListener = {
                            if(index==mViewPager.currentItem+1)
                                upProgress(it)
                        }

                        // A finished load signals initViewCompleteListener, as a change in pager
                        // scroll state does.
                        page.onFinishCallback = {
                            initViewCompleteListener?.invoke()
                        }
                    }
                    (leiXing=="轻站") -> {
                        page = SoQmFragment.newInstance(moduleId,jumpUrl,key)
                        page.progressListener = {
                            if(index==mViewPager.currentItem+1)
                                upProgress(it)
                        }
                    }
                }
                // Entries with any other 类型 add no fragment and no tab.
                if(page!=null)
                {
                    nPageAdapter.fragments.add(page)
                    mTab.addTab(title)
                }
            }
        }

        nPageAdapter.notifyDataSetChanged()

        // With no usable engines nothing will report progress, so progress is completed here.
        if(nPageAdapter.fragments.size==0)
        {
            upProgress(100)
        }
    }

    /**
     * Each failed step returns an f_error text view instead of the tab layout: no keyword, no
     * module record (404), no 搜索引擎 array, or an exception while reading main.eon. Every error path
     * except the missing keyword first sets progress to 100.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val keyword = requireArguments().getString("keyword")
        if (keyword == null) {
            return (View.inflate(inflater.context, R.layout.f_error, null) as TextView).also { it.text = "未输入关键词" }
        }else{
            PAGE_KEYWORD = keyword
            PAGE_ENGINE = requireArguments().getLong("id").toInt()
            PAGE_URL = "so:${PAGE_ENGINE}/${PAGE_KEYWORD}"
        }
        upProgress(30)

        val sql = LitePal.find(KuoZhanSql::class.java,requireArguments().getLong("id"))

        if(sql==null){
            upProgress(100)
            return (View.inflate(inflater.context, R.layout.f_error, null) as TextView).also {
                it.text = "404"
            }
        }

        try {
            // moduleId is set before main.eon is read, so a failed read leaves it non-zero while
            // nPageAdapter stays uninitialized; onStart checks both.
            moduleId = sql.id

            val eonObj = EONObj(FileIOUtils.readFile2String("${AppData.getExtensionDir(sql.id)}main.eon"))
            val engineList = eonObj.getArrayObj("搜索引擎")
            if(engineList==null){
                upProgress(100)
                val tip = App.getStringRes(R.string.无效的模块)
                return (View.inflate(ctx, R.layout.f_error, null) as TextView).also {
                    it.text = tip
                }
            }else{
                this.engList = engineList
            }


            // Tabs are not built here; onStart fills them once the adapter exists and is empty.
            return    buildView(inflater.context)
        }catch (e: Exception){
            e.printStackTrace()
            upProgress(100)
            return (View.inflate(inflater.context, R.layout.f_error, null) as TextView).also {
                it.text = e.toString()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * Any exception from getItem is printed, and null is returned instead.
     */
    fun currentFragment() : Fragment? {
        var frag: Fragment? = null
        try {
            frag = nPageAdapter.getItem(currentIndex)
        }
        catch (e: Exception){
            e.printStackTrace()
        }
        return frag
    }

    /**
     * Besides answering, this turns tab swiping off while the web view has history and back on
     * when it has none. Non-web tabs report false.
     */
    override fun canGoBack(): Boolean {
        val page = currentFragment()
        if(page is WebFragment){
            val can = page.canGoBack()
            mViewPager.setSlide(!can)
            return can
        }
        return false
    }

    override fun canGoForward(): Boolean {
        return false
    }

    /**
     * Only a web tab with back history consumes the back action.
     */
    override fun goBack(): Boolean {
        val page = currentFragment()
        if(page is WebFragment){
            if(page.canGoBack()){
                page.web?.goBack()
               return true
            }
        }
        return false
    }

    /**
     * Only a web tab whose web view can go forward consumes the forward action.
     */
    override fun goForward(): Boolean {
        val page = currentFragment()
        if(page is WebFragment){
            if(page.web?.canGoForward() == true){
                page.web?.goForward()
                return true
            }
        }
        return false
    }

    /**
     * Web tabs resume through resumeWeb; other fragments get onResume called directly.
     */
    fun resumeCurrentFragment(){
        val f = currentFragment()
        if(f is WebFragment)
        {
           f.resumeWeb()
        }else f?.onResume()
    }

    /**
     * The adapter check skips pages whose view was never built; otherwise the layout and tabs are
     * redone for the current config and keyword.
     */
    override fun onReload() {
        super.onReload()
        if(::nPageAdapter.isInitialized) {
            applyNavLayout()
            reloadTabs()
        }
    }

    /**
     * Builds tabs lazily, only after onCreateView set moduleId and created the adapter and only
     * while no fragments exist, so coming back to the page keeps the existing tabs.
     */
    override fun onStart() {
        super.onStart()
        if(moduleId!=0L){
            if(::nPageAdapter.isInitialized){
                if(nPageAdapter.fragments.size==0){
                    reloadTabs()
                }
            }
        }
    }


    /**
     * Pausing and resuming the page passes on to the current child only.
     */
    override fun onPause() {
        super.onPause()
        currentFragment()?.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumeCurrentFragment()
        applyNavLayout()
    }

    /**
     * Moves the tab bar between top and bottom according to msoListPosition. Mode 0 puts a 32dp
     * bar at the top, at the parent top in full mode and otherwise below statebar, with the pager
     * from the bar to the bottom. Mode 1 puts a 40dp bar at the bottom with the pager above it.
     * Any other value is stored but changes no rules.
     */
    fun applyNavLayout()
    {
        val cm = AppConfigUtils.msoListPosition
        // Rules are edited in place on the existing layout params, so an unchanged mode returns
        // early.
        if(navMode==cm) return
        navMode = cm

        val frameNav = mRoot.findViewById<View>(R.id.frameNav)
        val lpNav = frameNav.layoutParams as RelativeLayout.LayoutParams
        val lpVp = mViewPager.layoutParams as RelativeLayout.LayoutParams

        when(navMode){
            MODE_TOP -> {
                lpNav.height = 32.dpToPx()

                if (AppConfigUtils.enableFullMode)
                    lpNav.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                else
                    lpNav.addRule(RelativeLayout.BELOW, R.id.statebar)
                // Rules left by the other mode are removed, so the two rule sets never combine.
                lpNav.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)


                lpVp.addRule(RelativeLayout.BELOW, R.id.frameNav)
                lpVp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE)
                lpVp.removeRule(RelativeLayout.ABOVE)
                lpVp.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            1 -> {
                lpNav.height = 40.dpToPx()

                lpNav.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                lpNav.removeRule(RelativeLayout.BELOW)
                lpNav.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)


                // The pager drops its top-mode rules before its new vertical bounds are set.
                lpVp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                lpVp.removeRule(RelativeLayout.BELOW)

                if (AppConfigUtils.enableFullMode)
                    lpVp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE)
                else
                    lpVp.addRule(RelativeLayout.BELOW, R.id.statebar)
                lpVp.addRule(RelativeLayout.ABOVE,R.id.frameNav)

            }
        }
    }
}
