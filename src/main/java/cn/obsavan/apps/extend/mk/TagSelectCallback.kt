/*
 * Maps a tapped tag index to its string in tags, stores it under the key, then notifies the
 * factory.
 */
package cn.obsavan.apps.extend.mk

import android.view.View

internal class TagSelectCallback(private val factory: MkSetupFactory, private val key: String, private val tags: Array<out String>) : (View, Int) -> Unit {
    override fun invoke(view: View, i: Int) {
        factory.eon.put(key, tags[i])
        factory.notifyChanged()
    }
}
