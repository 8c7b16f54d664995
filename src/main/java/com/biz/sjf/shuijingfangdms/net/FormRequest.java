/*
 * Builds OkHttp requests that send parameters as a URL-encoded form on POST, or append them to the
 * URL on GET. It keeps its own header map. builder() presets plain HTTP, the default timeouts and
 * the configured base URL. getOKHttpRequest then turns the JSON from getBodyObj into string pairs
 * through getBodyMap and copies every header from getHeaderObj. getParaPublic writes the current
 * userId into the shared public parameters.
 */
package com.biz.sjf.shuijingfangdms.net;

import android.text.TextUtils;

import com.biz.http.BaseRequest;
import com.biz.http.RestMethodEnum;
import com.biz.sjf.shuijingfangdms.config.UrlConfig;
import com.biz.util.GsonUtil;
import com.biz.util.LogUtil;
import com.biz.util.Maps;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;

/**
 * 类描述： 表单提交请求类
 *
 */
public class FormRequest<T> extends BaseRequest<T> {

    private String url;

    /**
     * Header map owned by this request; addHeader replaces any earlier value under the same name,
     * and removeHeader ignores unknown names.
     */
    private Map<String,Object> mapHeader=Maps.newHashMap();

    public static final  MediaType MEDIA_JSON = MediaType.parse( "application/json;");
    public static final  MediaType MEDIA_X_WWW_FORM = MediaType.parse( "application/x-www-form-urlencoded;");

    /**
     * Returns a request already pointed at the base URL from UrlConfig, so callers only set the
     * path, method and body.
     */
    public static <T> BaseRequest<T> builder(){
        FormRequest<T> baseRequest=new FormRequest<>();
        baseRequest.https(false);
        baseRequest.setDefaultConnectTime();
        baseRequest.headUrl(UrlConfig.getInstance().getBaseDefaultUrl());
        return baseRequest;
    }

    /**
     * Logs the raw body JSON, then decodes it into string keys and values; every call parses the
     * JSON again.
     */
    public Map<String,String> getBodyMap(){
        String bodyObj = getBodyObj();
        LogUtil.print(bodyObj);
        return GsonUtil.fromJson(bodyObj, new TypeToken<Map<String, String>>(){}.getType());
    }

    @Override
    public Map<String, Object> getHeaderObj() {
        // When no header has been added, this returns the result of Maps.newHashMap() instead of
        // mapHeader.
        if(mapHeader==null||mapHeader.size()==0){
            return Maps.newHashMap();
        }
        return mapHeader;
    }

    @Override
    public BaseRequest<T> addHeader(String name, Object value) {
        if(mapHeader.containsKey(name)){
            mapHeader.remove(name);
        }
        mapHeader.put(name,value);
        return this;
    }

    @Override
    public BaseRequest<T> removeHeader(String name) {
        if(mapHeader.containsKey(name)){
            mapHeader.remove(name);
        }
        return this;
    }

    @Override
    public Request getOKHttpRequest() {
        // Stays null, and is returned as null, for any method other than POST or GET.
        Request request=null;
        if( getRestMethodEnum()== RestMethodEnum.POST) {
            FormBody.Builder body_build = new FormBody.Builder();
            if (getBodyMap() != null) {
                for (String key : getBodyMap().keySet()) {
                    // Pairs whose value decodes to null are left out of the form.
                    if (getBodyMap().get(key) != null) {
                        body_build.add(key, getBodyMap().get(key));
                    }
                }
            }
            FormBody body = body_build.build();
            Request.Builder build = new Request.Builder();
            if(getHeaderObj().size()>0) {
                for (Map.Entry<String, Object> param : getHeaderObj().entrySet()) {
                    // Header values must be Strings; any other type throws ClassCastException on
                    // this cast.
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
            // The GET URL is getUrl() followed directly by getUrlParam().
            request = build.url(getUrl()+getUrlParam()).get().build();
        }
        return request;
    }
    @Override
    public BaseRequest<T> userId(Object object) {
        return super.userId(object);
    }
    @Override
    protected Map<String,Object> getParaPublic() {
        try {
            // Skipped when userId is null or prints as empty, which leaves any earlier userId
            // entry in place. Any exception is swallowed, and the map is still returned.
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
