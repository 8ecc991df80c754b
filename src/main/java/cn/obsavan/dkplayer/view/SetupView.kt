/*
 * Settings panel for the player, with lists for playback speed, picture mode, audio track and text
 * track, plus the video info and URL. bindSettings must run first: it fills the speed and picture
 * lists from the "conf_player" preferences, stores the SetupListener and reports the saved speed
 * and picture mode to it at once. setAudio and setTexts refill their lists, each with its own
 * change callback, and setVideoInfo clears both lists. Every touch on the panel is reported
 * through onTouched.
 */
package cn.obsavan.dkplayer.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

class SetupView(context: Context, attributeSet: AttributeSet?): FrameLayout(context,attributeSet) {

    val listSpeed: ListView
    val listFrameLayout: ListView
    val listAudio: ListView
    val listText: ListView
    val ttVideoInfo : TextView
    val ttVideoUrl : TextView


    init {
        inflate(context, R.layout.setup,this)
        listSpeed = findViewById(R.id.listSpeed)
        listFrameLayout = findViewById(R.id.listFrameLayout)
        listAudio = findViewById(R.id.listAudio)
        listText = findViewById(R.id.listWord)
        ttVideoInfo = findViewById(R.id.ttVideoInfo)
        ttVideoUrl = findViewById(R.id.ttVideoUrl)
        // Only the audio and text lists get their adapters here; the speed and picture lists get
        // theirs in bindSettings.
        listAudio.setupAdapter(R.layout.dkplayer_tag,1,true)
        listText.setupAdapter(R.layout.dkplayer_tag,1,true)
    }

    var listenerChange: SetupListener? = null
    fun bindSettings(settings: SetupListener){
        listenerChange = settings

        // If reading the key throws, for example because it holds another type, the key is removed
        // and "1.0" is used.
        val defSpeed = try {
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getString("倍速", "1.0") ?: "1.0"
        }catch (e: Exception){
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("倍速").apply()
            "1.0"
        }
        val defSpeedF = defSpeed.toFloat()

        listSpeed.setupAdapter(R.layout.dkplayer_tag,1,true)
        val a1 = listOf(0.8f,1.0f,1.25f,1.5f,2f,3f,4f)

        for(i in a1){
            val a2 = ListItem2(i.toString())
            // Float equality: a saved "1.25" becomes 1.25f and selects the third entry, and a
            // value not in the list leaves nothing selected.
            a2.selected = (i==defSpeedF)
            listSpeed.list.add(a2)
        }
        listSpeed.re()

        // The speed is recovered from the item's name, so the entry "1.5" reports 1.5f.
        listSpeed.setOnItemClickListener { _, _, position ->
            listSpeed.selectItem(position)
            listenerChange?.let { listener ->
                listSpeed.list[position]?.getString("name")?.let { listener.onSpeedChanged(it.toFloat()) }
            }
        }

        // The saved speed is reported immediately, so the listener has an initial value before any
        // click.
        listenerChange?.onSpeedChanged(defSpeedF)


        listFrameLayout.setupAdapter(R.layout.dkplayer_tag,1,true)

        val defFrame = try {
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getInt("画面", 0)
        }catch (e: Exception){
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("画面").apply()
            0
        }

        val a2 = listOf("默认","自适应","拉伸","裁剪")
        // The values pair by index with the labels above, so a saved 3 selects "拉伸" and a saved 0
        // selects "默认".
        val a3 = listOf(0,4,3,5)

        for(i in a2.indices){
            val item = ListItem2(a2[i])
            item.putValue("value", a3[i])
            // A saved value that matches none of the four selects nothing, but it is still
            // reported at the end of bindSettings.
            item.selected = (defFrame == a3[i])
            listFrameLayout.list.add(item)
        }
        listFrameLayout.re()
        listFrameLayout.setOnItemClickListener { _, _, position ->
            listFrameLayout.selectItem(position)
            // A missing or non-Int "value" gives null, and the click then only changes the
            // selection.
            val item = listFrameLayout.list[position]?.values?.get("value") as? Int
            if(item!=null) {
                listenerChange?.onFrameChanged(item)
                // The choice is saved, so the next bindSettings selects and reports it again.
                try {
                    Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit()
                        .putInt("画面", item).apply()
                }catch (e: Exception){
                    Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("画面")
                }
            }
        }
        listenerChange?.onFrameChanged(defFrame)
    }

    fun setAudio(list: List<String>, index: Int, onChangeListener: (Int) -> Unit) {
        listAudio.list.clear()
        for(i in list){
            val a1 = ListItem2(i)
            // The size before each add is the new item's own position, so index 1 with ["a", "b"]
            // selects "b"; an index outside the list selects nothing.
            a1.selected = (index == listAudio.list.size)
            listAudio.list.add(a1)
        }
        listAudio.setOnItemClickListener { _, _, position ->
            onChangeListener.invoke(position)
            listAudio.selectItem(position)
        }
        listAudio.re()
    }

    fun setTexts(list: List<String>, index: Int, onChangeListener: (Int) -> Unit) {
        listText.list.clear()
        for(i in list){
            val a1 = ListItem2(i)
            a1.selected = (index == listText.list.size)
            listText.list.add(a1)
        }
        listText.setOnItemClickListener { _, _, position ->
            onChangeListener.invoke(position)
            listText.selectItem(position)
        }
        listText.re()
    }

    fun setSpeed(speed: Float) {
        val s = speed.toString()
        for(item in listSpeed.list){
            // Matching is by Float.toString, so 1.5f marks "1.5" and a speed not in the list
            // clears every selection.
            item.selected = item.getString("name").equals(s)
        }
        try {
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getInt("画面", 0)
        }catch (e: Exception){
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("画面")
        }
        listSpeed.re()
    }

    /**
     * This filter runs as each touch is dispatched to this view, before normal handling, which
     * makes it a hook for every touch on the panel.
     */
    override fun onFilterTouchEventForSecurity(event: MotionEvent?): Boolean {
        listenerChange?.onTouched()
        return super.onFilterTouchEventForSecurity(event)
    }

    fun setVideoInfo(str: String) {
        // Posting to the UI thread lets callers use this from any thread.
        ThreadUtils.runOnUiThread {
            ttVideoInfo.text = ""
            ttVideoUrl.text = str
            listAudio.clearItems()
            listText.clearItems()
        }


    }


    /**
     * Receives the user's choices from the panel; bindSettings also calls onSpeedChanged and
     * onFrameChanged once with the saved values.
     */
    interface SetupListener {
        fun onSpeedChanged(speed: Float)

        fun onTouched()

        /**
         * Receives one of 0, 4, 3 or 5 on a click, or the saved int, which may be any value, from
         * bindSettings.
         */
        fun onFrameChanged(item: Int)
    }
}
