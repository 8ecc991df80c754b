package cn.wellalix.frame.vue.videoplayer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import adapter.ListAdapter
import butterknife.ButterKnife
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.item.OItems
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.dkplayer.DkPlayer
import cn.obsavan.dkplayer.PlayerStateCallback
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.VideoParserWebView
import cn.obsavan.page.ivue.X5PlayView
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.videoplayer.VideoPlayerListener
import cn.obsavan.page.ivue.videoplayer.playlist.PlayListView
import cn.obsavan.toolutils.CountdownTimer
import cn.obsavan.apps.luyou.net.NetUtils
import cn.wellalix.page.videoplayer.list.VideoPlayListItem
import cn.wellalix.widget.listview.ListItem
import kotlin.jvm.internal.Ref

/** One address found for an item: by the item's script, the sniffing web view or the item itself. */
class ParserResult(var name: String?, var url: String, var headers: Map<String, String>?)

/**
 * The player page: the play sources and their items, the player (the built-in one or X5), the
 * addresses found for the playing item and the hidden web view that sniffs them. An item is known
 * by its sign "source-item"; the addresses found for it are kept under that sign.
 */
abstract class VideoPlayerView(context: Context) : FrameLayout(context) {

    lateinit var frameDf: FrameLayout
    lateinit var frameInfo: ViewGroup
    lateinit var ttTitle: TextView
    lateinit var ttName: TextView
    lateinit var ttInfo: TextView
    lateinit var imgPic: ImageView
    lateinit var ttLink: TextView
    lateinit var btnBackTask: TextView
    lateinit var btnSpeed: TextView
    lateinit var ttBookmark: TextView
    lateinit var framePlayMode: RadioGroup
    lateinit var listPlaySource: ListView
    lateinit var listPlayList: PlayListView
    lateinit var listItemCode: ListView
    lateinit var ttCurPlayUrl: TextView
    lateinit var frameWebParser: FrameLayout

    var dkPlayer: DkPlayer? = null
    var x5Player: X5PlayView? = null
    var parserVue: VideoParserWebView? = null

    var playItemSign = ""
    var playItemName = ""
    val parserResultList = HashMap<String, ArrayList<ParserResult>>()
    private var playData: List<OItems> = ArrayList()
    private var curSource = 0

    /** After the first address, the sniffer keeps looking for two more ticks, then stops. */
    val nWebParserTimer = CountdownTimer(object : CountdownTimer.CountdownListener {
        override fun count(count: Int) {}
        override fun finish() {
            App.runOnUi(WebParserFinishCallback(this@VideoPlayerView))
        }
    })

    abstract val configs: PlayerInfo
    open val sourceAbsUrl: String get() = ""
    open val recordProgress: Int get() = 0

    /** Returns true when the subclass plays this item address itself. */
    open fun onStartParserVideoUrl(url: String): Boolean = false
    open fun onPlayItemChange(sourceIndex: Int, itemIndex: Int) {}
    open fun onProgressChange(progress: Int) {}

    /** Items of a page with an address script ("接口") are resolved here by the subclass. */
    open fun onE3PaserVideoUrl(sign: String, _url: String) {}

    /** Starts playback where the record left off; without one, at the first item. */
    open fun ininPlayRecord() {
        startPlay(0, 0)
    }

    init {
        View.inflate(context, R.layout.video_player_view, this)
        ButterKnife.bind(this)
        listPlaySource.setupAdapter(R.layout.dkplayer_tag, 1, true)
        listPlaySource.nAdapter?.onItemClickListener = PlaybackSuppressionEvent(this, 0)
        listPlayList.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 4)
        listPlayList.nAdapter.onItemClickListener = PlaybackSuppressionEvent(this, 1)
        listItemCode.setupAdapter(R.layout.dkplayer_tag, 1, true)
        listItemCode.nAdapter?.onItemClickListener = PlaybackSuppressionEvent(this, 2)
        listItemCode.nAdapter?.onItemLongClickListener = ListAdapter.OnItemLongClickListener { _, view, position ->
            DiaUtils.showRadioForView(view, ItemUrlActionCallback(this, position), App.getStringRes(R.string.复制))
            true
        }
        btnSpeed.text = App.getStringRes(R.string.倍速) + "：" + AppConfigUtils.videoSpeed
        // The play mode chosen here applies when an address is played next.
        framePlayMode.findViewWithTag<RadioButton>(AppConfigUtils.VideoPlayMode.toString())?.isChecked = true
        framePlayMode.setOnCheckedChangeListener { group, id ->
            AppConfigUtils.setVideoPlayMode(group.findViewById<View>(id).tag.toString().toInt())
        }
        frameInfo.visibility = View.GONE
    }

    /** Shows the play sources and their items; with autoPlay the recorded item starts. */
    fun setPlayData(list: List<OItems>) {
        playData = list
        ttTitle.text = configs.title
        listPlaySource.clear()
        list.forEach { listPlaySource.add(ListItem(it.title ?: "")) }
        selectSource(0)
        if (configs.autoPlay && list.isNotEmpty()) ininPlayRecord()
    }

    fun setVideoInfo(info: String) {
        ttInfo.text = info
        ttInfo.visibility = if (info.isEmpty()) View.GONE else View.VISIBLE
    }

    fun hideHeadView() {
        ttTitle.visibility = View.GONE
    }

    private fun selectSource(index: Int) {
        val source = playData.getOrNull(index) ?: return
        curSource = index
        listPlaySource.setSelected(index)
        listPlayList.list = source.items.mapIndexed { i, item ->
            VideoPlayListItem().apply {
                name = item.a
                url = item.v
                isSelect = playItemSign == "$index-$i"
            }
        }.toMutableList()
    }

    /** Plays item itemIndex of source sourceIndex, resolving its address first when needed. */
    fun startPlay(sourceIndex: Int, itemIndex: Int) {
        val item = playData.getOrNull(sourceIndex)?.items?.getOrNull(itemIndex) ?: return
        val sign = "$sourceIndex-$itemIndex"
        if (playItemSign != sign) onPlayItemChange(sourceIndex, itemIndex)
        playItemSign = sign
        playItemName = item.a
        ttName.text = item.a
        selectSource(sourceIndex)

        val results = parserResultList[sign]
        if (!results.isNullOrEmpty()) {
            listItemCode.clear()
            results.forEach { r -> listItemCode.add(ListItem(r.name ?: "").also { it.url = r.url; it.t = sign }) }
            App.runWithActivity(PlayCodeChangeCallback(0, this))
            return
        }
        if (onStartParserVideoUrl(item.v)) return
        when {
            configs.episodes != null -> {
                showParserTips(PageState.ing, sign, item.v)
                onE3PaserVideoUrl(sign, item.v)
            }
            configs.autoPlay -> {
                parserResultList[sign] = arrayListOf(ParserResult(item.a, item.v, null))
                startPlay(sourceIndex, itemIndex)
            }
            else -> onParserWebView(sign, item.v)
        }
    }

    /** Sniffs the item's page for video addresses in the hidden web view. */
    fun onParserWebView(sign: String, url: String) {
        App.runOnUi { onStartParser(sign, url) }
    }

    fun onStartParser(sign: String, url: String?) {
        val target = url ?: return
        parserVue?.kill()
        frameWebParser.removeAllViews()
        val parser = VideoParserWebView(context)
        parser.inin()
        parser.eqVideoUrlRegex = configs.url
        parser.nParserEvent = ParserEventListener(this, sign, target)
        parserVue = parser
        frameWebParser.addView(parser, MATCH_PARENT, MATCH_PARENT)
        showParserTips(PageState.ing, sign, target)
        parser.load(target, if (configs.source.isEmpty()) null else NetUtils.parseHeaders(configs.source))
    }

    /** The address line tells how resolving the playing item goes. */
    fun showParserTips(state: PageState, sign: String, url: String? = null) {
        ttCurPlayUrl.text = when (state) {
            PageState.ing -> App.getStringRes(R.string.加载中) + " " + (url ?: "")
            PageState.fail -> App.getStringRes(R.string.失败) + " " + sign
            else -> url ?: sign
        }
    }

    fun startDfPlay(url: String, progress: Int, headers: Map<String, String>?) {
        val player = dkPlayer ?: DkPlayer(context, VideoPlayerListener(PlayerState())).also {
            dkPlayer = it
            frameDf.removeAllViews()
            frameDf.addView(it, MATCH_PARENT, MATCH_PARENT)
        }
        player.nTitle = playItemName
        player.playUrl(url, progress.toLong(), headers)
        player.controller.setSpeed(AppConfigUtils.videoSpeed.toFloat())
    }

    fun startX5Play(url: String, progress: Int, headers: Map<String, String>?) {
        val player = x5Player ?: X5PlayView(context).also {
            x5Player = it
            frameDf.removeAllViews()
            frameDf.addView(it, MATCH_PARENT, MATCH_PARENT)
        }
        player.setStartProgress(progress)
        player.speed = AppConfigUtils.videoSpeed
        if (headers == null) player.loadUrl(url) else player.loadUrl(url, headers)
    }

    /** Stops and removes whichever player plays, keeping its position in the record. */
    fun closeDfPlay() {
        dkPlayer?.let {
            onProgressChange(it.currentPosition.toInt())
            it.release()
        }
        x5Player?.onKill()
        x5Player?.destroy()
        dkPlayer = null
        x5Player = null
        frameDf.removeAllViews()
    }

    fun pause() {
        dkPlayer?.let {
            onProgressChange(it.currentPosition.toInt())
            it.pause()
        }
        x5Player?.onPause()
    }

    fun resume() {
        dkPlayer?.resume()
        x5Player?.onResume()
    }

    fun kill() {
        nWebParserTimer.cancel2()
        parserVue?.stop()
        parserVue?.kill()
        parserVue = null
        if (FloatPlayerUtils.videoPlayerView != this) closeDfPlay()
    }

    /** Clicks of the bound views. */
    fun onClick(v: View) {
        when (v.id) {
            R.id.ttInfo, R.id.btnInfo -> DiaUtils.showText(ttInfo.text.toString())
            R.id.btnBackTask -> CloseFloatCallback(this).invoke()
            R.id.btnSpeed -> {
                val speeds = listOf(0.8f, 1.0f, 1.25f, 1.5f, 2f, 3f, 4f).map { it.toString() }
                DiaUtils.showRadioForView(v, SpeedSelectCallback(speeds, this), *speeds.toTypedArray())
            }
            R.id.ttPlayCodeUrl, R.id.imgPlayCodeIcon -> {
                val url = Ref.ObjectRef<String>().apply { element = ttCurPlayUrl.text.toString() }
                DiaUtils.showRadioForView(v, PlayUrlActionCallback(url),
                    App.getStringRes(R.string.复制), App.getStringRes(R.string.分享))
            }
        }
    }

    /** Player states: 12 is the tiny screen, which moves the player into the floating window. */
    private inner class PlayerState : PlayerStateCallback() {
        override fun onStateChanged(state: Int) {
            val player = dkPlayer ?: return
            // The float reports 12 again while it adopts the player, so it is entered once.
            if (state == 12 && FloatPlayerUtils.player !== player) {
                frameDf.removeAllViews()
                FloatPlayerUtils.start(player)
                FloatPlayerUtils.videoPlayerView = this@VideoPlayerView
                frameDf.visibility = View.GONE
                frameInfo.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /** value 0: a play source, 1: an item of the source, 2: one of the item's addresses. */
        @JvmStatic
        fun handleItemClick(view: VideoPlayerView, value: Int, adapter: ListAdapter, v: View, position: Int) {
            when (value) {
                0 -> view.selectSource(position)
                1 -> view.startPlay(view.curSource, position)
                2 -> App.runWithActivity(PlayCodeChangeCallback(position, view))
            }
        }
    }
}
