package app.task;

/**
 * Last ContextExecutor argument; every caller passes null.
 */
public final class ExecutorBuilder {
}
