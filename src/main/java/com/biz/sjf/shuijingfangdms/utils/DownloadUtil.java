/*
 * A process-wide singleton that runs downloads asynchronously on one shared OkHttpClient. download
 * checks the URL and enqueues a GET. OkHttp's callback thread then streams the body into
 * files/saveDir/<last path segment>, and progress, then success or failure, is posted to the main
 * thread through mainHandler. Nothing is cancelled or deduplicated, so two downloads with the same
 * name in the same folder target the same file.
 */
package com.biz.sjf.shuijingfangdms.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.biz.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into a folder of the app's files directory. The listener is always called on
 * the main thread.
 */
public class DownloadUtil {

    private static DownloadUtil instance;

    /**
     * One client serves every download, so its connection and thread pools are reused.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DownloadUtil get() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /**
     * Saves url under files/saveDir, named after the last segment of its path; an earlier file of
     * the same name is replaced. A url that is not http(s) fails at once.
     */
    public void download(String url, String saveDir, OnDownloadListener listener) {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL.
        // Such a URL fails without a network call, and the failure is still reported on the main
        // thread.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            mainHandler.post(listener::onDownloadFailed);
            return;
        }
        okHttpClient.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(listener::onDownloadFailed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(new File(BaseApplication.getAppContext().getFilesDir(), saveDir), fileName(httpUrl));
                // try-with-resources closes the body on every path, including the early failure
                // return.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        mainHandler.post(listener::onDownloadFailed);
                        return;
                    }
                    // The result of mkdirs is ignored: an existing folder is fine, and a folder
                    // that cannot be made makes FileOutputStream throw, which the catch reports as
                    // a failure.
                    file.getParentFile().mkdirs();
                    long total = body.contentLength();
                    long progress = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            progress += read;
                            // progress changes on every pass, so it is copied into an effectively
                            // final local for the posted lambda. One post is made per buffer read,
                            // which is at most one per 8 KB.
                            long done = progress;
                            mainHandler.post(() -> listener.onDownloading(done, total));
                        }
                    }
                    mainHandler.post(() -> listener.onDownloadSuccess(file));
                } catch (IOException e) {
                    // Removes the partial file before the failure is reported.
                    file.delete();
                    mainHandler.post(listener::onDownloadFailed);
                }
            }
        });
    }

    private static String fileName(HttpUrl url) {
        List<String> segments = url.pathSegments();
        String name = segments.get(segments.size() - 1);
        return TextUtils.isEmpty(name) ? "download" : name;
    }

    public interface OnDownloadListener {

        void onDownloadSuccess(File file);

        /**
         * total is -1 when the server does not say the length.
         */
        void onDownloading(long progress, long total);

        void onDownloadFailed();
    }
}
