/*
 * Sends form POSTs and GETs through OkHttp with one cookie store shared by every instance, so a
 * session cookie set by the login endpoint is reused by later calls. Each public method builds a
 * Request and hands it to newCall, which runs it synchronously. If the answer is not 200, newCall
 * posts the username and password from ScoGlobal.userData to the login URL and then resends the
 * same request once. Redirects are not followed, so a login that answers with a redirect counts as
 * success. Callers get the body text, or null on any failure.
 */
package com.valnetec.android.sco.manage;

import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * OKHttp
 * Cookie
 */
public class OKHttpCookieClientProxy {
    private final OkHttpClient client;
    /**
     * Static, so every proxy shares one cookie jar; the constructor creates it lazily and
     * clearCookie drops it.
     */
    private static CookieManager cookieManager;
    private List<String> cookieList;
    private final static String TAG="OKHttpCookieClientProxy";
    private static String cookies;
    public OKHttpCookieClientProxy(){
        client= new OkHttpClient();
        // All three timeouts are 60 * 1000 ms, which is 60 seconds.
        client.setWriteTimeout(60*1000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(60*1000, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        // An existing manager is reused, so cookies from an earlier proxy survive; a new, empty
        // one is made only on first use or after clearCookie.
        if(cookieManager==null){
            cookieManager=new CookieManager();
        }
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client.setCookieHandler(cookieManager);
        // With redirects off, getCookie sees the login's redirect answer itself and can treat it
        // as success.
        client.setFollowRedirects(false);
    }
    /*
     *post  
     * */
    public  String executePost(String url,Map<String ,String> formData){
        FormEncodingBuilder builder=new FormEncodingBuilder();
        // Each map entry becomes one form field; formData must not be null.
        for(String key:formData.keySet()){
            builder.add(key, formData.get(key));
        }
        RequestBody formBody=builder.build();
        Request request=new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .post(formBody)
                .build();
        return newCall(request);
    }

    /*
    *post
    * */
    public  String executePosts(String url){
        FormEncodingBuilder builder=new FormEncodingBuilder();
        // The credentials come from the current ScoGlobal.userData, so a user must already be set.
        RequestBody formBody=builder.add("username", ScoGlobal.userData.getUserName())
                .add("password",ScoGlobal.userData.getPassword()).build();
        Request request=new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .post(formBody)
                .build();
        return newCall(request);
    }
    /*
     *Get
     * */
    public String executeGet(String url){
        Request request=new Request.Builder()
                .url(url)
                .get()
                .build();
        return newCall(request);
    }
    /*
     * Executes the request; on a non-200 answer logs in again and retries once.
     * */
    private String newCall(Request request){
        String ret=null;
        try{
            Response response=client.newCall(request).execute();
            // Any code other than 200, including other 2xx and 3xx codes, triggers a re-login; the
            // first body is closed before the same connection pool is used again.
            if(response.code()!=200){
                response.body().close();
                if(!getCookie(ScoGlobal.userData.getUserName(),ScoGlobal.userData.getPassword())){
                    return ret;
                }
                // The same Request is resent only once; if this answer also fails, null is
                // returned.
                response=client.newCall(request).execute();
            }
            if(response.isSuccessful()){
                ret= response.body().string();
            }else{
                response.body().close();
            }
        }catch (IOException e){
            // IO failures are logged and the caller sees null.
            Log.e(TAG, "io error:" + e.getMessage(), e);
        }
        return ret;
    }

    private boolean getCookie(String username,String password) throws IOException {
        FormEncodingBuilder builder=new FormEncodingBuilder();
        builder.add("username", username);
        builder.add("password", password);
        Request request=new Request.Builder()
        .url(ApiService.base.replace("comm","login"))

        .post(builder.build()).build();
        Log.i(TAG,"getCookie:"+ username);
        Response response=client.newCall(request).execute();
        response.body().close();
        // Any 2xx or 3xx counts as logged in; the cookie handler has already stored any cookies
        // from this response.
        if(response.isSuccessful()||response.isRedirect()){
            return true;
        }
        return false;

    }
    public  static void clearCookie(){
        // Only proxies built after this get a fresh jar; clients already built keep the manager
        // they were given.
        cookieManager=null;
    }
}
