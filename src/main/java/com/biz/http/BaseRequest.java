package com.biz.http;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.biz.application.BaseApplication;
import com.biz.util.GsonUtil;
import com.biz.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;

/**
 * A request built by chaining setters, sent with OkHttp and parsed with Gson into the type given
 * to setToJsonType.
 * <p>
 * Public parameters always travel in the query string. Body parameters go into a JSON object for
 * POST, a url-encoded form for POST_FORM, and the query string for GET.
 */
public class BaseRequest<T> {

    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static boolean debug = true;

    protected Object userId;

    protected Map<String, Object> paraPublic = new LinkedHashMap<>();

    private final Map<String, Object> paraBody = new LinkedHashMap<>();

    /**
     * A complete JSON body given to addBody(String); it wins over the body map.
     */
    private String bodyJson;

    private final Map<String, Object> headers = new LinkedHashMap<>();

    private String headUrl = "";

    private String path = "";

    private boolean https;

    private RestMethodEnum restMethod = RestMethodEnum.POST;

    private Type toJsonType;

    private long connectTimeout = 10;
    private long readTimeout = 10;
    private long writeTimeout = 10;

    /**
     * Switches the request log and LogUtil together.
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
        LogUtil.setDebug(isDebug);
    }

    public BaseRequest<T> userId(Object userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Adds a query-string parameter; null is sent as an empty value.
     */
    public BaseRequest<T> addPublicPara(String key, Object value) {
        paraPublic.put(key, value);
        return this;
    }

    /**
     * Adds every entry as a public parameter; a null map adds nothing.
     */
    public BaseRequest<T> addPublicParaMap(Map<String, ?> map) {
        if (map != null) {
            paraPublic.putAll(map);
        }
        return this;
    }

    public BaseRequest<T> addBody(String key, Object value) {
        paraBody.put(key, value);
        return this;
    }

    /**
     * Uses the given JSON text as the whole body.
     */
    public BaseRequest<T> addBody(String json) {
        this.bodyJson = json;
        return this;
    }

    public BaseRequest<T> addHeader(String name, Object value) {
        headers.put(name, value);
        return this;
    }

    public BaseRequest<T> removeHeader(String name) {
        headers.remove(name);
        return this;
    }

    /**
     * The path from a string resource, e.g. "user/login".
     */
    public BaseRequest<T> url(@StringRes int resId) {
        return url(BaseApplication.getAppContext().getString(resId));
    }

    /**
     * A path under headUrl, with or without a leading "/"; it may carry its own query.
     */
    public BaseRequest<T> url(String path) {
        this.path = path;
        return this;
    }

    public BaseRequest<T> headUrl(String headUrl) {
        this.headUrl = headUrl;
        return this;
    }

    /**
     * Only a marker: the scheme always comes from headUrl.
     */
    public BaseRequest<T> https(boolean https) {
        this.https = https;
        return this;
    }

    public BaseRequest<T> restMethod(RestMethodEnum restMethod) {
        this.restMethod = restMethod;
        return this;
    }

    /**
     * The type the response body is parsed into, e.g. new TypeToken&lt;ResponseJson&lt;X&gt;&gt;(){}.getType().
     */
    public BaseRequest<T> setToJsonType(Type type) {
        this.toJsonType = type;
        return this;
    }

    public BaseRequest<T> setDefaultConnectTime() {
        connectTimeout = 15;
        readTimeout = 30;
        writeTimeout = 30;
        return this;
    }

    public RestMethodEnum getRestMethodEnum() {
        return restMethod;
    }

    protected Map<String, Object> getParaPublic() {
        return paraPublic;
    }

    public Map<String, Object> getHeaderObj() {
        return headers;
    }

    /**
     * The body as JSON text: the string given to addBody(String), or the body map.
     */
    public String getBodyObj() {
        if (bodyJson != null) {
            return bodyJson;
        }
        return GsonUtil.toJson(paraBody);
    }

    /**
     * headUrl and the path joined by exactly one "/". A query written in the path stays on it.
     */
    public String getUrl() {
        String base = headUrl == null ? "" : headUrl;
        String pathText = path == null ? "" : path;
        if (pathText.isEmpty()) {
            return base;
        }
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = pathText.startsWith("/");
        if (baseSlash && pathSlash) {
            return base + pathText.substring(1);
        }
        if (!baseSlash && !pathSlash && !base.isEmpty()) {
            return base + "/" + pathText;
        }
        return base + pathText;
    }

    /**
     * The query string to append to getUrl(): "?a=1&b=2", "&a=1" when the path has its own
     * query, or "" when there is nothing to send.
     */
    public String getUrlParam() {
        Map<String, Object> params = new LinkedHashMap<>();
        Map<String, Object> publicParams = getParaPublic();
        if (publicParams != null) {
            params.putAll(publicParams);
        }
        if (restMethod == RestMethodEnum.GET) {
            params.putAll(paraBody);
        }
        if (params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&")
                    .append(encode(entry.getKey()))
                    .append('=')
                    .append(encode(toText(entry.getValue())));
        }
        return (getUrl().contains("?") ? "&" : "?") + query;
    }

    /**
     * The OkHttp request for the chosen method, with the public parameters in the query string.
     */
    public Request getOKHttpRequest() {
        Request.Builder builder = new Request.Builder().url(getUrl() + getUrlParam());
        for (Map.Entry<String, Object> header : getHeaderObj().entrySet()) {
            if (header.getValue() != null) {
                builder.addHeader(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        if (restMethod == RestMethodEnum.GET) {
            builder.get();
        } else if (restMethod == RestMethodEnum.POST_FORM) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : paraBody.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), toText(entry.getValue()));
                }
            }
            builder.post(form.build());
        } else {
            builder.post(RequestBody.create(MEDIA_JSON, getBodyObj()));
        }
        return builder.build();
    }

    /**
     * Sends the request when subscribed and emits the parsed body once. Network failures, HTTP
     * error statuses and unparsable bodies arrive as onError.
     */
    public Observable<T> requestJson() {
        return Observable.fromCallable(this::execute);
    }

    private T execute() throws IOException {
        Request request = getOKHttpRequest();
        if (request == null) {
            throw new IOException("No request for method " + restMethod);
        }
        if (debug) {
            LogUtil.print(request.method() + " " + request.url()
                    + (restMethod == RestMethodEnum.GET ? "" : " " + getBodyObj()));
        }
        OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (debug) {
                LogUtil.print(response.code() + " " + body);
            }
            if (!response.isSuccessful()) {
                throw new HttpStatusException(response.code());
            }
            T result = GsonUtil.fromJson(body, toJsonType == null ? ResponseJson.class : toJsonType);
            if (result == null) {
                throw new IOException("Empty response from " + request.url());
            }
            return result;
        }
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof CharSequence || value instanceof Number
                || value instanceof Boolean || value instanceof Character) {
            return String.valueOf(value);
        }
        return GsonUtil.toJson(value);
    }

    private static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The server answered with a status outside 2xx.
     */
    public static class HttpStatusException extends IOException {

        public final int code;

        public HttpStatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
