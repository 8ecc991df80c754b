package crash

/**
 * Default handler for throwables no thread catches: hands them to CrashReporter.listener.
 */
class UncaughtHandler : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        CrashReporter.listener?.onCrash(t, e)
    }
}
