/*
 * Serializable, mutable row model for list widgets: every field is public and defaults to zero,
 * false or an empty string, and the constructors or the two companion factories fill only a few of
 * them. Extra values go into a lazily created map through setData and getData, while obj and view
 * carry arbitrary attachments.
 */
package cn.wellalix.widget.listview

import android.view.View
import cn.obsavan.apps.App
import java.io.Serializable

open class ListItem : Serializable {
	var datatype = 0
	var img = ""
	var name = ""
	var msg = ""
	var url = ""
	var info = ""
	var button = ""
	var t = ""
	var type = ""
	var id = 0
	var imgId = 0
	var b = false
	var isSelected = false

	constructor() {}
	/**
	 * A null url is stored as an empty string, so url stays non-null.
	 */
	constructor(id: Int, name: String, url: String? = null) {
		this.id = id
		this.name = name
		this.url = url ?: ""
	}

	constructor(id: Int, name: String, msg: String, url: String) {
		this.id = id
		this.name = name
		this.url = url
		this.msg = msg
	}

	constructor(name: String, msg: String = "") {
		this.name = name
		this.msg = msg
	}

	/**
	 * Called with only a name, Kotlin picks this constructor over the ones that would need a
	 * default argument.
	 */
	constructor(name: String) {
		this.name = name
	}

	constructor(name: String, msg: String, url: String) {
		this.name = name
		this.msg = msg
		this.url = url
	}

	constructor(name: String, imgId: Int = 0) {
		this.name = name
		this.imgId = imgId
	}

	var data: HashMap<String, Any>? = null
	/**
	 * Returns null both when no value was ever set and when the key is absent.
	 */
	fun getData(name: String): Any? {
		return if (data != null) data!![name] else null
	}

	fun setData(name: String, obj: Any) {
		// The map is created on the first write, so items that never store extras keep data null.
		if (data == null) data = HashMap()
		data!![name] = obj
	}

	var t2 = 0
	var obj: Any? = null
	var imgColor = 0
	var nameColor = 0

	var view: View? = null
	var t3 = false

	companion object {
		fun createFromResource(id: Int, nameRes: Int, imgId: Int): ListItem {
			val item = ListItem()
			item.id = id
			// The label is resolved at creation time through the application context, which
			// requires App.onCreate to have run.
			item.name = App.getContext().getString(nameRes)
			item.imgId = imgId
			return item
		}

		fun createFromName(id: Int, name: String, imgId: Int): ListItem {
			val item = ListItem()
			item.id = id
			item.name = name
			item.imgId = imgId
			return item
		}
	}
}
