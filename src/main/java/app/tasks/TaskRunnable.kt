package app.tasks

import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.LocaleList

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.web.script.WebYyScriptApi

import com.ailiwean.core.view.style1.MaskView
import com.google.android.exoplayer2.drm.DefaultDrmSession
import com.google.android.exoplayer2.source.dash.DashMediaSource

import state.Z1State

/**
 * Runs one of several deferred actions on [t], picked by [kind].
 */
class TaskRunnable(val t:Any,val kind:Int): Runnable {
    override fun run() {
        // Any kind outside 0..9 falls to the last branch. Each branch casts t to its own type, so
        // a kind paired with the wrong t throws ClassCastException.
        when(kind){
            0-> {
                // Copies the stored app locales to the framework once, on API 33 and later
                val context = t as Context
                if (Build.VERSION.SDK_INT >= 33) {
                    val name = ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
                    // The check against 1 pairs with the enable at the end of this block, so the
                    // copy below runs at most once while the component stays enabled.
                    if (context.packageManager.getComponentEnabledSetting(name) != 1) {
                        val locales: androidx.core.os.e_2
                        if (androidx.core.os.a_2.b()) {
                            var localeManager: Any? = null
                            // Stale weak references and delegates without a context are skipped.
                            // The first usable context supplies the "locale" service.
                            for (ref in LocaleDelegate.activeDelegates) {
                                val delegate = ref.get() ?: continue
                                val delegateContext = delegate.getContext() ?: continue
                                localeManager = delegateContext.getSystemService("locale")
                                break
                            }
                            if (localeManager != null) {
                                val list: LocaleList = LocaleDelegate.LocaleManagerApi.getApplicationLocales(localeManager)
                                locales = androidx.core.os.e_2(androidx.core.os.h_2(list))
                            } else {
                                // With no usable delegate, e_2.b is used instead of the framework
                                // list.
                                locales = androidx.core.os.e_2.b
                            }
                        } else {
                            locales = LocaleDelegate.requestedLocales ?: androidx.core.os.e_2.b
                        }
                        // Stored tags are pushed only when this check on locales passes. The
                        // component is still enabled either way.
                        if (locales.e()) {
                            val stored = LocaleStorage.read(context)
                            val systemService = context.getSystemService("locale")
                            // getSystemService may return null, and the push is then skipped
                            // without an error.
                            if (systemService != null) {
                                LocaleDelegate.LocaleManagerApi.setApplicationLocales(
                                    systemService,
                                    LocaleDelegate.LocaleListApi.forLanguageTags(stored)
                                )
                            }
                        }
                        context.packageManager.setComponentEnabledSetting(name, 1, 1)
                    }
                }
                // Set on every path, including API levels below 33 and installs where the copy
                // already ran.
                LocaleDelegate.localesSynced = true
            }
            1->{
                (t as Toolbar).c()
            }
            2->{
                (t as () -> Unit).invoke()
            }
            3->{
                (t as Z1State).setState(3)
            }
            4->{
                val listAdapter: RecyclerView.Adapter<*>? = (t as ListView).listAdapter
                // A view without an adapter is left untouched.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged()
                }
            }
            5->{
                WebYyScriptApi.runOpenInTab(t as String)
            }
            6->{
                val listAdapter: RecyclerView.Adapter<*>? = (t as cn.obsavan.toolutils.listview.ListView).listAdapter
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged()
                }
            }
            7->{
                MaskView.a(t as MaskView)
            }
            8->{
                (t as DefaultDrmSession).b(null)
            }
            9->{
                (t as DashMediaSource).D()
            }
            else->{
                com.google.android.exoplayer2.source.rtsp.f.d(t as com.google.android.exoplayer2.source.rtsp.f)
            }
        }
    }
}
