/*
 * Applies the same settings to a ContainerLayout in both constructors: trigger distance 300, push
 * refresh on without auto-load, progress offset 10, initial position 100, and the header shown.
 */
package cn.obsavan.page.ivue

import refresh.ContainerLayout
import android.content.Context
import android.util.AttributeSet

class MySwipeRefreshLayout : ContainerLayout {

    constructor(ctx: Context) : super(ctx,null) {
        setDistanceToTriggerSync(300) // 下拉多少距离触发下拉刷新
        isPushRefreshEnabled = true
        setProgressViewOffset(10)
        setInitialPosition(100)
        showHeader()
        isPushRefreshAutoLoad = false

    }

    /**
     * Used for XML inflation. Its settings repeat the other constructor's, so any change must be
     * made in both.
     */
    constructor(ctx: Context, `as`: AttributeSet) : super(ctx, `as`) {
        setDistanceToTriggerSync(300) // 下拉多少距离触发下拉刷新
        isPushRefreshEnabled = true
        setProgressViewOffset(10)
        setInitialPosition(100)
        showHeader()
        isPushRefreshAutoLoad = false
    }

}
