/*
 * Holds one tree row's display and state fields; the default path "1" has no dash, so the adapter
 * gives it no indent.
 */
package app.list

import android.text.SpannableString

class TreeNode{
    var title:SpannableString?=null
    var path: String ="1"
    var hasIcon:Boolean= false
    var extra:DomNode=DomNode()
    var enabled:Boolean=false
    var expanded:Boolean=false
    var selected:Boolean=false
}
