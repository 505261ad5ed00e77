// Stands in for the unserved com.fastlib library: a Task step that takes and gives nothing.
package com.fastlib.app.task;

public abstract class EmptyAction extends Action<Object, Object> {
    protected abstract void executeAdapt();

    @Override
    protected Object execute(Object input) {
        executeAdapt();
        return null;
    }
}
