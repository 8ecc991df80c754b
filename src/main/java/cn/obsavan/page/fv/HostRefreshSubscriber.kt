package cn.obsavan.page.fv

import cn.obsavan.apps.App

class HostRefreshSubscriber(val page:AdFilterPage): () -> Unit {
    override fun invoke() {
        // Registers the callback so this page's list is redrawn whenever App delivers a
        // HostContext.
        App.subscribe(RefreshCallback(page))
    }
}
