package com.melnovex.smartlock.app;

import com.accloud.service.ACException;

/**
 * 全局消息回调 对于全局的异常现象统一处理
 */

public abstract class GlobalCallback {
    /**
     * @param e 错误消息
     * @return 是否拦截
     */
    public abstract boolean error(ACException e);

    /**
     * Default does nothing, so subclasses override it only when needed.
     */
    public void success(Object data){}
}
