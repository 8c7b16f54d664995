/*
 * Builds OkHttp requests that send parameters as multipart/form-data text parts on POST, or append
 * them to the URL on GET. builder() presets plain HTTP, the default timeouts and the configured
 * base URL. getOKHttpRequest decodes the JSON body through getBodyMap and copies the headers
 * returned by the inherited getHeaderObj. getParaPublic writes the current userId into the shared
 * public parameters.
 */
package com.biz.sjf.shuijingfangdms.net;

import android.text.TextUtils;

import com.biz.http.BaseRequest;
import com.biz.http.RestMethodEnum;
import com.biz.sjf.shuijingfangdms.config.UrlConfig;
import com.biz.util.GsonUtil;
import com.biz.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;

/**
 * 类描述： 表单提交请求类
 *
 */
public class MultiPartRequest<T> extends BaseRequest<T> {

    private String url;

    public static final  MediaType MEDIA_JSON = MediaType.parse( "application/json;");
    public static final  MediaType MEDIA_X_WWW_FORM = MediaType.parse( "application/x-www-form-urlencoded;");

    public static <T> BaseRequest<T> builder(){
        MultiPartRequest<T> baseRequest=new MultiPartRequest<>();
        baseRequest.https(false);
        baseRequest.setDefaultConnectTime();
        baseRequest.headUrl(UrlConfig.getInstance().getBaseDefaultUrl());
        return baseRequest;
    }

    /**
     * Logs the body JSON and parses it into string pairs; getOKHttpRequest calls this again for
     * each lookup, so the JSON is reparsed every time.
     */
    public Map<String,String> getBodyMap(){
        String bodyObj = getBodyObj();
        LogUtil.print(bodyObj);
        return GsonUtil.fromJson(bodyObj, new TypeToken<Map<String, String>>(){}.getType());
    }

    @Override
    public Request getOKHttpRequest() {
        // Returned as null when the method is neither POST nor GET.
        Request request=null;
        if( getRestMethodEnum()== RestMethodEnum.POST) {
            // FORM type makes the body multipart/form-data; each non-null value becomes a plain
            // text part with no file name.
            MultipartBody.Builder body_build = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (getBodyMap() != null) {
                for (String key : getBodyMap().keySet()) {
                    if (getBodyMap().get(key) != null) {
                        body_build.addFormDataPart(key, getBodyMap().get(key));
                    }
                }
            }
            MultipartBody body = body_build.build();
            Request.Builder build = new Request.Builder();
            if(getHeaderObj().size()>0) {
                for (Map.Entry<String, Object> param : getHeaderObj().entrySet()) {
                    // Header values that are not Strings throw ClassCastException on this cast.
                    build.addHeader(param.getKey(), (String) param.getValue());
                }
            }
            request = build.url(getUrl()).post(body).build();
        }else if( getRestMethodEnum()== RestMethodEnum.GET){
            Request.Builder build = new Request.Builder();
            if(getHeaderObj().size()>0) {
                for (Map.Entry<String, Object> param : getHeaderObj().entrySet()) {
                    build.addHeader(param.getKey(), (String) param.getValue());
                }
            }
            // The GET URL is getUrl() followed directly by getUrlParam(), with no body.
            request = build.url(getUrl()+getUrlParam()).get().build();
        }
        return request;
    }
    @Override
    public BaseRequest<T> userId(Object object) {
        return super.userId(object);
    }

    @Override
    protected Map<String, Object> getParaPublic() {
        try {
            // Only a userId whose text is non-empty is copied in, replacing any older entry.
            // Exceptions are dropped, and the parameter map is still returned.
            if (!(userId == null || TextUtils.isEmpty(userId.toString()))) {
                if (paraPublic.containsKey("userId")){
                    paraPublic.remove("userId");
                }
                paraPublic.put("userId", userId);
            }
        }catch (Exception e){
        }
        return paraPublic;
    }
}
