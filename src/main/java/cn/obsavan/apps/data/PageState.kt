package cn.obsavan.apps.data

/** Where a web page's load has got to. */
enum class PageState {
    start, ready, body, ing, complete, fail, stop, kill
}
