/*
 * Builds a bottom-sheet panel that casts a URL to a DLNA device: a URL is typed in or passed to
 * play(), the user picks a device that DlnaManager found, and DlnaPlayer pushes the URL to it. All
 * view setup runs inside pendingAction, so the views and dlnaPlayer exist only after that has run,
 * and play() called earlier just stores its arguments for pendingAction to replay. DlnaManager's
 * callback and startSearch() drive the searching indicator and the device label.
 */
package cn.obsavan.page.ivue.dlna

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.toolutils.ViewUtils
import org.fourthline.cling.Main
import org.fourthline.cling.controlpoint.ControlPoint
import org.fourthline.cling.model.meta.Device
import app.sheet.BottomSheetPage

class DlnaDialog : BottomSheetPage() {
    lateinit var mRoot: View
    private var urlEdit: EditText? = null
    private lateinit var seek_progress: AppCompatSeekBar
    private lateinit var seek_volume: AppCompatSeekBar

    private lateinit var deviceText: TextView

    var dlnaPlayer: DlnaPlayer? =  null
    var selectedDevice: Device<*, *, *>? = null
    var controlPoint: ControlPoint? = null

    /**
     * Arguments of the latest play() call, kept so that a call made before the views exist is
     * replayed by pendingAction.
     */
    private var pendingName: String? = null
    private var pendingTitle: String? = null

    fun play(name: String?, url: String?) {
        pendingName = name
        pendingTitle = url
        // Returns here while the views are not yet built; the stored values are replayed later.
        val edit = urlEdit ?: return
        setName(name)
        edit.setText(url)
        // Pushes only when a device has been chosen; otherwise the URL just sits in the edit box.
        // A null name falls back to the URL as the title.
        if (selectedDevice != null) {
            dlnaPlayer!!.play(name ?: url, url)
            App.echo("已推送到投屏设备")
        }
    }

    companion object{
        const val DEFAULT_INDEX = 0
    }

    init {
        pendingAction = {
            mRoot = View.inflate(ctx, R.layout.widget_dlna,null)
            urlEdit = mRoot.findViewById(R.id.url)
            seek_progress = mRoot.findViewById(R.id.progress)
            seek_volume = mRoot.findViewById(R.id.volume)

            seek_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) { }

                override fun onStartTrackingTouch(seekBar: SeekBar) { }

                override fun onStopTrackingTouch(seekBar: SeekBar) { }
            })

            seek_volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) { }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })

            deviceText = mRoot.findViewById(R.id.device)


            mRoot.findViewById<View>(R.id.pause).setOnClickListener {
                dlnaPlayer!!.pause()
            }

            //发送至投屏
            mRoot.findViewById<View>(R.id.send).setOnClickListener {
                val url = urlEdit!!.text.toString()
                if(!UrlHelper.isUrl(url)){
                    App.echo("url填写不正确！")
                    return@setOnClickListener
                }
                // Resolved with no base URL, then passed with a null name, so play() uses the
                // resolved URL as the title too.
                val resolved = UrlHelper.resolveUrl(url, null)
                Main()
                play(null, resolved)
            }

            mRoot.findViewById<View>(R.id.btnSearch).setOnClickListener {
                startSearch()
            }

            //选择设备
            mRoot.findViewById<View>(R.id.device).setOnClickListener { v ->
                if(DlnaManager.getInstance(ctx).devices.size < 1){
                    App.echoResource(R.string.未发现设备)
                    startSearch()
                    return@setOnClickListener
                }
                // Labels are built in the same order as the manager's device list, so the chosen
                // index i maps straight back to devices[i].
                val ls = arrayListOf<ListItem>()
                DlnaManager.getInstance(ctx).devices.forEach { device ->
                    ls.add(ListItem(device.details.friendlyName))
                }
                DiaUtils.showRadioList(ViewUtils.getScreenX(v), ViewUtils.getScreenY(v), ls){i->
                    if(DlnaManager.getInstance(ctx).devices.size > i) {
                        selectedDevice = DlnaManager.getInstance(ctx).devices[i]
                        dlnaPlayer!!.setData(controlPoint, selectedDevice)
                        mRoot.findViewById<TextView>(R.id.device).text = ls[i].name
                    }
                }
            }

            mRoot.findViewById<View>(R.id.refreshdevice).setOnClickListener{
                startSearch()
            }

            dlnaPlayer = DlnaPlayer()

            DlnaManager.getInstance(ctx).callback = { unit, device ->
                //设备在线
                if(unit){
                    // A device coming online restarts the search, which shows the indicator again
                    // and clears the label.
                    startSearch()
                }
                //设备离线
                else{
                    // When a device goes offline the indicator is always hidden; the device label
                    // is cleared only when no device is reported or the manager now counts none.
                    if(device == null || DlnaManager.getInstance(ctx).getCount() < 1){
                        mRoot.findViewById<View>(R.id.refreshdeviceing).visibility = View.GONE
                        mRoot.findViewById<View>(R.id.refreshdevice).visibility = View.VISIBLE
                        //嗨！查询不到设备！
                        deviceText.text = ""
                    }else{
                        mRoot.findViewById<View>(R.id.refreshdeviceing).visibility = View.GONE
                        mRoot.findViewById<View>(R.id.refreshdevice).visibility = View.VISIBLE
                    }
                }
            }
            dlnaPlayer!!.setListener(DlnaPlayerListener())
            startSearch()
            if(!StringUtils.isEmpty(pendingTitle)){
                play(pendingName, pendingTitle)
            }

            setName("DLNA投屏")
            setContent(mRoot)
        }

    }

    /**
     * Time in milliseconds at which startSearch() last ran.
     */
    var lastRefreshTime:Long = 0L

    override fun onDestroyView() {
        // Replaces the callback with a no-op so the manager stops touching this dialog's views
        // after they are torn down.
        DlnaManager.getInstance(ctx).callback = { _, _ -> }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // mRoot is set only inside pendingAction, so searching before that runs would fail on the
        // uninitialized view.
        if(::mRoot.isInitialized){
            startSearch()
        }
    }

    /**
     * Shows the searching indicator, hides the refresh button, asks DlnaManager to search and
     * clears the device label; callers must make sure mRoot is initialized.
     */
    fun startSearch() {
        lastRefreshTime = System.currentTimeMillis()
        mRoot.findViewById<View>(R.id.refreshdeviceing).visibility = View.VISIBLE
        mRoot.findViewById<View>(R.id.refreshdevice).visibility = View.GONE
        DlnaManager.getInstance(ctx).search()
        mRoot.findViewById<TextView>(R.id.device).text = ""
    }
}
