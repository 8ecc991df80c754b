/*
 * A serializable playlist entry that holds a display name, a URL that defaults to empty, and a
 * selection flag.
 */
package cn.wellalix.page.videoplayer.list

import java.io.Serializable

/**
 * 播放列表项
 */
class VideoPlayListItem: Serializable {

    var name = ""

    var url = ""

    var isSelect = false

    constructor(){

    }

    constructor(name:String){
        this.name = name
        this.url = ""
    }

    constructor(name:String,url:String){
        this.name = name
        this.url = url
    }
}
