package com.privavio.http;

/**
 * Told when a request is sent and when it ends (success, error or cancel).
 */
public interface RequestStateCallBack {

    void requestStart();

    void requestFinish();
}
