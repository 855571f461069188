// Stand-in for EasyHttp's DownloadRequest (library not served here): downloads through OkHttp with progress and an MD5 check, cancelled when its lifecycle ends.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final LifecycleOwner owner;
    private final Handler main = new Handler(Looper.getMainLooper());
    private HttpMethod method = HttpMethod.GET;
    private File file;
    private String url;
    private String md5;
    private OnDownloadListener listener;

    public DownloadRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public DownloadRequest file(File file) {
        this.file = file;
        return this;
    }

    public DownloadRequest url(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest md5(String md5) {
        this.md5 = md5;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This always downloads the file. EasyHttp's DownloadRequest first checks any existing file
     * against md5 and, on a match, reports completion without downloading.
     */
    public void start() {
        listener.onStart(file);
        Call call;
        try {
            call = CLIENT.newCall(new Request.Builder().url(url).method(method.name(), null).build());
        } catch (RuntimeException e) {
            listener.onError(file, e);
            listener.onEnd(file);
            return;
        }
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) call.cancel();
        };
        owner.getLifecycle().addObserver(observer);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> listener.onError(file, e), observer);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    save(r);
                    post(() -> listener.onComplete(file), observer);
                } catch (Exception e) {
                    post(() -> listener.onError(file, e), observer);
                }
            }
        });
    }

    private void save(Response response) throws Exception {
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
        ResponseBody body = response.body();
        long total = body.contentLength();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        file.getParentFile().mkdirs();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int shown = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                digest.update(buffer, 0, n);
                done += n;
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != shown) {
                    shown = progress;
                    main.post(() -> {
                        if (alive()) listener.onProgress(file, progress);
                    });
                }
            }
        }
        String actual = String.format("%032x", new BigInteger(1, digest.digest()));
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(actual)) {
            throw new IOException("MD5 mismatch: expected " + md5 + ", got " + actual);
        }
    }

    private void post(Runnable result, LifecycleEventObserver observer) {
        main.post(() -> {
            owner.getLifecycle().removeObserver(observer);
            if (!alive()) return;
            result.run();
            listener.onEnd(file);
        });
    }

    private boolean alive() {
        return owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }
}
