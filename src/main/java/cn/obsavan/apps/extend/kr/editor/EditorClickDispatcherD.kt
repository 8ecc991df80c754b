/*
 * Handles a click by branching on the action code and acting on target. The branches forward edit
 * and add-child clicks, toggle a VarCardView list, open the single-image picker from ScanActivity,
 * or show the DkController playlist. The fallback flips the FpSoB tips pager between its first two
 * pages.
 */
package cn.obsavan.apps.extend.kr.editor

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.jusou.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.ui.MatisseActivity
import picker.SelectionOptions
import java.lang.ref.WeakReference
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan
import cn.obsavan.apps.extend.mk.tools.VarCardView
import cn.obsavan.dkplayer.DkController
import cn.obsavan.theme.def.so2.FpSoB
import cn.obsavan.toolutils.ViewUtils

/**
 * The action code fixes the type of target, as in EditorClickDispatcherA; codes above 10 cast it
 * to FpSoB.
 */
class EditorClickDispatcherD(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (action) {
            2 -> (target as EvLayoutView).onEditClick(it)
            5 -> (target as QrTabMianBan).onAddChildClick(it)
            8 -> {
                val v = target as VarCardView
                ViewUtils.toggleView(it, v.listView)
            }
            9 -> {
                val v = target as ScanActivity
                v.run {
                    // fragment wraps null, so its get() is always null and the picker starts from
                    // the activity at the end.
                    val activityRef = WeakReference<Activity>(this)
                    val fragment = WeakReference<Fragment>(null)
                    val mimeTypes = MimeType.ofImage()
                    // selection options are reset to their defaults, then set up for picking a single image
                    val spec = SelectionOptions.Holder.instance
                    spec.mimeTypes = null
                    spec.mediaTypeExclusive = true
                    spec.themeId = R.style.Matisse_Zhihu
                    spec.orientation = 0
                    spec.countable = false
                    spec.maxSelectable = 1
                    spec.spanCount = 3
                    spec.gridExpectedSize = 0
                    spec.thumbnailScale = 0.5f
                    spec.imageEngine = GlideEngine()
                    spec.hasInited = true
                    spec.originalMaxSize = Int.MAX_VALUE
                    spec.showPreview = true
                    // Later assignments override the first pass: mimeTypes becomes the image set,
                    // orientation -1, gridExpectedSize 300, thumbnailScale 0.85f and showPreview
                    // false. spanCount 3 and originalMaxSize Int.MAX_VALUE are set only once.
                    spec.mimeTypes = mimeTypes
                    spec.mediaTypeExclusive = true
                    spec.orientation = -1
                    spec.countable = false
                    spec.maxSelectable = 1
                    spec.gridExpectedSize = 300
                    spec.orientation = -1
                    spec.thumbnailScale = 0.85f
                    spec.imageEngine = GlideEngine()
                    spec.showPreview = false

                    // v still holds this activity strongly, so get() returns it here.
                    activityRef.get()?.let { activity ->
                        val intent = Intent(activity, MatisseActivity::class.java)

                        // Request code 1 is what the activity's onActivityResult receives when the
                        // picker returns.
                        fragment.get()?.let { it.startActivityForResult(intent, 1) } ?: activity.startActivityForResult(intent, 1)
                    }


                }
            }
            10 -> {
                val v = target as DkController
                // Controls and panels (hideControlViews hides both) go first, so only the
                // playlist shows.
                v.hideControlViews()
                v.listPlayList.visibility = View.VISIBLE
            }
            else -> {
                // Every code without a branch above reaches this cast, including 1, 3, 4, 6, 7 and
                // every code above 10, so target must then be an FpSoB.
                when ((target as FpSoB).tipsViewPager.currentItem) {
                    // Pages 0 and 1 swap with each other; any other current page is left
                    // unchanged.
                    0 -> {
                        (target as FpSoB).tipsViewPager.setCurrentItem(1)
                    }
                    1 -> {
                        (target as FpSoB).tipsViewPager.setCurrentItem(0)
                    }
                }
            }
        }
    }
}
