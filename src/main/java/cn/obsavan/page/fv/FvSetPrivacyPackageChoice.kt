/*
 * Applies the chosen fake-package-name option and updates the row at position to match. Options 0
 * and 1 store their value immediately, then fall through to showReAppTips. Option 2 opens an input
 * dialog and waits for confirmation before storing the value and showing the tip. Any other index
 * returns with no change.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetPrivacyPackageChoice(
    private val listView: EdListView,
    private val position: Int,
    private val privacy: FvSetPrivacy
) :
    (Int) -> Unit {
    // 0: fixed package name, 1: random, 2: custom input
    override fun invoke(it: Int) {
        if (it == 0) {
            AppConfigUtils.setFakePackageName("cn.nr19.mbrowser");
            // The row shows the value read back from AppConfigUtils, not the literal passed in.
            listView.setItemValue(position, AppConfigUtils.fakePackageName);
        } else if (it == 1) {
            listView.setItemValue(position, App.getStringRes(R.string.随机));
            AppConfigUtils.setFakePackageName("");
        } else if (it == 2) {
            DiaUtils.showInputText(
                App.getStringRes(R.string.包名),
                "",
                AppConfigUtils.fakePackageName
            ) {
                // For input "  abc " the row shows "abc" and "abc" is stored. When
                // StringUtils.isEmpty holds, the row shows the 随机 label instead.
                listView.setItemValue(
                    position,
                    if (StringUtils.isEmpty(it)) App.getStringRes(R.string.随机) else it.trim()
                )
                AppConfigUtils.setFakePackageName(it.trim());
                privacy.showReAppTips()
            }

            // Returning here keeps the tip at the end from appearing before the dialog is
            // answered.
            return;
        } else {
            return;
        }
        privacy.showReAppTips()
    }
}
