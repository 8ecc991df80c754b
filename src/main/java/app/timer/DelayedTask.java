/*
 * Wraps a Kotlin no-argument function as a Task, calling it each time getDelay is called and then
 * returning -1.
 */
package app.timer;

import kotlin.jvm.functions.Function0;
public final class DelayedTask extends Task {

    public final Function0 action;
    @Override
    public long getDelay() {
        action.invoke();
      return -1;
    }

    public DelayedTask(Function0 action, String name, boolean isUI, String group, boolean isSync) {
        super(group, isSync);
        this.action = action;
    }
}
