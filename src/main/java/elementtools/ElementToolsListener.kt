package elementtools

/**
 * What a web view's element tools report: the selection, the hide rule and item updates. Every
 * event does nothing unless overridden.
 */
open class ElementToolsListener {
    open fun selChange(index: Int, value: String) {}
    open fun onHideRuleChange(rule: String) {}
    open fun onStartItemUpdate(index: Int) {}
}
