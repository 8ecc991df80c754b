package app.web.tabs

import cn.wellalix.page.web.c.WebMx
import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.toolutils.CountdownTimer
import cn.obsavan.utils.DimenUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

open class WebPageState {

    var state = PageState.stop
        private set
    var ready = false
    var loading = false
        private set
    var firstLoad = false
    var progress = 0
    var cancelled = false

    var errorCode = 0

    var loadStartTime = 0L

    var url = ""
        private set
    /** The element-hiding rules that the page script has yet to take (WebMx.getAdblockElement). */
    var adblockElement: String = ""
        private set
    var title = ""

    var webMx: WebMx? = null
    /** The element-hiding rules that match this page, one per line. */
    var adRuleText = ""
    /** Requests of this page the ad rules blocked. */
    var adsize = 0
    var urlIntercepted = false
    /** Set once the load has been reported started for the current load. */
    var loadStartSent = false
    var content = ""
    var resInfo: CountdownTimer? = null

    val resList = arrayListOf<WebResItem>()
    /**
     * Returns a copy taken under the read lock, so callers can iterate while reset clears the list
     * under the write lock. Any exception yields an empty list.
     */
    fun getResList():List<WebResItem>{
        return try {
            WebUtils.readLock.lock()
            ArrayList(resList)
        }catch (e:Exception){
            e.printStackTrace()
            arrayListOf()
        }finally {
            WebUtils.readLock.unlock()
        }
    }

    init {
        App.log("dsfxx"+System.currentTimeMillis())
    }

    /**
     * Url, adblockElement, title and progress are kept. The load clock restarts at the current time.
     */
    fun reset(){
        setState(PageState.ready)
        ready = false
        setLoading(false)
        firstLoad = false
        loadStartSent = false
        errorCode = 0

        loadStartTime = System.currentTimeMillis()
        try {
            WebUtils.writeLock.lock()
            resList.clear()
        }finally {
            WebUtils.writeLock.unlock()
        }

    }

    fun updateAdRules(rules: String) {
        adRuleText = rules
        setAdblockElement(rules)
    }

    fun setAdblockElement(rules: String){
        adblockElement = rules
    }

    /**
     * Ending a load also clears the cancelled flag.
     */
    fun setLoading(b: Boolean) {
        loading = b
        if(!b)cancelled = false
    }

    fun setState(state: PageState) {
        this.state = state
    }

    fun setUrl(s: String) {
        url = s
    }
}
