// Stand-in for the cloud SDK's com.accloud.service.ACFeedback: one user feedback, as key/value pairs.
package com.accloud.service;

public class ACFeedback extends ACObject {
    public void addFeedback(String key, String value) {
        add(key, value);
    }
}
