// Stand-in for the cloud SDK's com.accloud.service.ACMsg: a named request to a cloud service (its keys are those of ACObject),
// and the service's answer, whose payload is JSON bytes.
package com.accloud.service;

public class ACMsg extends ACObject {
    private String mName;
    private byte[] mPayload;

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void put(String key, Object value) {
        add(key, value);
    }

    public void setPayload(byte[] payload) {
        mPayload = payload;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
