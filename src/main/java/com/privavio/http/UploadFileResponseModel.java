package com.privavio.http;

/**
 * Upload reply: {"code": 0, "msg": "", "url": "<stored name>"}.
 */
public class UploadFileResponseModel extends BaseResponseModel {

    private String url;

    public String getUrl() {
        return url;
    }
}
