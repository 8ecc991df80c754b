/*
 * Packs the extensions with the listed ids, passing isShare on to packAndShare.
 */
package cn.obsavan.apps.utils

class MarkMkzs(private val ls: List<Long>, private val isShare: Boolean) : () -> Unit{
    override fun invoke() {
        ExtendUtils.packAndShare(ls, isShare)
    }
}
