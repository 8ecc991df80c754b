package cn.obsavan.toolutils.view.setup

import android.widget.EditText
import android.widget.TextView
import cn.wellalix.frame.vue.videoplayer.CallbackDispatcher
import kotlin.jvm.internal.Ref

/**
 * Kind 0 writes the counter into an edit text and notifies the listener;
 * any other kind completes the transport setup of an RTSP track.
 */
internal class DispatchRunnable(private val first: Any, private val second: Any, private val third: Any, private val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 0 takes the RTSP branch, so arguments must match that branch's types
        // or the casts throw ClassCastException.
        when (kind) {
            0 -> {
                val editText = first as EditText
                val counter = second as Ref.IntRef
                val changeListener = third as (Int, TextView) -> Unit
                editText.setText(counter.element.toString())
                changeListener(counter.element, editText)
            }
            else -> {
                val source = first as com.google.android.exoplayer2.source.rtsp.b_2
                val str = second as String
                val serverSocket = third as com.google.android.exoplayer2.source.rtsp.a_2
                ((source.c as CallbackDispatcher).target as com.google.android.exoplayer2.source.rtsp.f.d_2).apply {
                    c = str
                    // The client socket is stored under the server socket's local port, and v is
                    // set, only when e() returns one. l() runs in either case.
                    val clientSocket = serverSocket.e()
                    if (clientSocket != null) {
                        `this$0`.d.j.c.put(serverSocket.localPort, clientSocket)
                        `this$0`.v = true
                    }
                    `this$0`.l()
                }
            }
        }
    }
}
