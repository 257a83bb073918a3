package com.brironex.xiaogong.retrofit;

/**
 * Delivers the HTTP status code together with the payload in a single call.
 */
public interface HttpResponseCallback<T> {
    /**
     * HTTP 请求结果回调
     *
     * @param responseCode 返回状态码
     * @param response     返回数据
     */
    void onResponse(int responseCode, T response);
}
