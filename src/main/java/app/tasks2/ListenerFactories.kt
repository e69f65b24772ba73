/*
 * Wraps an existing listener in a factory that always returns that same instance.
 */
package app.tasks2

fun TaskEventListener.asFactory(): TaskEventListener.Factory {
    return TaskEventListener.Factory { this }
}
