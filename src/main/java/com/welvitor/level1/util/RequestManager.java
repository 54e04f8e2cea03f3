/*
 * Sends HTTP requests through one OkHttpClient held by a lazily created singleton, and delivers
 * each outcome to a ReqCallBack on the main thread. requestAsyn sends a GET or a JSON POST, and
 * upLoadFile sends a multipart form. Both enqueue the call, so OkHttp's worker threads do the
 * network work. MainThreadCallback reads the response on such a thread, closes it, and posts
 * either onReqSuccess with the body text or onReqFailed with a code to the main-thread Handler.
 */
package com.welvitor.level1.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP requests over one shared OkHttpClient. Every callback runs on the main thread.
 */
public class RequestManager {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static RequestManager sInstance;

    private final OkHttpClient mClient;
    /**
     * Bound to the main Looper, so every Runnable posted by MainThreadCallback runs on the UI
     * thread, whichever thread the response arrived on.
     */
    private final Handler mHandler;

    public interface ReqCallBack<T> {
        void onReqSuccess(T result, Call call);

        /**
         * errorCode is the HTTP status for a non-2xx answer, and -1 when the call or the body read
         * failed with an IOException; errorMsg can then be null.
         */
        void onReqFailed(int errorCode, String errorMsg);
    }

    private RequestManager() {
        mClient = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    /**
     * type 0: GET of url (params are not sent); type 1: POST of params as a JSON body.
     * Returns the call that was enqueued.
     */
    public Call requestAsyn(String url, int type, JSONObject params, ReqCallBack<String> callBack) {
        Request.Builder builder = new Request.Builder().url(url);
        // Any type other than 1, such as 2, takes the GET branch. For a POST, a null params still
        // sends a JSON body: the empty object.
        if (type == 1) {
            String json = params == null ? "{}" : params.toString();
            builder.post(RequestBody.create(MEDIA_TYPE_JSON, json));
        } else {
            builder.get();
        }
        Call call = mClient.newCall(builder.build());
        // enqueue returns at once. Cancelling the returned call before the answer ends in
        // onFailure, and so in onReqFailed(-1, ...).
        call.enqueue(new MainThreadCallback<String>(callBack));
        return call;
    }

    /**
     * A multipart/form-data POST: file i as part partNames.get(i), and every key of params as a
     * form field.
     */
    public void upLoadFile(String url, List<File> files, List<String> partNames, JSONObject params,
                           ReqCallBack<Object> callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // partNames is read at the same index as files, so it needs at least files.size() entries,
        // or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            RequestBody fileBody = RequestBody.create(MediaType.parse(guessContentType(file.getName())), file);
            builder.addFormDataPart(partNames.get(i), file.getName(), fileBody);
        }
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.addFormDataPart(key, params.optString(key));
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        mClient.newCall(request).enqueue(new MainThreadCallback<Object>(callBack));
    }

    private static String guessContentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /**
     * Reads the answer on okhttp's thread and hands it to the callback on the main thread.
     */
    private class MainThreadCallback<T> implements Callback {
        private final ReqCallBack<T> mCallBack;

        MainThreadCallback(ReqCallBack<T> callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            failed(-1, e.getMessage());
        }

        @Override
        public void onResponse(final Call call, Response response) {
            try {
                if (response.isSuccessful()) {
                    // The body is read to a String here, on OkHttp's thread, because the finally
                    // block closes the response before the posted Runnable runs.
                    final String body = response.body() == null ? "" : response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            if (mCallBack != null) {
                                // The cast is unchecked; the body is a String, which suits T =
                                // String from requestAsyn and T = Object from upLoadFile.
                                mCallBack.onReqSuccess((T) body, call);
                            }
                        }
                    });
                } else {
                    // isSuccessful covers codes 200 to 299; a 404, for example, arrives as
                    // onReqFailed(404, the status message).
                    failed(response.code(), response.message());
                }
            } catch (IOException e) {
                failed(-1, e.getMessage());
            } finally {
                // Runs on every path, including the failure ones, so the connection is released.
                response.close();
            }
        }

        private void failed(final int code, final String msg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallBack != null) {
                        mCallBack.onReqFailed(code, msg);
                    }
                }
            });
        }
    }
}
