/*
 * Builds an EdListItem with the given image, name and type, leaving its other fields at their
 * defaults.
 */
package cn.nr19.u.view.list.list_ed

object EdListItemFactory {


    fun createItem(img:String,name:String,type:Int):EdListItem{
        return EdListItem().apply {
            this.img = img
            this.name = name
            this.type = type
        }
    }

}
