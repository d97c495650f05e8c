package com.sohu.inputmethod.internet;

/**
 * Shorthands for the package-private constructor. The shorter overloads pass null for the notify
 * listener, and the shortest also for the dictionary operation.
 */
public class Request$Builder {

    public static Request build(int type, String label, String url, String data, Request$WorkProcessInterface workProcess,
            Request$DictOperateInterface dictOperate, Request$NotifyListener notifyListener, boolean async) {
        return new Request(type, label, url, data, workProcess, dictOperate, notifyListener, async);
    }

    public static Request build(int type, String label, String url, String data, Request$WorkProcessInterface workProcess,
            Request$DictOperateInterface dictOperate, boolean async) {
        return new Request(type, label, url, data, workProcess, dictOperate, null, async);
    }

    public static Request build(int type, String label, String url, String data, Request$WorkProcessInterface workProcess, boolean async) {
        return new Request(type, label, url, data, workProcess, null, null, async);
    }

}
