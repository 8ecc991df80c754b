/*
 * Handles the choice from one rule's pop-up menu in FvSetADFile: choice 0 edits the rule's text
 * and choice 1 deletes the rule, and both end by rewriting the file through page.saveFile.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdRuleParser
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

/**
 * position is the item's index in page.listView and is used again when the dialog returns.
 */
class FvSetADFileItemMenu(private val item : ListItem,private val page : FvSetADFile,private val position : Int) : ((Int)->Unit){
    override fun invoke(p: Int) {
        when(p){
            0->{
                var rule = item.name
                DiaUtils.showInputText(App.getStringRes(R.string.编辑),"",rule){r->
                    if(!r.isNullOrEmpty() && r != item.name){
                        // The text still at position is parsed first and each parsed result is
                        // passed to appendRule; only then does the name change and the new text go
                        // to addRule.
                        AdRuleParser.parseRule(page.listView.getItemName(position) ?: ""){
                            page.adFile?.appendRule(it)
                        }
                        item.name = r
                        page.listView.re(position)
                        page.adFile?.addRule(r)
                        page.saveFile()
                    }
                }
            }
            1->{
                DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)){
                    if(it == 0){
                        AdRuleParser.parseRule(page.listView.getItemName(position) ?: ""){
                            page.adFile?.appendRule(it)
                        }
                        // The same parse runs on the old text before the row is removed.
                        page.listView.removeAt(position)
                        page.saveFile()
                    }
                }
            }
        }
    }

}
