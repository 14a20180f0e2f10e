package com.privavio.api;

/**
 * Receives the login (code 7) and cost (code 8) errors of a request instead of its handler's
 * privaVioErr.
 */
public interface OnRequestErrCallBack {

    void loginErr(int errCode, String msg);

    void costErr(int errCode, String msg);
}
