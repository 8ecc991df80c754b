package app.task;

/**
 * Error side of a CallbackDispatcher; CallbackDispatcher is its one implementation.
 */
public interface Listener {
}
