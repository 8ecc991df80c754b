/*
 * Serves as one click listener for two cases, chosen by which public constructor built it. A
 * tag-group instance runs its callback on the stored view unless the group is in move mode. A card
 * instance opens SetupItemFactory's color picker.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.toolutils.view.setup.SetupItemFactory

class TagClickDispatcher private constructor(
    private val kind: Int,
    private val owner: Any,
    private val view: View,
    private val callback: Function<Unit>
) : View.OnClickListener {
    constructor(owner: JianTagViewGroup, callback: (View) -> Unit, view: View) : this(
        0,
        owner,
        view,
        callback
    )

    constructor(owner: CardView, view: View, callback: (String) -> Unit) : this(1, owner, view, callback)

    override fun onClick(v: View?) {
        // kind is set only by the constructors, so each unchecked cast matches the callback type
        // that constructor accepted.
        when (kind) {
            0 -> {
                val target = owner as JianTagViewGroup
                @Suppress("UNCHECKED_CAST")
                val callback = callback as (View) -> Unit
                val view = view
                if (!target.moveView) {
                    // The callback receives the view stored at construction, not the clicked v.
                    callback(view)
                }
            }
            else -> {
                // v!! throws if onClick is ever called with a null view.
                @Suppress("UNCHECKED_CAST")
                SetupItemFactory.showColorPicker(owner as CardView, view, callback as (String) -> Unit, v!!)
            }
        }
    }
}
