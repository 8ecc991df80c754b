/*
 * Runnable that runs downloadSegment for one segment on the task's pool.
 */
package cn.wellalix.utils.m3u8

class TsDownloadTask(
    private val task: M3u8Task,
    private val index: Int,
    private val segment: M3u8Segment
) : Runnable {
    override fun run() {
        task.downloadSegment(index, segment)
    }

}
