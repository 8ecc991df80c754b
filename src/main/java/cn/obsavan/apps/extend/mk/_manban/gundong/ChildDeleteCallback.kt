/*
 * Removes the captured child row once the confirm dialog reports choice 0; any other choice does
 * nothing.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

class ChildDeleteCallback(private val owner: QrGunDongMianBan,
private val position:Int):(Int) -> Unit {

    override fun invoke(it: Int) {
       when(it){
           0 -> {
               owner.mChildView.listView.removeItem(position)
           }
       }
    }
}
