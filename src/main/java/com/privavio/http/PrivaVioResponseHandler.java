package com.privavio.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.privavio.api.OnRequestErrCallBack;

/**
 * Callbacks of one request, all run on the main thread. The reply is parsed into model before
 * privaVioSuccess; code 7 (not logged in) and 8 (not enough coins) go to the error callback when
 * one was given, every other failure to privaVioErr (-1 for network or parse failures).
 */
public abstract class PrivaVioResponseHandler<T extends BaseResponseModel> {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_LOGIN_ERR = 7;
    private static final int CODE_COST_ERR = 8;
    private static final int CODE_FAIL = -1;

    private static final Gson GSON = new Gson();

    public T model;

    // Prefixed names, so they never hide a caller's field inside an anonymous subclass.
    private final Class<T> pvClazz;
    private final OnRequestErrCallBack pvErrCallBack;
    private final RequestStateCallBack pvStateCallBack;

    public PrivaVioResponseHandler(Class<T> clazz) {
        this(null, clazz, null);
    }

    public PrivaVioResponseHandler(OnRequestErrCallBack errCallBack, Class<T> clazz) {
        this(errCallBack, clazz, null);
    }

    public PrivaVioResponseHandler(OnRequestErrCallBack errCallBack, Class<T> clazz, RequestStateCallBack stateCallBack) {
        this.pvClazz = clazz;
        this.pvErrCallBack = errCallBack;
        this.pvStateCallBack = stateCallBack;
    }

    public abstract void privaVioSuccess(String response);

    public abstract void privaVioErr(int errCode, String msg);

    /** The request was sent (called by the HTTP client on the main thread). */
    public final void deliverStart() {
        if (pvStateCallBack != null) {
            pvStateCallBack.requestStart();
        }
    }

    /** The request ended, answered or cancelled. */
    public final void deliverFinish() {
        if (pvStateCallBack != null) {
            pvStateCallBack.requestFinish();
        }
    }

    /** Parses the reply body and calls the callback its code selects. */
    public final void deliverResponse(String body) {
        T parsed;
        try {
            parsed = GSON.fromJson(body, pvClazz);
        } catch (JsonParseException e) {
            parsed = null;
        }
        if (parsed == null) {
            privaVioErr(CODE_FAIL, "数据解析失败");
            return;
        }
        model = parsed;
        int code = parsed.getCode();
        String msg = parsed.getMsg();
        if (code == CODE_SUCCESS) {
            privaVioSuccess(body);
        } else if (code == CODE_LOGIN_ERR && pvErrCallBack != null) {
            pvErrCallBack.loginErr(code, msg);
        } else if (code == CODE_COST_ERR && pvErrCallBack != null) {
            pvErrCallBack.costErr(code, msg);
        } else {
            privaVioErr(code, msg);
        }
    }

    /** The request failed before a reply could be read. */
    public final void deliverFailure(String reason) {
        privaVioErr(CODE_FAIL, reason);
    }
}
