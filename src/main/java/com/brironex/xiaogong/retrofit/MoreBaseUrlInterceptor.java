/*
 * Redirects each OkHttp request to a host chosen by a marker header. ApiService tags its methods
 * with url_name set to a key; this interceptor removes the header, maps the key to a base URL, and
 * replaces only the scheme, host and port, keeping the path and query. Requests without the header
 * are sent unchanged.
 */
package com.brironex.xiaogong.retrofit;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 类描述：拦截器重新构造retorfit构建过程中的baseUrl
 *
 */
public class MoreBaseUrlInterceptor implements Interceptor {

    public static final String URLNAME = "url_name";//对应header中的值
    public static final String BASE_URL_NAME = "base_url";
    public static final String TEST_BAIDU_URL_NAME = "test_baidu_url_name";

    /**
     * Non-final, so it can be reassigned at runtime; only its scheme, host and port are used, so
     * any path in it has no effect.
     */
    public static String BASE_URL = "http://api.server.example/";

    public static String TEST_BAIDU_URL = "http://apis.juhe.cn/";//测试接口

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        HttpUrl oldHttpUrl = request.url();
        Request.Builder builder = request.newBuilder();
        List<String> headerValues = request.headers(URLNAME);//获取请求头中URLNAME对应的内容

        if (headerValues != null && headerValues.size() > 0) {//判断对应的url_name是否有内容，有的话就去配置新的baseurl
            // Stripped before sending, so the marker header never reaches the server.
            builder.removeHeader(URLNAME);
            // When the header occurs more than once, only the first value counts.
            String headerValue = headerValues.get(0);
            HttpUrl newBaseUrl = configHttpUrl(headerValue);
            HttpUrl newFullUrl = oldHttpUrl
                    .newBuilder()
                    .scheme(newBaseUrl.scheme())
                    .host(newBaseUrl.host())
                    .port(newBaseUrl.port())
                    .build();
            return chain.proceed(builder.url(newFullUrl).build());
        } else {
            return chain.proceed(request);
        }
    }

    /**
     * Maps BASE_URL_NAME and TEST_BAIDU_URL_NAME to their parsed URLs; any other key gives null.
     */
    private HttpUrl configHttpUrl(String headerValue) {
        if (headerValue.equals(BASE_URL_NAME)) {
            return HttpUrl.parse(BASE_URL);
        } else if (headerValue.equals(TEST_BAIDU_URL_NAME)) {
            return HttpUrl.parse(TEST_BAIDU_URL);
        }
        return null;
    }
}
