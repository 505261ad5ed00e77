// Stands in for the Umeng push SDK's message (a remote push service, not served): its extra fields, title and text.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra = new HashMap<>();
    public String title;
    public String text;
}
