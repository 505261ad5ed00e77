// Stands in for the unserved com.fastlib library: a Task step that takes an input and gives nothing on.
package com.fastlib.app.task;

public abstract class NoReturnAction<T> extends Action<T, Object> {
    public abstract void executeAdapt(T input);

    @Override
    protected Object execute(T input) {
        executeAdapt(input);
        return null;
    }
}
