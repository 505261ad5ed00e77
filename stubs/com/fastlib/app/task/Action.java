// Stands in for the unserved com.fastlib library: a Task step that turns its input into the next step's input.
package com.fastlib.app.task;

public abstract class Action<T, R> {
    protected abstract R execute(T input) throws Throwable;
}
