/*
 * Routes a click to one of three actions chosen by kind: marking the clicked E3V as an
 * EvLayoutView's edited object, toggling a DkController's tiny-screen mode, or dismissing a
 * BottomCaiDan.
 */
package cn.obsavan.apps.extend.kr.evlayout

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.dkplayer.DkController
import cn.obsavan.theme.def.BottomCaiDan
import com.blankj.utilcode.util.AppUtils
import xyz.doikki.videoplayer.util.PlayerUtils

/**
 * The kind chooses the target type; every kind above 1 is handled as a BottomCaiDan.
 */
class EvLayoutClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(kind) {
            0 -> (target as EvLayoutView).run {
                // The clicked view is cast to E3V, so kind 0 works only for clicks on E3V views.
                curEditObj = view as E3V
            }
            1 -> (target as DkController).run {
                setTinyScreen(!tinyScreen)
                // tinyScreen is read after the toggle, so this branch runs on entering tiny mode.
                if (tinyScreen) {
                    // When entering tiny mode from full screen, the hosting activity is passed to
                    // applyOrientation before player state 12 is set.
                    if (dkplayer.isFullScreen) {
                        val activity: Activity = PlayerUtils.scanForActivity(context)
                        applyOrientation(activity)
                    }
                    setPlayerState(12)
                } else {
                    // When leaving tiny mode, the player's current state is restored; if the app
                    // is in the background, its own activity class is started again with NEW_TASK.
                    setPlayerState(dkplayer.currentPlayerState)
                    val activity = PlayerUtils.scanForActivity(context)
                    if (!AppUtils.isAppForeground()) {
                        val intent = Intent(activity, activity.javaClass)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    }
                }
            }
            else -> (target as BottomCaiDan).dismiss()
        }
    }

}
