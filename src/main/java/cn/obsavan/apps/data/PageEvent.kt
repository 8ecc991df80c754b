package cn.obsavan.apps.data

/**
 * A navigation-bar event a page hands out: funt ("page:<sign>" or an address) is run while the
 * page whose PAGE_SIGN is page is current.
 */
class PageEvent {
    var page: String = ""
    var funt: String = ""
}
