/*
 * Stores a chosen string under the key, shows it in the row's value view, then notifies the
 * factory so its update listener runs.
 */
package cn.obsavan.apps.extend.mk

import android.view.View
import android.widget.TextView

import cn.obsavan.jusou.R

internal class ImageSelectCallback(private val factory: MkSetupFactory, private val key: String, private val view: View) : (String) -> Unit {
    override fun invoke(it: String) {
        factory.eon.put(key,it)
        view.findViewById<TextView>(R.id.value).text = it
        factory.notifyChanged()
    }
}
