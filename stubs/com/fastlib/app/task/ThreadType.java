// Stands in for the unserved com.fastlib library: the thread a Task step runs on.
package com.fastlib.app.task;

public enum ThreadType {
    MAIN, WORK
}
