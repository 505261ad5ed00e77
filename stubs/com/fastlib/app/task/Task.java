// Stands in for the unserved com.fastlib library: a chain of steps, each on a worker thread or the main thread, each result going to the next step.
package com.fastlib.app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Task<T> {
    private static final ExecutorService sWorker = Executors.newCachedThreadPool();
    private final Task<?> mPrevious;
    private final Action mAction;
    private final ThreadType mThreadType;
    private final Object mInput;

    private Task(Task<?> previous, Action action, ThreadType threadType, Object input) {
        mPrevious = previous;
        mAction = action;
        mThreadType = threadType;
        mInput = input;
    }

    public static <T> Task<T> begin(T input) {
        return new Task<>(null, null, null, input);
    }

    public <R> Task<R> next(Action<T, R> action) {
        return next(action, ThreadType.WORK);
    }

    public <R> Task<R> next(Action<T, R> action, ThreadType threadType) {
        return new Task<>(this, action, threadType, null);
    }

    /**
     * Runs the steps from begin() on, without waiting for them; a step that throws ends the chain
     */
    public void start() {
        LinkedList<Task<?>> steps = new LinkedList<>();
        Task<?> task = this;
        for (; task.mPrevious != null; task = task.mPrevious)
            steps.addFirst(task);
        perform(steps, task.mInput);
    }

    private static void perform(final LinkedList<Task<?>> steps, final Object input) {
        if (steps.isEmpty())
            return;
        final Task<?> step = steps.removeFirst();
        Runnable runnable = new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                Object result;
                try {
                    result = step.mAction.execute(input);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
                perform(steps, result);
            }
        };
        if (step.mThreadType == ThreadType.MAIN)
            new Handler(Looper.getMainLooper()).post(runnable);
        else
            sWorker.execute(runnable);
    }
}
