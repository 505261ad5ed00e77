// Stand-in for the cloud SDK's com.accloud.service.ACException: a refused cloud call, with its error code.
// getMessage() is never null (callers dereference it).
package com.accloud.service;

public class ACException extends Exception {
    private final int mErrorCode;

    public ACException(int errorCode, String message) {
        super(message != null ? message : "error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
