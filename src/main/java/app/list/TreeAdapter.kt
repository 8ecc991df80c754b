/*
 * Binds tree nodes into list rows. Each row gets a title and a selection background, and it is
 * indented by the depth taken from the node's dash-separated path. An expand or collapse icon is
 * shown and made clickable only for nodes with hasIcon.
 */
package app.list

import android.view.View
import android.widget.LinearLayout
import cn.obsavan.apps.App
import adapter.BaseItemAdapter
import adapter.BaseViewHolder
import cn.obsavan.jusou.R

class TreeAdapter(layoutResId: Int, data: MutableList<TreeNode>?) :
	BaseItemAdapter<TreeNode, BaseViewHolder>(layoutResId, data) {
	
	var indentPerLevel = 15 // 每个层级缩进的像素值
	
	override fun convert(helper: BaseViewHolder?, item: TreeNode?) {
		if (helper != null && item != null) {
			helper
				.setText(R.id.text, item.title)
				.setBackgroundColor(cn.obsavan.jusou.R.id.back, if (item.selected) App.getColor(cn.obsavan.jusou.R.color.selectBack) else App.getColor(cn.obsavan.jusou.R.color.back2))
			val layout =  helper.getView<View>(cn.obsavan.jusou.R.id.back) as LinearLayout
			val path = item.path
			
			if(path.contains("-")){
				val split = path.split("-")
				// Example: path "1-3-2" splits into 3 parts, so level is 2 and the left padding is
				// 30 px at the default 15.
				val level = (split.size-1)
				layout.setPadding(level * indentPerLevel, 0, 0, 0)
			}else{
				layout.setPadding(0, 0, 0, 0)
			}
			
			if(item.hasIcon){
				
				helper.getView<View>(R.id.icon).visibility=View.VISIBLE
				helper.setImageResource(R.id.icon, if(item.expanded) cn.obsavan.jusou.R.mipmap.shousuo else cn.obsavan.jusou.R.mipmap.zhankai)
				helper.addOnClickListener(R.id.icon)
			}else{
				// INVISIBLE keeps the icon's space, unlike GONE, so titles stay aligned with rows
				// that have icons.
				helper.getView<View>(R.id.icon).visibility=View.INVISIBLE
			}
			
		}
	}
}
