/*
 * Shows VideoPlayListItem rows in a RecyclerView whose adapter is rebuilt whenever blackMode
 * changes, switching between a night and a day row layout. Each adapter is handed the view's own
 * list instance, so edits to list reach it and are then announced through App.runWithActivity.
 */
package cn.obsavan.page.ivue.videoplayer.playlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.page.videoplayer.list.VideoPlayListItem
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import adapter.BaseItemAdapter
import adapter.BaseViewHolder
class PlayListView (context: Context,attributes: AttributeSet):RecyclerView(context,attributes){

	lateinit var nAdapter:PlayListAdapter

	var list:MutableList<VideoPlayListItem> = ArrayList()
		set(value) {
			// The setter refills the existing list instead of replacing it, which keeps the
			// adapter's data reference valid.
			field.clear()
			field.addAll(value)
			re()
		}

	var blackMode:Boolean = true
		set(value) {
			if(value == field){
				return
			}
			field=value
			nAdapter = if (value) {
				PlayListAdapter(R.layout.vplayer_playlist_item_night, list)
			} else {
				PlayListAdapter(R.layout.vplayer_playlist_item, list)
			}
			this.adapter=nAdapter
		}

	var rowSize: Int=0

	init {
		overScrollMode = View.OVER_SCROLL_NEVER
		// The default is true, so setting false passes the equality check and creates the first
		// adapter, which the lateinit nAdapter needs before addItem or re runs.
		blackMode = false
		rowSize = 1
	}

	fun addItem(item:VideoPlayListItem){
		list.add(item)
		val index=list.size-1

		App.runWithActivity{
			nAdapter.notifyItemInserted(index)
		}
	}

	fun re(){
		App.runWithActivity{
			nAdapter.notifyDataSetChanged()
		}
	}


	inner class PlayListAdapter : BaseItemAdapter<VideoPlayListItem, BaseViewHolder> {

		constructor(layoutId: Int, data: List<VideoPlayListItem>) : super(layoutId, data)


		override fun convert(holder: BaseViewHolder, data: VideoPlayListItem) {
			val name = holder.getView<TextView>(R.id.name)
			name.text = data.name
			name.isSelected=data.isSelect
			val color = if (data.isSelect) {
				R.color.kuanlv
			}else{
				if(blackMode) android.R.color.white else R.color.msg
			}
			holder.setTextColor(R.id.name,App.getColor(color))
		}
	}

}
