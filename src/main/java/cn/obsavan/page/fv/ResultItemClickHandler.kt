/*
 * Acts on the entry picked from a result item's menu. The entry is found by comparing
 * lists[which].name with string resources. The item's name is then shown with a copy button,
 * copied, made the host's new source through setCode, or opened in another page through
 * host.openUrl or Mg. For R.string.子表达式 it decodes the item's t JSON, which
 * FvE2Debug.refreshResults writes in regex mode, lets the user pick one group, and then offers a
 * second menu where indexes 0, 1 and 2 copy the group, open it as code or open it in a new e2
 * page.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class ResultItemClickHandler(
  val host: FvE2Debug,
  val position: Int,
  val lists: ArrayList<ListItem>,
  val context: Context,
  val view: View,
) : (Int) -> Unit {
  override fun invoke(which: Int) {
    // Returns silently when position no longer holds an item or the item has no name.
    val item = host.findViewById<ListView>(R.id.listResults).getItem(position) ?: return
    val name = item.name ?: return
    when(lists[which].name){
      App.getStringRes(R.string.完整内容) -> {
        DiaUtils.showTextWithButtons(name,
          App.getStringRes(R.string.复制),
          App.getStringRes(R.string.取消)){ ii ->
          if(ii==0){
            DimenUtils.copyText(context, name)
          }
        }
      }
      App.getStringRes(R.string.复制内容) -> {
        DimenUtils.copyText(context, name)
      }
      App.getStringRes(R.string.转为源文本) -> {
        host.setCode(name)
      }
      App.getStringRes(R.string.转为源码) -> {
        // Text over 100 chars is passed by a sign from Mg.resolveSign, shorter text inline as a
        // query value; e.g. a 150-char name opens m:code/ plus its sign.
        if(name.length>100){
          val sig = Mg.resolveSign(name)
          host.openUrl("m:code/$sig")
        }else{
          host.openUrl("m:code?text=$name")
        }
      }
      App.getStringRes(R.string.新页解析) -> {
        Mg.loadAsync("m:e2/${Mg.newTmpSign(name)}")
      }
      App.getStringRes(R.string.子表达式) -> {
        val json = Gson()
        // Returns when the item carries no t, so only items with stored groups open this menu.
        val lt = json.fromJson<List<String>>(host.findViewById<ListView>(R.id.listResults).getItem(position)?.t ?: return,
          object : TypeToken<List<String>>(){}.type)
        DiaUtils.showRadioStringList(host.findViewById<ListView>(R.id.listResults).downX, view.getY(), lt) {
          val age = lt[it]
          DiaUtils.showRadioStrings(host.findViewById<ListView>(R.id.listResults).downX, view.getY(),{
            when(it){
              0 -> DimenUtils.copyText(context, age)
              1 -> host.openUrl("m:code/${Mg.newTmpSign(age)}")
              2 -> host.openUrl("m:e2/${Mg.newTmpSign(age)}")
            }
          }, *arrayOf(App.getStringRes(R.string.复制内容),
            App.getStringRes(R.string.转为源码),
            App.getStringRes(R.string.新页解析)))
        }
      }
    }
  }
}
