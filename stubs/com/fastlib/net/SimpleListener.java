// Stands in for the unserved com.fastlib library: receives a Request's reply, parsed into T, or its error.
package com.fastlib.net;

public abstract class SimpleListener<T> {
    public abstract void onResponseListener(Request request, T result);

    public void onErrorListener(Request request, String errorMsg) {
        System.err.println("request failed: " + errorMsg);
    }
}
