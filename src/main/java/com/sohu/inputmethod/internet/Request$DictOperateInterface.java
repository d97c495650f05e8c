package com.sohu.inputmethod.internet;

/**
 * A dictionary step that runs with the request it belongs to.
 */
public interface Request$DictOperateInterface {
    /**
     * 对词库执行操作
     *
     * @return 操作是否成功
     */
    public boolean operate(Request request);
}
