/*
 * Holds the HTTP endpoint URLs for uploading user feedback and app crash reports.
 */
package com.melnovex.smartlock.common.bean;

/**
 * Desc:   接口地址常量池
 */

public interface CommonInterface {
    String POST_ADVICE = "http://203.0.113.10:8080/fastlib/AdviceUpload";      //用户问题反馈接口
    String POST_CRASH_COLLECTION = "http://203.0.113.10:8080/fastlib/CrashUpload"; //抓取app异常接口
}
