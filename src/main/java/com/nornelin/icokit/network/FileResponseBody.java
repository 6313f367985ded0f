package com.nornelin.icokit.network;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Body of a download response as the download client hands it on: the body of the original
 * response, read through unchanged.
 */
public class FileResponseBody extends ResponseBody {

    private ResponseBody mResponseBody;

    public FileResponseBody(Response originalResponse) {
        // Every method delegates, so reading this body consumes the original response's body,
        // which OkHttp lets be read only once.
        mResponseBody = originalResponse.body();
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        return mResponseBody.source();
    }
}
