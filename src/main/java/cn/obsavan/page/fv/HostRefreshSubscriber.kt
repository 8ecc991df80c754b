package cn.obsavan.page.fv

import cn.obsavan.apps.App

class HostRefreshSubscriber(val page:AdFilterPage): () -> Unit {
    override fun invoke() {
        // Hands the redraw to the activity once it is at hand.
        App.runWithActivity(RefreshCallback(page))
    }
}
