package cn.obsavan.page.fv

import android.content.Context

/** The "test" route's page: an empty titled page. */
class TestPage(context: Context) : ExtendHeadView(context, null) {
    init {
        setName("test")
    }
}
