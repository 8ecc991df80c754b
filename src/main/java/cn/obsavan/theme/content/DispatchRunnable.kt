package cn.obsavan.theme.content

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.QmPage
import cn.obsavan.theme.app.Page
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.c_2
import com.google.android.exoplayer2.n_2
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.Util
import events.EventListener
import stats.Counters

class DispatchRunnable(
    val target: Any,
    val argument: Any,
    val type: Int
) : Runnable {

    override fun run() {
        // type picks the casts for target and argument; any value other than 0 to 2 uses the last
        // branch.
        when (type) {
            0 -> (target as TFpContent).apply {
                val lp = argument as Page
                if (topNav != null) {
                    // QmPage and ExtendStudio pages attach the frame under the header and hide the
                    // top nav.
                    if (hideHeaderForLite && (lp is QmPage || lp is ExtendStudio)) {
                        constraintSet.connect(mFrame.id, ConstraintSet.TOP, headView.id, ConstraintSet.BOTTOM)
                        constraintSet.setVisibility(topNav!!.id, View.GONE)
                    } else if (bottomNav?.visibility == View.VISIBLE) {
                        constraintSet.connect(mFrame.id, ConstraintSet.TOP, topNav!!.id, ConstraintSet.BOTTOM)
                        constraintSet.setVisibility(topNav!!.id, View.VISIBLE)
                    } else return

                    constraintSet.applyTo(root)
                }
            }
            1 -> (target as DefaultDrmSessionManager.d_2).apply {
                val param = argument as n_2
                val manager = `this$0`
                // Acquires only when this$0.p is non-zero and c is false; checkNotNull throws if t
                // is null.
                if (manager.p != 0 && !c) {
                    b = manager.f(Assertions.checkNotNull(manager.t), a, param, false)
                    `this$0`.n.add(this)
                }
            }
            2 -> {
                val dispatcher = target as c_2.a_2
                (argument as c_2).I(dispatcher.a, dispatcher.b)
            }
            else -> {
                val dispatcher = target as EventListener.Dispatcher
                val counters = argument as Counters
                // Entering and leaving the lock makes earlier writes to counters under that lock
                // visible before onEvent reads them.
                synchronized(counters) { }
                Util.castNonNull(dispatcher.listener).onEvent(counters)
            }
        }
    }
}
