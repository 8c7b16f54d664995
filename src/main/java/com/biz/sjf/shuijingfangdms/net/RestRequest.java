/*
 * Factory for requests to the app's default server. Both builder overloads create a RestRequest
 * and pass it through preset, so every request starts with HTTPS off, the default connect time and
 * UrlConfig's base URL as its head. The base URL is read each time a request is built, so a change
 * in UrlConfig applies to the requests built after it.
 */
package com.biz.sjf.shuijingfangdms.net;

import com.biz.http.BaseRequest;
import com.biz.sjf.shuijingfangdms.config.UrlConfig;

/**
 * 类描述： 默认请求类（POST 为 JSON 请求体，POST_FORM 为表单，GET 参数拼在地址上）
 *
 */
public class RestRequest<T> extends BaseRequest<T> {

    /**
     * Untyped chain for Java callers. Java also picks this one for RestRequest.&lt;X&gt;builder(),
     * because explicit type arguments are ignored on a non-generic method.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static BaseRequest builder() {
        return preset(new RestRequest());
    }

    /**
     * Typed chain for Kotlin callers: RestRequest.builder&lt;X&gt;() can only bind here.
     */
    public static <T> BaseRequest<T> builder(Void... none) {
        return preset(new RestRequest<T>());
    }

    /**
     * Plain HTTP, the default connect time and the base URL from UrlConfig, like the other
     * request classes.
     */
    private static <T> BaseRequest<T> preset(RestRequest<T> request) {
        request.https(false);
        request.setDefaultConnectTime();
        request.headUrl(UrlConfig.getInstance().getBaseDefaultUrl());
        return request;
    }
}
