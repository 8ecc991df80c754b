package toast

import android.content.Context
import android.widget.Toast
import java.lang.ref.WeakReference

/**
 * The toast on screen and the context new ones are made with (set by App.onCreate).
 */
object ToastUtils2 {
    @JvmField var toast: Toast? = null
    @JvmField var contextRef: WeakReference<Context> = WeakReference(null)
}
