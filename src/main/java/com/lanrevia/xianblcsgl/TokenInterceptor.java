/*
 * Sends each OkHttp request once. When the reply status is 401, it retries a single time with an
 * Authorization header built from the current user's token head and token.
 */
package com.lanrevia.xianblcsgl;

import android.util.Log;

import com.lanrevia.xianblcsgl.Activity.MainActivity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {
    private static final String TAG = "TokenInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The first attempt always runs, and its status code alone decides whether a retry
        // follows.
        Response response = chain.proceed(request);
        Log.e(TAG, "response.code="+response.code());
        // 如果token过期，带上当前token重新请求
        if (isTokenExpired(response)) {
        // 更新请求中的token，并重新发送请求
            Request originalRequest = chain.request();
            // header replaces any Authorization value already on the request rather than adding a
            // second one.
            Request updateRequest=originalRequest.newBuilder()
                    .header("Authorization",MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                    .build();
        // 重新发送请求，先关闭第一次的响应
             response.close();
             // The retried response is returned as is, even if it is another 401, because there is
             // no further loop.
             response = chain.proceed(updateRequest);
        }
        return response;
    }

    // 判断token是否过期的方法
    private boolean isTokenExpired(Response response) {
        // 根据服务器返回的响应码判断token是否过期
        return response.code() == 401;
    }
}
