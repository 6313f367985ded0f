package com.selbeno.loopinkit.model;

/**
 * Envelope of every server answer: status 0 means success, time is the server time in ms.
 */
public class HttpResult<T> {

    private int status;
    private String info;
    private long time;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public long getTime() {
        return time;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // data is printed through its own toString.
        return "HttpResult{status=" + status + ", info=" + info + ", time=" + time + ", data=" + data + "}";
    }
}
