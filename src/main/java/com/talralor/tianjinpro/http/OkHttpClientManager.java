/*
 * Sends asynchronous POST requests. Both postAsyn overloads build a POST and hand it to deliver,
 * which enqueues it on one shared OkHttpClient. The response body is parsed into the type captured
 * by the ResultCallback subclass. Every outcome is posted to BaseApplication's main-thread
 * handler. Network failures, body read errors and JSON parse errors all end in onError with the
 * request. onResponse is reached for any response whose body parses, whatever its HTTP status.
 */
package com.talralor.tianjinpro.http;

import com.google.gson.JsonParseException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.talralor.tianjinpro.base.BaseApplication;
import com.talralor.tianjinpro.utils.GsonUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 网络请求：异步POST，返回用Gson解析成回调的类型参数，回调都在主线程
 */
public class OkHttpClientManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every call, so all requests share its connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 以JSON为请求体POST
     */
    public static <T> void postAsyn(String url, String json, ResultCallback<T> callback) {
        deliver(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), callback);
    }

    /**
     * 以表单参数POST
     */
    public static <T> void postAsyn(String url, Map<String, String> params, ResultCallback<T> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    private static <T> void deliver(final Request request, final ResultCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendError(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // string() reads the whole body into memory and closes it; parsing happens on
                    // OkHttp's background thread before the switch to the main thread.
                    final T result = GsonUtil.gson.fromJson(response.body().string(), callback.type);
                    BaseApplication.getMainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (IOException | JsonParseException e) {
                    sendError(request, e, callback);
                }
            }
        });
    }

    /**
     * Errors are posted to the main thread like successes, so callbacks never run on OkHttp's
     * thread.
     */
    private static void sendError(final Request request, final Exception e, final ResultCallback<?> callback) {
        BaseApplication.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * 请求回调，T为返回JSON对应的类型
     */
    public static abstract class ResultCallback<T> {
        final Type type;

        public ResultCallback() {
            // Reads T from the subclass declaration: new ResultCallback<TokenEntity>() {...} gives
            // TokenEntity. A raw subclass fails the ParameterizedType cast, and a generic subclass
            // that passes its own type variable yields that variable instead of a concrete class.
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
