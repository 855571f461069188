/*
 * Sends form-encoded POST requests through one shared OkHttp client and hands each reply to an
 * OkHttpCallback on the main thread. post builds the form from the caller's params plus default
 * token and channel fields, resolves the path against the API host, and enqueues the call. OkHttp
 * runs its callbacks off the main thread, so both outcomes are re-posted through a main-looper
 * Handler to the callback's deliver, which parses the body. A connection failure, a non-2xx status
 * and a body read error all reach deliver as null.
 */
package com.duoyou.develop.utils.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.duoyou.develop.utils.AppInfoUtils;
import com.lanvilin.duoyou.api.HttpUrlKtKt;
import com.lanvilin.duoyou.entity.user.UserInfo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkRequest {

    /**
     * One client serves every request, so all calls share its connection pool and these limits of
     * 15 s to connect and 30 s per read; a timeout arrives as onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Posts params as a form to the API host + relativeUrl, with the login token and the channel
     * unless params set them; null values are left out.
     */
    public static void post(Map<String, String> params, String relativeUrl, OkHttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) form.add(param.getKey(), param.getValue());
        }
        // Only the key is checked, so a caller passing "token" with a null value sends no token at
        // all, since the loop above skips null values.
        if (!params.containsKey("token")) form.add("token", UserInfo.getInstance().getAccessToken());
        if (!params.containsKey("channel")) form.add("channel", AppInfoUtils.getChannel());
        Request request = new Request.Builder()
                .url(HttpUrlKtKt.getUrlWithHost(relativeUrl))
                .post(form.build())
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Passing null sends the callback down deliver's unreadable-reply path.
                new Handler(Looper.getMainLooper()).post(() -> callback.deliver(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try (Response r = response) {
                    // A non-2xx reply leaves body null and is treated like a transport failure;
                    // the try-with-resources closes the response either way.
                    if (r.isSuccessful()) body = r.body().string();
                } catch (IOException ignored) {
                }
                String reply = body;
                new Handler(Looper.getMainLooper()).post(() -> callback.deliver(reply));
            }
        });
    }
}
