/*
 * Runnable that re-runs downloadSegment for one segment after a reported failure.
 */
package cn.wellalix.utils.m3u8

class RetryTsTask(
    private val task: M3u8Task,
    private val index: Int,
    private val segment: M3u8Segment
) : Runnable {
    override fun run() {
        task.downloadSegment(index, segment)
    }
}
