/*
 * Retries backend requests with a fresh ticket when the server reports an error code in the JSON
 * body. The interceptor sends the request, reads the body without consuming it, and checks
 * err_code. On the matching code it gets a token from Commander, writes it into the ticket query
 * parameter and sends the request once more. Any other response is returned as received.
 */
package com.brironex.xiaogong.retrofit;

import android.text.TextUtils;

import com.brironex.xiaogong.sdk.Commander;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class TokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().uri().toString();
        // Only URLs containing the backend host seen in BASE_URL are checked; other hosts pass
        // straight through.
        if(!url.contains("api.server.example")){
            return chain.proceed(request);
        }
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        String error = "";
        // A body that is not JSON, or has no err_code, leaves error empty, so the response is
        // returned unchanged.
        try{
            String str = getString(body);
            JSONObject obj = new JSONObject(str);
            if(!obj.isNull("err_code")){
                error = obj.getString("err_code");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(error.equals("1002")){ //ticket过期
            // Locks on the shared RetrofitClient instance, so concurrent requests that hit the
            // error fetch the token and retry one at a time.
            synchronized (RetrofitClient.getInstance()) {
                String token = Commander.getInstance().getToken();
                // With an empty token no retry happens, and the original error response is
                // returned.
                if (!TextUtils.isEmpty(token)) {
                    HttpUrl oldUrl = request.url();
                    // setQueryParameter replaces an existing ticket, or adds one if the URL has
                    // none.
                    HttpUrl newUrl = oldUrl.newBuilder().setQueryParameter("ticket", token).build();
                    Request.Builder builder = request.newBuilder();
                    Request newRequest = builder.url(newUrl).build();
                    // The first response is closed before the second proceed, so its body and
                    // connection are released.
                    response.close();
                    return chain.proceed(newRequest);
                }
            }

        }
        return response;

    }

    private String getString(ResponseBody responseBody) {
        try {
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.getBuffer();
            Charset UTF8 = StandardCharsets.UTF_8;
            MediaType contentType = responseBody.contentType();
            // Uses the charset from Content-Type if it names one, otherwise UTF-8.
            if (contentType != null) {
                UTF8 = contentType.charset(StandardCharsets.UTF_8);
            }

            // Reading from a clone leaves the buffered bytes in place, so whoever receives the
            // response can still read the full body.
            return buffer.clone().readString(UTF8);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
