package com.sohu.inputmethod.internet;

import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import org.apache.http.client.HttpClient;

/**
 * Callbacks a Request delegates its network work to. Request itself only calls
 * attachForegroundListener, through addForegroundListener.
 */
public interface Request$WorkProcessInterface {

    public void onReady(Request request);

    public void onStart(final HttpClient dataClient, final Request request);

    public void onResponse(HttpClient dataClient, Request request);

    public void onSuccess(final HttpClient dataClient, Request request);

    public void onError(final HttpClient dataClient, Request request);

    public void onFailure(final HttpClient dataClient, Request request);

    public boolean shouldRetry();

    public void onCancel(Request request);

    /**
     * 给每个workProcessInterface设置当前window监听器
     */
    public void attachForegroundListener(ForegroundWindowListener listener);
}
