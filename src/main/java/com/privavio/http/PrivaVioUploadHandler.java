package com.privavio.http;

/**
 * Handler of a file upload: the reply is handled as for any request, and privaVioProgress is told
 * on the main thread how many bytes of the file have been sent.
 */
public abstract class PrivaVioUploadHandler<T extends BaseResponseModel> extends PrivaVioResponseHandler<T> {

    public PrivaVioUploadHandler(Class<T> clazz) {
        super(clazz);
    }

    public void privaVioProgress(long bytesWritten, long totalSize) {
    }
}
