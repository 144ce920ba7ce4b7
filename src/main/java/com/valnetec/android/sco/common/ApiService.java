/*
 * Sends the app's commands over HTTP through one shared OkHttp client. Each asynchronous outcome
 * is reported as a NetResult, carrying the command's requestCode, posted on the default EventBus.
 * Plain commands are form-POSTed to baseUrl plus the command id with a Basic Authorization header,
 * and file commands go as multipart uploads. A second group of methods targets the HAILIN host
 * with caller-supplied headers and parameters. Status -1 marks a transport or HTTP failure, 0
 * marks success, and 100000 plus errno marks an error reported inside the JSON body.
 */
package com.valnetec.android.sco.common;

import android.net.Uri;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class ApiService {

    /**
     * Every call from this instance uses this one client, and the timeout setters below change it
     * in place, so the settings persist across calls.
     */
    private final OkHttpClient client;
    private static final String TAG="ApiService";
    public static final String TESTINURL = "http://192.168.0.18:8080/comm"; //内网测试
    public static final String TESTINURL2 = "http://192.168.1.112:8080/comm"; //内网测试
    public static final String TESTURL = "http://203.0.113.10/comm";//外网测试
    public static final String CLOUDURL = "http://cloud.vendor.example/comm";//线上
    public static final String CLOUDURL1 = "http://cloud2.vendor.example/comm";//线上2
    /**
     * TIMEOUT_LONG is in milliseconds and is used only by the synchronous call. base starts empty
     * and is meant to be replaced through setBase.
     */
    public static final int TIMEOUT_LONG = 60*1000;public static String base = "";
    /**
     * Derived from base only at class load and in setBase, so assigning base directly leaves this
     * field and baseFileUrl stale.
     */
    public static String baseUrl = base + "/api/v1";
    public static String baseFileUrl = base + "/proxy/file/";
    public static String HAILIN = "http://app.customer.example:8080/app"; //学校巡查
    
    /**
     * Appends the id after the trailing slash of baseFileUrl, so the URI follows whichever base
     * the latest setBase installed.
     */
    public static Uri getUrlById(String id) {
        return Uri.parse(baseFileUrl + id);
    }

    /**
     * Recomputes both derived URLs so that getUrl, getRequestFile and getUrlById follow the new
     * base; the fields are static, so this affects every ApiService instance.
     */
    public static void setBase(String url) {
        base = url;
        baseUrl = base + "/api/v1";
        baseFileUrl = base + "/proxy/file/";
    }

    /**
     * Registered as a network interceptor, so the logger sees each request as it is actually sent
     * over a connection, including redirects and retries.
     */
    public ApiService() {
      client = new OkHttpClient();
      client.networkInterceptors().add(new LoggingInterceptor());
    }

    /**
     * The command id is appended as the last path segment, e.g. id "login" gives baseUrl +
     * "/login".
     */
    private String getUrl(NetCommand cmd) {
    	return baseUrl + "/"+cmd.id;
    }

    /**
     * Basic scheme: the fixed user and password are joined with a colon and Base64-encoded into
     * the header value.
     */
    private String getAuthorization() {
        return Credentials.basic("sa", "PASSWORD_PLACEHOLDER");
    }

    /**
     * The whole command payload travels as the single form field "msg", and the tag carries cmd.id
     * so the call can be identified on the client.
     */
    public Request getRequest(NetCommand cmd) {
        Request request = new Request.Builder().url(getUrl(cmd))
                .header("Authorization", getAuthorization())
                .tag(cmd.id)
                .post(new FormEncodingBuilder().add("msg", cmd.msg).build()).build();
        return request;
    }
    
    
    public Request getRequestFile(NetFileCommand cmd) {
  	  
      // Multipart form with the file part first, followed by the metadata fields, each sent as a
      // plain text part.
      MultipartBuilder builder = new MultipartBuilder();
      // The media type comes from the command, and the file content is streamed when the body is
      // written rather than read here.
      RequestBody fileBody = RequestBody.create(MediaType.parse(cmd.getFileTypeContent()), cmd.getFile());
      builder.addFormDataPart("file", cmd.getFileName(), fileBody);
      builder.addFormDataPart("fileId", cmd.getFileId());
      builder.addFormDataPart("fileDesc", cmd.getFileDesc());
      builder.addFormDataPart("fileCreateTime", cmd.getFileCreateTime());
      // Reads the user id from global login state, so a user must be logged in before any upload.
      builder.addFormDataPart("userId",ScoGlobal.userData.getUserId());
      RequestBody body = builder.build();
      
      // The upload endpoint is derived by rewriting baseUrl: a base ending in /comm gives
      // .../comm/api/v1, which becomes .../comm/uploadx. With any other base the replace matches
      // nothing and the API URL is used unchanged. No Authorization header is added.
      Request request = new Request.Builder()
      .url(baseUrl.replace("/comm/api/v1", "/comm/uploadx"))
      .post(body)
      .build();
      return request;
  }


    /**
     * Default asynchronous call with 10-second timeouts; the raw response text is posted unparsed
     * as the result data.
     */
    public void execute(final NetCommand cmd) {
        Log.w(TAG,"requestJson:"+cmd.msg);
        Request request = getRequest(cmd);
        
        // Set on the shared client before enqueuing, so these timeouts also apply to any later
        // call that does not set its own.
        client.setWriteTimeout(10000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
        client.newCall(request).enqueue(new Callback(){

            @Override
            public void onFailure(Request request, IOException e) {
                // Runs on an OkHttp worker thread, so the EventBus post happens on that thread as
                // well.
                EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, e.toString()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.i("service-reslut-response",response.toString());
                // On a non-2xx status the body is closed to release the connection, and a -1
                // result is posted instead of the text.
                if (!response.isSuccessful()) {
                    response.body().close();
                    EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, "Unexpected code " + response));
                    return;
                }

                // string() reads the whole body and closes it, so the body can be consumed only
                // once.
                String json = response.body().string();
                Log.i("ApiService-result",json);
                EventBus.getDefault().post(new NetResult(cmd.requestCode, 0, "", json));
            }

        });
    }
    
    /**
     * Same flow as the default execute, but one value sets the write, read and connect timeouts
     * alike, e.g. 5000 gives five seconds for each phase.
     */
    public void execute(final NetCommand cmd, long connectTimeOut){
    	final Request request = getRequest(cmd);
    	 Log.w(TAG,"request:"+cmd.id);
    	
    	 client.setWriteTimeout(connectTimeOut, TimeUnit.MILLISECONDS);
    	 client.setReadTimeout(connectTimeOut, TimeUnit.MILLISECONDS);
    	 client.setConnectTimeout(connectTimeOut, TimeUnit.MILLISECONDS);
    	 
    	 client.newCall(request).enqueue(new Callback(){
    		 
    		@Override
    		public void onFailure(Request request, IOException e) {
    			EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, e.toString()));
    			
    		}

			@Override
			public void onResponse(Response response) throws IOException {
				Log.i("service-reslut-response",response.toString());
                if (!response.isSuccessful()) {
                    response.body().close();
                    EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, "Unexpected code " + response));
                    return;
                }

                String json = response.body().string();
                Log.i("ApiService-result",json);
                EventBus.getDefault().post(new NetResult(cmd.requestCode, 0, "", json));
				
			}
    		 
    	 });
    	
    }
    
    /**
     * Uploads with 20-second timeouts, and on success posts the raw reply text just as the plain
     * command call does.
     */
    public void execute(final NetFileCommand cmd) {
    	Request request = getRequestFile(cmd);
    	client.setWriteTimeout(20000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(20000, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(20000, TimeUnit.MILLISECONDS);
      client.newCall(request).enqueue(new Callback() {

          @Override
          public void onFailure(Request request, IOException e) {
        	  
              EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, e.toString()));
          }

          @Override
          public void onResponse(Response response) throws IOException {
              if (!response.isSuccessful()) {
            	  response.body().close();
            	  EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, "Unexpected code " + response));
            	  return;
              }
              String json = response.body().string();
              System.out.println(json);
              EventBus.getDefault().post(new NetResult(cmd.requestCode, 0, "", json));
          }

      });
  }
    
    /**
     * Parses the reply through NetResultBuilder, mapping its data field onto clazz. No timeouts
     * are set here, so the call runs with whatever the shared client last received.
     */
    public <T> void execute(final NetCommand cmd, final Class<T> clazz) {
        Request request = getRequest(cmd);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, e.toString()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, "Unexpected code " + response));
                    return;
                }
                String json = response.body().string();
                System.out.println(json);
                // Parsing happens on the worker thread, and the built result, including any error
                // code taken from the body, is posted as is.
                NetResult result = new NetResultBuilder(cmd,json).gson(new Gson()).clazz(clazz).build();
                EventBus.getDefault().post(result);
            }
        });
    }

    /**
     * Blocks the calling thread for up to 60 seconds per phase, so it cannot run on the Android
     * main thread. The caller owns the returned Response and must close its body.
     */
    public Response exectueSynchronization(NetCommand cmd) throws IOException {
        Request request = getRequest(cmd);
        client.setWriteTimeout(TIMEOUT_LONG, TimeUnit.MILLISECONDS);
        client.setReadTimeout(TIMEOUT_LONG, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(TIMEOUT_LONG, TimeUnit.MILLISECONDS);
        return client.newCall(request).execute();
    }

    /**
     * Turns a JSON reply of the shape {errno, errmsg, data} into a NetResult. The setters are
     * optional and chainable, and build must come last.
     */
    class NetResultBuilder {
        private Gson gson;
        private NetCommand cmd;
        private Class<?> clazz;
        private GsonBuilder gsonBuilder;
        private String json;
        private Type typeof;

        public NetResultBuilder(NetCommand cmd, String json) {
            super();
            this.cmd = cmd;
            this.json = json;
        }

        public NetResultBuilder gsonBuilder(GsonBuilder gsonBuilder) {
            this.gsonBuilder = gsonBuilder;
            return this;
        }

        public NetResultBuilder gson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public NetResultBuilder typeof(Type typeof) {
            this.typeof = typeof;
            return this;
        }

        public <T> NetResultBuilder clazz(Class<T> clazz) {
            this.clazz = clazz;
            return this;
        }

        /**
         * Gson precedence: an explicit gson first, else one created from gsonBuilder, else a
         * default instance.
         */
        public NetResult build() {
            if (gson == null) {
                if (gsonBuilder != null) {
                    gson = gsonBuilder.create();
                } else {
                    gson = new Gson();
                }
            }
            
            JsonParser parser = new JsonParser();
            JsonElement rootElement;
            try {
                // A body that is not valid JSON yields a -1 result instead of an exception
                // escaping into the callback.
                rootElement = parser.parse(json);
            } catch (JsonParseException e) {
                return new NetResult(cmd.requestCode, -1, e.toString());
            }
            // A JSON array or primitive at the root is also rejected with -1, because the fields
            // below are looked up by name.
            if (rootElement == null || !rootElement.isJsonObject()) {
                return new NetResult(cmd.requestCode, -1, "Unexpected response body");
            }
            JsonObject rootObj = rootElement.getAsJsonObject();
            int resultCode = 0;
            String errmsg = "";
            // A missing errno or errno 0 keeps code 0. Otherwise the value is offset, e.g. errno 3
            // gives result code 100003, which keeps server errors apart from -1 transport
            // failures.
            JsonElement tempElement = rootObj.get("errno");
            if (tempElement != null) {
                int errno = tempElement.getAsInt();
                if (errno != 0) {
                    resultCode = 100000 + errno;
                }
            }
            // errmsg is copied even on success, and stays empty when absent.
            tempElement = rootObj.get("errmsg");
            if (tempElement != null) {
                errmsg = tempElement.getAsString();
            }
            Object o = null;
            JsonElement dataElement = rootObj.get("data");
            if (dataElement != null) {
                // typeof wins over clazz when both are set. With neither, data is passed on
                // re-serialized as a JSON string, and a missing data field leaves the data null.
                if (typeof != null) {
                    o = gson.fromJson(dataElement, typeof);
                } else if (clazz != null) {
                    o = gson.fromJson(dataElement, clazz);
                } else {
                    o = gson.toJson(dataElement);
                }
            }
            return new NetResult(cmd.requestCode, resultCode, errmsg, o);
        }
    }

    /**
     * Like the Class variant but for generic targets such as a list type; no timeouts are set here
     * either.
     */
    public void execute(final NetCommand cmd, final Type  typeof) {
        Request request = getRequest(cmd);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, e.toString()));
            }
            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, "Unexpected code " + response));
                    return;
                }
                String json = response.body().string();
                System.out.println(json);
                NetResult result = new NetResultBuilder(cmd,json).gson(new Gson()).typeof(typeof).build();
                EventBus.getDefault().post(result);
            }
        });
    }
    
    /**
     * Logs each outgoing request and its reply together with the elapsed time.
     */
    class LoggingInterceptor implements Interceptor {
        @Override 
        public Response intercept(Chain chain) throws IOException {
          Request request = chain.request();

          // Time is measured in nanoseconds around proceed and printed in milliseconds, e.g.
          // 2,500,000 ns prints as 2.5ms.
          long t1 = System.nanoTime();
          // credentials are left out of the logged headers
          Log.i(TAG,String.format("Sending request %s on %s%n%s method %s",
              request.url(), chain.connection(),
              request.headers().newBuilder().removeAll("Authorization").build(), request.method()));

          // A network interceptor must call proceed exactly once and return its response, or the
          // request never reaches the server.
          Response response = chain.proceed(request);

          long t2 = System.nanoTime();
          Log.i(TAG,String.format("Received response for %s in %.1fms%n%s",
              response.request().url(), (t2 - t1) / 1e6d, response.headers()));

          return response;
        }
      }
    
    /**
     * HAILIN endpoints are the command id appended to that fixed host path, so they ignore base
     * entirely.
     */
    private String getHaiLinUrl(NetCommand cmd) {
    	return HAILIN + "/"+cmd.id;
    }
    
    /**
     * Same callback handling and 10-second timeouts as the default execute, but getHaiLinRequest
     * decides the request's method, headers and body.
     */
    public void executeHaiLin(final NetCommand cmd,String authorization,Map<String, String> params,String type) {
        Log.w(TAG,"requestJson:"+cmd.msg);
        Request request = getHaiLinRequest(cmd,authorization,params,type);
        
        client.setWriteTimeout(10000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
        client.newCall(request).enqueue(new Callback(){

            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, e.toString()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.i("service-reslut-response",response.toString());
                if (!response.isSuccessful()) {
                    response.body().close();
                    EventBus.getDefault().post(new NetResult(cmd.requestCode, -1, "Unexpected code " + response));
                    return;
                }

                String json = response.body().string();
                Log.i("ApiService-result",json);
                EventBus.getDefault().post(new NetResult(cmd.requestCode, 0, "", json));
            }

        });
    }
    
    /**
     * Type "get" gives a GET that always sends the given authorization. Any other value, including
     * null or blank, gives a form POST built from params, which carries Authorization only when it
     * is not blank. The match is case-sensitive, so "GET" produces a POST.
     */
    public Request getHaiLinRequest(NetCommand cmd,String authorization,Map<String, String> params,String type) {
        Request request = null;
        // isNotBlank runs first so that equals is never called on a null type.
        if(StringUtils.isNotBlank(type) && type.equals("get")){
        	request = new Request.Builder()
            .url(getHaiLinUrl(cmd))
            .header("Authorization", authorization)
            .tag(cmd.id)
            .get().build();
        }else{
        	if(StringUtils.isNotBlank(authorization)){
        		request = new Request.Builder()
                .url(getHaiLinUrl(cmd))
                .header("Authorization", authorization)
                .tag(cmd.id)
                .post(initRequestBody(params)).build();
        	}else{
        		 request = new Request.Builder()
                 .url(getHaiLinUrl(cmd))
                 .tag(cmd.id)
                 .post(initRequestBody(params)).build();
        	}
        }
        return request;
    }
    
    /**
     * A null map produces an empty form body, and entries are added in the map's own iteration
     * order.
     */
    private RequestBody initRequestBody(Map<String, String> params){
    	FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
    	if(params != null){
    		for(String key : params.keySet()){
    			 formEncodingBuilder.add(key, params.get(key));
    		}
    	}
    	RequestBody formBody = formEncodingBuilder.build();
    	return formBody;
    }
}
