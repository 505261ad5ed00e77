// Stand-in for the cloud SDK's feedback manager (the type of AC.feedbackMgr()): the in-process cloud keeps each feedback
// (ACCloud.feedbacks()).
package com.accloud.cloudservice;

import com.accloud.service.ACFeedback;

public class ACFeedbackMgr {
    public void submitFeedback(ACFeedback feedback, VoidCallback callback) {
        ACCloud.call("submitFeedback", feedback, callback);
    }
}
