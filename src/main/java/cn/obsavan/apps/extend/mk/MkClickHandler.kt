/*
 * Handles clicks on MK setup items, with one listener class serving three kinds chosen by the
 * constructor. Each constructor stores differently typed objects in the shared Any fields and sets
 * kind. onClick then casts them back according to kind, so a value stored through a different
 * constructor fails with ClassCastException.
 */
package cn.obsavan.apps.extend.mk

import android.view.View
import android.widget.LinearLayout
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk._zhuti.nav.QrNavLayout
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.toolutils.view.setup.SetupItemFactory

/**
 * MK设置项的点击处理
 */
class MkClickHandler : View.OnClickListener {
    /**
     * Set to 0, 1 or 2 by the constructor, and decides both the casts and the action in onClick.
     */
    private val kind: Int

    private val view: View
    private val owner: Any
    private val key: Any
    private val value: Any

    // 构造函数 1 - Nav
    constructor(view: View, owner: MkSetupFactory, key: EONObj, value: String) {
        kind = 1
        this.view = view
        this.owner = owner
        this.key = key
        this.value = value
    }

    // 构造函数 0 - Image
    constructor(owner: MkSetupFactory, value: String, key: String, view: View) {
        kind = 0
        this.view = view
        this.owner = owner
        this.key = key
        this.value = value

    }

    // 构造函数 2 - 选项标签
    constructor(owner: (View, Int) -> Unit, view: View, value: SetupItemFactory, key: LinearLayout) {
        kind = 2
        this.view = view
        this.owner = owner
        this.key = key
        this.value = value
    }

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val c = owner as MkSetupFactory
                val value = value as String
                val key = key as String
                // The menu is anchored at the screen position of the clicked view, while the
                // result goes to the stored view, which need not be the same view.
                val inp = c.listener
                // The chosen path is written back under key, and shown on the view stored at
                // construction.
                inp.showMenu(ViewUtils.getScreenX(view).toFloat(), ViewUtils.getScreenY(view).toFloat(), false, value) { path: String ->
                    this.view.findViewById<android.widget.TextView>(R.id.value)?.text = path
                    c.putValue(key, path)
                }
            }

            1 -> QrNavLayout.showModulePicker(
                this.view,
                owner as MkSetupFactory,
                key as EONObj,
                value as String,
                view
            )
            2-> {
                val c = owner as ((View,Int) -> Unit)
                // This shadows the click parameter, so the tag is read from the view stored at
                // construction, not from the clicked one.
                val view = this.view
                val value = value as SetupItemFactory
                val key = key as LinearLayout
                val tag: Int = view.getTag(R.id.TAG) as Int
                c(view, tag)
                // The tag is read again because the callback receives the view and may change its
                // tag, so the highlight uses the tag as it stands afterwards. The tag must be an
                // Int, or the cast throws.
                val tag2: Int = view.getTag(R.id.TAG) as Int
                value.highlightSelectedTag(key, tag2)
            }
        }
    }
}
