package com.privavio.http;

/**
 * Common part of every reply: {"code": 0, "msg": "..."}; models add their payload d.
 */
public class BaseResponseModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
