/*
 * Wraps one shared AsyncHttpClient for REST calls that return JSON parsed into a caller-chosen
 * BaseEntity class. init builds the client and Gson once. Each get, post, put or delete then goes
 * through request: when offline it answers from a disk cache or fails, and otherwise it hands a
 * RESTRequester to the matching Impl method. The Impl methods send through the client with a
 * TextHttpResponseHandler from getAsyncHttpResponseHandler, which may swap in fake data, parses
 * the body, caches successes for CacheRestResponseHandler callers and routes error codes to
 * onFailed or onRelogin. The static client, gson and mKey are shared by every call, so init must
 * run before any request.
 */
package com.vellerel.landiclassplatform.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jakewharton.disklrucache.DiskLruCache;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.EnvConfig;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.LoginEntity;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.CacheUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.HttpsVerifyUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.NetworkUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * http工具类
 * 
 */
public class AsyncHttpClientUtil
{
    private static final String TAG = "AsyncHttpClientUtil";
    
    /**
     * Created only by init. Every send and per-context cancel method checks it for null and then
     * does nothing, so a request made before init gets no callbacks at all.
     */
    public static AsyncHttpClient client;
    
    /**
     * Last cache key computed, shared by all requests. cacheRequest takes no key argument and
     * writes under whatever this holds, so each assignment must come right before the read or
     * write that depends on it.
     */
    private static String mKey;
    
    /**
     * Header name written by setHeadSid; getKey puts the same text into the params as a literal
     * rather than through this constant.
     */
    private static final String KEY_SID = "sid";
    
    /**
     * Built in init and used by both the offline cache path and the network success path to parse
     * responses into the caller's class.
     */
    private static Gson gson;
    
    /**
     * Passed as loopj's loginMode; request sends the same way for this value and for
     * LOGIN_NOT_NEED.
     */
    public final static int LOGIN_NEED = 1;
    
    public final static int LOGIN_NOT_NEED = 0;
    
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that first loads this
     * class; the offline callbacks run there.
     */
    private static Handler mainThreadOSHandler = new Handler();
    
    /**
     * Adds a client-wide header, so it reaches every later request; it has no effect before init
     * or for an empty sid.
     */
    public static void setHeadSid(String sid)
    {
        LogUtil.d(TAG, "setHeadSid:" + sid);
        if (client != null && !TextUtils.isEmpty(sid))
        {
            client.addHeader(KEY_SID, sid);
        }
    }
    
    /**
     * 非测试环境(3)不使用伪数据
     */
    private static boolean DISABLE_FAKE_HTTP_RESPONSE_GLOBALLY = EnvConfig.currentEnv() != 3 ? true: false;
    
    /**
     * 初始化httpClient
     * 
     * @param context
     */
    public static void init(Context context)
    {
        // The guard makes repeated init calls harmless: headers, cookie store and timeout are set
        // only when the client is first built.
        if (client == null)
        {
            LogUtil.i(TAG, "init\tAsyncHttpClientUtil client is null");
            client = new AsyncHttpClient()
            {
                // HttpClient keeps each request's connection in the context: one shared by concurrent requests
                // hands a request another's connection, already released ("Adapter is detached."), and it fails.
                // Each request gets a context of its own over the shared one, which keeps the cookie store.
                @Override
                protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
                        String contentType, ResponseHandlerInterface responseHandler, Context context)
                {
                    return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
                }
            };
            // These headers are read once here, so a later change to the device id or source is
            // not seen by this client.
            client.addHeader("Accept", "application/json,text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            client.addHeader("Device-ID", DeviceUtil.getDeviceId());
            client.addHeader("source", MyApplication.getInstance().getSource());
            // Cookies such as PHPSESSID persist in this store; getPhpSessionId reads cookies back
            // from CookieStore.getCookieStore as well.
            client.setCookieStore(CookieStore.getCookieStore(context));
            // 15 * 1000 = 15000 ms, applied to every request of this client.
            client.setTimeout(15 * 1000);
            HttpsVerifyUtil.addQNCertificate(client);
        }
        // Checked separately from the client, so a later init still creates gson if it is missing.
        if (gson == null)
        {
            gson = new Gson();
        }
    }
    
    /**
     * The login entity only gates the call: the user agent is set only when it carries a user with
     * a non-empty id, and none of its fields go into the string.
     */
    public static void saveUserAgent(LoginEntity mLoginEntity, Context context)
    {
        if (mLoginEntity == null)
        {
            return;
        }
        UserBean mUserBean = mLoginEntity.data;
        if (mUserBean == null)
        {
            return;
        }
        if (TextUtils.isEmpty(mUserBean.id))
        {
            return;
        }
        if (client != null)
        {
            client.setUserAgent(getUserAgent(context));
        }
        
    }
    
    /**
     * File.separator is "/" on Android, so name A, version 2.1, code 28 and model M give "A/2.1/
     * Android/28(M)", with a space after the second slash.
     */
    private static String getUserAgent(Context context)
    {
        return AppInfosUtil.getAppName() + File.separator + AppInfosUtil.getAPPVersion() + File.separator + " Android/" + DeviceUtil.getDeviceVersionCode()
                + "(" + DeviceUtil.getDeviceMode() + ")";
    }
    
    /**
     * 具体发起http请求(post/get/put/delete)的执行接口
     *
     */
    private interface RESTRequester
    {
        <T extends BaseEntity> void request(Context context, String url, RequestParams params, Class<T> c, RestResponseHandler handler);
        
        /**
         * Read only by request, for its log line.
         */
        String methodName();
    }
    
    /**
     * http request 授权过期处理接口
     *
     */
    private interface AuthFailHandler
    {
        /**
         * Called by the wrapper from getAuthTimeFailHandler when a failure carries error code 401.
         */
        void onAuthFail();
    }
    
    /**
     * 手动主动产生onFailed回调<br>
     * 用于外层根据异常条件判定出现错误
     * 
     * @param handler
     * @param baseEntity
     */
    private static void manualOnFailed(RestResponseHandler handler, BaseEntity baseEntity)
    {
        // Runs the full start, failed, finish sequence so that callers pairing onStart with
        // onFinish (for example a progress view) stay balanced even though no request was sent.
        if (handler == null)
        {
            LogUtil.e(TAG, "empty handler");
            return;
        }
        handler.onStart();
        handler.onFailed(baseEntity);
        handler.onFinish();
    }
    
    /**
     * 请求入口：无网络时，CacheRestResponseHandler回调缓存数据，否则延时回调失败；有网络时发起请求
     * 
     * @param loginMode ：1-需要登录，0-不需要登录
     * @param context ：上下文
     * @param url ：请求地址
     * @param params ：参数
     * @param c ：json反序列化
     * @param handler ：http回调
     * @param requester ：http请求
     */
    public static <T extends BaseEntity> void request(int loginMode, final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler, final RESTRequester requester)
    {
        // Flow: log, check network, then either answer offline or send through the requester with
        // non-null params.
        LogUtil.d(TAG, "request -> " + requester.methodName() + ":url:" + url + " , params:" + getParamsString(params));
        // Uses the application context for the check, whatever context the caller passed.
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance().getApplicationContext()))
        {
            LogUtil.e(TAG, "failed, no network");
            // With no handler, the offline case returns without any callback.
            if (handler != null)
            {
                // Same key recipe as the success path, so a response cached online is found here
                // for the same url, params and sid.
                mKey = getKey(url, getParamSign(params));
                final String cacheData = getCacheResponse(mKey);
                // handler 为CacheRestResponseHandler类型或它的子类
                if (!TextUtils.isEmpty(cacheData) && handler instanceof CacheRestResponseHandler)
                {
                    // Posted rather than run inline, so the callbacks come later on the handler's
                    // looper instead of inside this call.
                    mainThreadOSHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            handler.onStart();
                            try
                            {
                                // The cached text was stored after "&amp;" had been replaced.
                                // Unlike the network path, this entity is not passed through
                                // GsonUtil.setDefaultValue.
                                final BaseEntity baseEntity = gson.fromJson(cacheData, c);
                                ((CacheRestResponseHandler) handler).onCacheResponse(baseEntity);
                                // Order differs from the network path: the entity callback runs
                                // first and the string callback second.
                                handler.onSuccess(cacheData);
                            } catch (Exception e)
                            {
                                LogUtil.e(TAG, "json解析出错：" + LogUtil.getStackTraceString(e));
                                // Any exception from parsing or from the handler's own cache
                                // callbacks lands here and becomes a failure with code -1233.
                                handler.onFailed(new BaseEntity(-1233, MyApplication.getInstance().getString(R.string.error_json_analysis)));
                            }
                            handler.onFinish();
                        }
                    });
                }
                else
                {
                    // Fires a failure with code -1234 and the no-network text one second (1000 ms)
                    // later, through manualOnFailed so start and finish are also delivered.
                    mainThreadOSHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            manualOnFailed(handler, new BaseEntity(-1234, MyApplication.getInstance().getString(R.string.tip_no_network)));
                        }
                    }, 1000);
                }
            }
            return;
        }
        // 不需要登录时直接请求
        if (loginMode == LOGIN_NOT_NEED)
        {
            LogUtil.d(TAG, "login not need");
            requester.request(context, url, getParamSign(params), c, handler);
            return;
        }
        requester.request(context, url, getParamSign(params), c, handler);
    }
    
    /**
     * Returns params, or a new empty RequestParams when it is null, so the requester and getKey
     * get an object when called from request.
     */
    private static RequestParams getParamSign(RequestParams params)
    {
        if (params == null)
        {
            params = new RequestParams();
        }
        return params;
    }
    
    /**
     * 不需要登录的post请求
     * 
     * @param context:上下文
     * @param url:请求地址
     * @param params:参数
     * @param c:json反序列化容器
     * @param handler:http回调
     */
    public static <T extends BaseEntity> void postBeforeLogin(final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        // The public wrappers differ only in the mode and the verb; all of them end in request.
        post(AsyncHttpClientUtil.LOGIN_NOT_NEED, context, url, params, c, handler);
    }
    
    /**
     * 需要登录的post请求
     * 
     * @param context:上下文
     * @param url:请求地址
     * @param params:参数
     * @param c:json反序列化容器
     * @param handler:http回调
     */
    public static <T extends BaseEntity> void post(final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        post(AsyncHttpClientUtil.LOGIN_NEED, context, url, params, c, handler);
    }
    
    /**
     * 不需要登录的get请求
     * 
     * @param context:上下文
     * @param url:请求地址
     * @param params:参数
     * @param c:json反序列化容器
     * @param handler:http回调
     */
    public static <T extends BaseEntity> void getBeforeLogin(final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        get(AsyncHttpClientUtil.LOGIN_NOT_NEED, context, url, params, c, handler);
    }
    
    /**
     * 需要登录的get请求
     * 
     * @param context:上下文
     * @param url:请求地址
     * @param params:参数
     * @param c:json反序列化容器
     * @param handler:http回调
     */
    public static <T extends BaseEntity> void get(final Context context, final String url, final RequestParams params, final Class<T> c, final RestResponseHandler handler)
    {
        get(AsyncHttpClientUtil.LOGIN_NEED, context, url, params, c, handler);
    }
    
    /**
     * 不需要登录的put请求
     * 
     * @param context:上下文
     * @param url:请求地址
     * @param params:参数
     * @param c:json反序列化容器
     * @param handler:http回调
     */
    public static <T extends BaseEntity> void putBeforeLogin(final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        put(AsyncHttpClientUtil.LOGIN_NOT_NEED, context, url, params, c, handler);
    }
    
    /**
     * 需要登录的put请求
     * 
     * @param context:上下文
     * @param url:请求地址
     * @param params:参数
     * @param c:json反序列化容器
     * @param handler:http回调
     */
    public static <T extends BaseEntity> void put(final Context context, final String url, final RequestParams params, final Class<T> c, final RestResponseHandler handler)
    {
        put(AsyncHttpClientUtil.LOGIN_NEED, context, url, params, c, handler);
    }
    
    /**
     * 不需要登录的delete请求
     * 
     * @param context:上下文
     * @param url:请求地址
     * @param params:参数
     * @param c:json反序列化容器
     * @param handler:http回调
     */
    public static <T extends BaseEntity> void deleteBeforeLogin(final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        delete(AsyncHttpClientUtil.LOGIN_NOT_NEED, context, url, params, c, handler);
    }
    
    /**
     * 需要登录的delete请求
     * 
     * @param context:上下文
     * @param url:请求地址
     * @param params:参数
     * @param c:json反序列化容器
     * @param handler:http回调
     */
    public static <T extends BaseEntity> void delete(final Context context, final String url, final RequestParams params, final Class<T> c, final RestResponseHandler handler)
    {
        delete(AsyncHttpClientUtil.LOGIN_NEED, context, url, params, c, handler);
    }
    
    
    /**
     * post请求
     * 
     * @param loginMode 1-需要登录，0-不需要登录
     * @param context
     * @param url
     * @param params
     * @param c
     * @param handler
     */
    public static <T extends BaseEntity> void post(int loginMode, final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        // The requester's own type parameter shadows the outer T and is passed straight to
        // postImpl; methodName feeds only the log line.
        request(loginMode, context, url, params, c, handler, new RESTRequester()
        {
            @Override
            public <T extends BaseEntity> void request(Context context, String url, RequestParams params, Class<T> c, RestResponseHandler handler)
            {
                postImpl(context, url, params, c, handler);
            }
            
            @Override
            public String methodName()
            {
                return "post";
            }
        });
    }
    
    public static <T extends BaseEntity> void get(int loginMode, final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        request(loginMode, context, url, params, c, handler, new RESTRequester()
        {
            @Override
            public <T extends BaseEntity> void request(Context context, String url, RequestParams params, Class<T> c, RestResponseHandler handler)
            {
                getImpl(context, url, params, c, handler);
            }
            
            @Override
            public String methodName()
            {
                return "get";
            }
        });
    }
    
    public static <T extends BaseEntity> void put(int loginMode, final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        request(loginMode, context, url, params, c, handler, new RESTRequester()
        {
            @Override
            public <T extends BaseEntity> void request(Context context, String url, RequestParams params, Class<T> c, RestResponseHandler handler)
            {
                putImpl(context, url, params, c, handler);
            }
            
            @Override
            public String methodName()
            {
                return "put";
            }
        });
    }
    
    public static <T extends BaseEntity> void delete(int loginMode, final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        // deleteImpl logs the url again when the request is sent.
        LogUtil.d(TAG, "delete request url:" + url);
        request(loginMode, context, url, params, c, handler, new RESTRequester()
        {
            @Override
            public <T extends BaseEntity> void request(Context context, String url, RequestParams params, Class<T> c, RestResponseHandler handler)
            {
                deleteImpl(context, url, params, c, handler);
            }
            
            @Override
            public String methodName()
            {
                return "delete";
            }
        });
    }
    
    public static <T extends BaseEntity> void postImpl(final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        LogUtil.d(TAG, "post request url:" + url + " , params:" + getParamsString(params));
        if (client != null)
        {
            // The context given to loopj groups this request, which is what lets
            // cancelRequests(context) stop it later.
            client.post(context, url, params, AsyncHttpClientUtil.<T> getAsyncHttpResponseHandler(context, url, params, c, handler)); // 发送请求
        }
    }
    
    private static <T extends BaseEntity> void getImpl(final Context context, final String url, final RequestParams params, final Class<T> c, final RestResponseHandler handler)
    {
        LogUtil.d(TAG, "get request url:" + url + " , params:" + getParamsString(params));
        if (client != null)
        {
            client.get(context, url, params, AsyncHttpClientUtil.<T> getAsyncHttpResponseHandler(context, url, params, c, handler)); // 发送请求
        }
    }
    
    public static <T extends BaseEntity> void putImpl(final Context context, final String url, final RequestParams params, final Class<T> c, final RestResponseHandler handler)
    {
        LogUtil.d(TAG, "put request url:" + url + " , params:" + getParamsString(params));
        if (client != null)
        {
            client.put(context, url, params, AsyncHttpClientUtil.<T> getAsyncHttpResponseHandler(context, url, params, c, handler)); // 发送请求
        }
    }
    
    public static <T extends BaseEntity> void deleteImpl(final Context context, final String url, final RequestParams params, final Class<T> c,
            final RestResponseHandler handler)
    {
        LogUtil.d(TAG, "delete request url:" + url);
        if (client != null)
        {
            // The headers argument is null, so only the client-wide headers set in init and
            // setHeadSid go out with the delete.
            client.delete(context, url, null, params, AsyncHttpClientUtil.<T> getAsyncHttpResponseHandler(context, url, params, c, handler)); // 发送请求
        }
    }
    
    /**
     * 取消该context发起的所有请求，默认强制中断(mayInterruptIfRunning 为 true)
     * 
     * @param context
     */
    public static void cancelRequests(final Context context)
    {
        // Passes true, so requests already running may be interrupted, not only those still
        // queued.
        cancelRequests(context, true);
    }
    
    public static void cancelRequests(final Context context, boolean cancelRequests)
    {
        if (client != null)
        {
            // Cancels only requests sent with this same Context object; others keep running.
            client.cancelRequests(context, cancelRequests);
        }
    }
    
    /**
     * cancelAllRequests 取消所有请求
     * 
     * @param cancelRequests
     */
    public static void cancelAllRequests(boolean cancelRequests)
    {
        // Cancels across all contexts, unlike cancelRequests.
        client.cancelAllRequests(cancelRequests);
    }
    
    /**
     * 获取全失败统一处理的handler
     * 
     * @param handler 实际请求中的回调
     * @param authFailHandler 用户登录失效后的处理 ,当其中任一handler不需要时传null进去
     * @param <T>
     * @return 处理后的handler
     */
    private static <T extends BaseEntity> RestResponseHandler getAuthTimeFailHandler(final RestResponseHandler handler, final AuthFailHandler authFailHandler)
    {
        // Returns a wrapper that forwards each callback to handler when it is non-null, except
        // onFailed with code 401, which goes to authFailHandler. Fake data set on the wrapper is
        // stored on both, and reads prefer the wrapped handler's value.
        return new RestResponseHandler()
        {
            @Override
            public void setFakeData(String fakeData)
            {
                super.setFakeData(fakeData);
                if (handler != null)
                {
                    handler.setFakeData(fakeData);
                }
            }
            
            @Override
            public void onSuccess(String result)
            {
                super.onSuccess(result);
                if (handler != null)
                {
                    handler.onSuccess(result);
                }
            }
            
            @Override
            public void onStart()
            {
                super.onStart();
                if (handler != null)
                {
                    handler.onStart();
                }
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                if (handler != null)
                {
                    handler.onFinish();
                }
            }
            
            @Override
            public void onFailed(BaseEntity errorEntity)
            {
                // 401 表示授权过期
                if (errorEntity != null && authFailHandler != null && errorEntity.getErrorCode() == 401)
                {
                    authFailHandler.onAuthFail();
                }
                // A 401 never reaches the wrapped handler; when authFailHandler is null as well,
                // that failure produces no callback. The wrapper never calls super.onFailed, so
                // the base toast or log happens only if the wrapped handler triggers it.
                if (errorEntity.getErrorCode() != 401)
                {
                    if (handler != null)
                    {
                        handler.onFailed(errorEntity);
                    }
                }
            }
            
            @Override
            public void onCancel()
            {
                super.onCancel();
                if (handler != null)
                {
                    handler.onCancel();
                }
            }
            
            @Override
            public String getFakeData()
            {
                if (handler != null)
                {
                    return handler.getFakeData();
                }
                else
                {
                    return super.getFakeData();
                }
            }
            
            // Only forwards; the base class's onSuccess(T) is abstract.
            @Override
            public void onSuccess(BaseEntity entity)
            {
                if (handler != null)
                {
                    handler.onSuccess(entity);
                }
            }
        };
    }
    
    /**
     * Bridges loopj's text callbacks to a RestResponseHandler. url, params and c are captured so
     * that the success path can parse the body and build the cache key after the response arrives.
     */
    private static <T extends BaseEntity> TextHttpResponseHandler getAsyncHttpResponseHandler(final Context context, final String url, final RequestParams params,
            final Class<T> c, final RestResponseHandler handler)
    {
        return new TextHttpResponseHandler()
        {
            @Override
            public void onCancel()
            {
                // A null handler is allowed throughout: every callback here checks it and returns.
                if (handler == null)
                {
                    return;
                }
                else
                {
                    handler.onCancel();
                }
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String result)
            {
                LogUtil.d(TAG, "AsyncHttp onSuccess url:" + url);
                // Without a handler nothing is parsed or cached, even when the request succeeded.
                if (handler == null)
                {
                    LogUtil.e(TAG, "has received response but handler == null");
                    return;
                }
                // 允许伪数据且handler设置了伪数据时，使用伪数据代替响应
                String response = result;
                // Fake data replaces the real body only when fake data is allowed
                // (EnvConfig.currentEnv() == 3) and the handler's fakeData is neither null nor
                // empty.
                if (DISABLE_FAKE_HTTP_RESPONSE_GLOBALLY || handler.getFakeData() == null || handler.getFakeData().equals(""))
                {
                    response = result;
                }
                else
                {
                    // With fake data, the real body is ignored completely, including for parsing,
                    // caching and error codes.
                    response = handler.getFakeData();
                }
                
                // The string callback fires before parsing, so it runs even when parsing fails
                // later or the body code is an error. It receives the text before "&amp;" is
                // replaced.
                handler.onSuccess(response);
                LogUtil.d(TAG, "received response success:" + response);
                
                // With no class, only the string callback has run; no entity callback, caching or
                // relogin follows.
                if (c == null)
                {
                    LogUtil.e(TAG, "类型为null");
                    return;
                }
                BaseEntity baseEntity = null;
                try
                {
                    // An empty body fails with the HTTP status code (for example 200), not a body
                    // error code.
                    if (TextUtils.isEmpty(response))
                    {
                        LogUtil.e(TAG, "json为空："+response);
                        handler.onFailed(new BaseEntity(statusCode, MyApplication.getInstance().getString(R.string.response_data_is_null)));
                        return;
                    }
                    baseEntity = gson.fromJson(response, c);
                } catch (Exception e)
                {
                    LogUtil.e(TAG, "json解析出错：" + response);
                    LogUtil.e(TAG, "json解析出错：" + e.getMessage());
                    // A parse failure also reports the HTTP status code, with the JSON-analysis
                    // message.
                    handler.onFailed(new BaseEntity(statusCode, MyApplication.getInstance().getString(R.string.error_json_analysis)));
                    return;
                }
                // This is the code inside the JSON body, separate from the HTTP status; an HTTP
                // 200 whose body code is 401 goes to onRelogin, not onFailed.
                int errorCode = baseEntity.getErrorCode();
                // Body codes 100, 0, 99, 1, 200 and 404 count as success; any other value, such as
                // 500, takes the failure branch.
                if (isDataGetSuccess(errorCode))
                {
                    // Assigned just before cacheRequest reads it. getKey puts the current user id
                    // as sid into the params object sent with the request when that object has no
                    // sid.
                    mKey = getKey(url, params);
                    if (response.contains("&amp;"))
                    {
                        LogUtil.e(TAG, "received response from " + url + " contains '&amp;',response:" + response);
                    }
                    // The entity was already parsed from the text before this replacement, so only
                    // the cached copy has "&amp;" turned into "&"; the pattern has no regex
                    // metacharacters, so it matches literally.
                    response = response.replaceAll("&amp;", "&");
                    if (handler instanceof CacheRestResponseHandler)
                    {
                        // Only cache handlers store responses, which is what lets the offline path
                        // in request serve them later.
                        cacheRequest(response);
                    }
                    long time = new Date().getTime();
                    // The entity returned by GsonUtil.setDefaultValue replaces the parsed one
                    // before it reaches the handler; the timing log around it measures only this
                    // step.
                    baseEntity = GsonUtil.setDefaultValue(baseEntity);
                    LogUtil.d(TAG, "setDefaultValue cost time:" + (new Date().getTime() - time));
                    handler.onSuccess(baseEntity);
                }
                else
                {
                    // 401 表示未登录或登录过期
                    if (errorCode == 401)
                    {
                        LogUtil.e(TAG, "find not login error code");
                        // The request's context is passed on; the default onRelogin does nothing
                        // unless the user is currently logged in.
                        handler.onRelogin(context);
                    }
                    else
                    {
                        handler.onFailed(baseEntity);
                    }
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String result, Throwable t)
            {
                // Called for transport errors and for non-2xx HTTP responses; result is whatever
                // body text came back.
                LogUtil.d(TAG, "AsyncHttp onFailure url:" + url);
                if (handler == null)
                {
                    LogUtil.e(TAG, "has received response failed but handler == null");
                    return;
                }
                /** 允许伪数据且handler设置了伪数据时，转到onSuccess使用伪数据 */
                if (DISABLE_FAKE_HTTP_RESPONSE_GLOBALLY || handler.getFakeData() == null || handler.getFakeData().equals(""))
                {
                    LogUtil.e(TAG, "get response errorCode:" + statusCode + ",responseMsg:" + result);
                    // loopj passes null headers when no response arrived, so the status becomes
                    // -1234 here. That failure is reported twice: once with 2 here and once with 1
                    // at the end, both with -1234.
                    if (headers == null)
                    { // 没有响应头，视为网络断开
                        LogUtil.e(TAG, "no headers, so network is down");
                        statusCode = -1234;
                        LogUtil.getDataUtil().dataHttpError(MyApplication.getInstance().getSource(),
                                2, -1234);
                    }
                }
                else
                {
                    onSuccess(statusCode, headers, result);
                    return;
                }
                // An HTTP 401 becomes an ordinary onFailed with the login-failed text; only a 401
                // code inside a successful body triggers onRelogin.
                if (statusCode == 401)
                {
                    handler.onFailed(new BaseEntity(statusCode, MyApplication.getInstance().getString(R.string.login_failed)));
                }
                else if (statusCode == 405)
                {
                    // 请求方法不被支持
                    handler.onFailed(new BaseEntity(statusCode, MyApplication.getInstance().getString(R.string.request_method_error)));
                }
                else
                {
                    // Every other status, including -1234, gets the no-network message, and the
                    // stack trace is logged.
                    LogUtil.e(TAG, LogUtil.getStackTraceString(t));
                    handler.onFailed(new BaseEntity(statusCode, MyApplication.getInstance().getString(R.string.tip_no_network)));
                }
                // 上报HTTP错误
                LogUtil.getDataUtil().dataHttpError(MyApplication.getInstance().getSource(), 1, statusCode);
            }
            
            @Override
            public void onStart()
            {
                if (handler != null)
                {
                    handler.onStart();
                }
            }
            
            @Override
            public void onFinish()
            {
                if (handler != null)
                {
                    handler.onFinish();
                }
            }
        };
    }
    
    /**
     * @return
     * @Description: 获取与接口地址域名匹配的PHPSESSID，没有则返回空串
     */
    public static String getPhpSessionId()
    {
        // Scans the cookie store for the first cookie named PHPSESSID whose domain text appears
        // anywhere in the base API URL and whose value is non-empty. A domain ".b.c" matches a URL
        // containing "a.b.c" because it is a substring check. It returns "" when none matches,
        // never null.
        LogUtil.i(TAG, "mqtt getPhpSessionId");
        String phpSessionId = "";
        List<Cookie> cookies = CookieStore.getCookieStore(MyApplication.getInstance()).getCookies();
        String url = ApisInterface.ApiBaseUrlConfig.getURL();
        LogUtil.i(TAG, "mqtt:" + url);
        if (cookies != null && cookies.size() > 0)
        {
            for (int i = 0; i < cookies.size(); i++)
            {
                Cookie cookie = cookies.get(i);
                LogUtil.i(TAG, "mqtt:getPhpSessionId\tcookie.getName():" + cookie.getName());
                LogUtil.i(TAG, "mqtt:getPhpSessionId\tcookie.getDomain():" + cookie.getDomain());
                if ("PHPSESSID".equals(cookie.getName()))
                {
                    // A matching cookie with an empty value is skipped and the scan continues.
                    if (url.contains(cookie.getDomain()))
                    {
                        phpSessionId = cookie.getValue();
                        LogUtil.i(TAG, "getPhpSessionId\tcookie.getDomain():" + cookie.getDomain());
                        LogUtil.i(TAG, "getPhpSessionId\turl:" + url);
                        if (!TextUtils.isEmpty(phpSessionId))
                        {
                            return phpSessionId;
                        }
                    }
                }
            }
        }
        LogUtil.i(TAG, "mqttgetPhpSessionId\treturn null");
        return "";
    }
    
    /**
     * 
     * @param response
     * @Description: 缓存请求结果
     */
    private static void cacheRequest(String response)
    {
    	// Writes the response under the shared mKey, so the key must be assigned right before this
    	// call.
    	LogUtil.d(TAG, "cacheRequest   response="+response);
        // With no cache available, the response is simply not stored.
        DiskLruCache cache = CacheUtil.getRequestCache();
        if (cache == null)
            return;
        OutputStream os = null;
        DiskLruCache.Editor editor = null;
        try
        {
            editor = cache.edit(mKey);
            // Null while an earlier edit of this key is still open; this response is not cached.
            if (editor == null)
                return;
            // Each entry holds a single value at index 0, which getCacheResponse reads back.
            os = editor.newOutputStream(0);
            // getBytes uses the default charset, which is UTF-8 on Android.
            os.write(response.getBytes());
            // The stream is closed and cleared, and the editor moved to a local and cleared,
            // before commit. That way finally neither closes the stream twice nor aborts an edit
            // that reached commit, even if commit throws.
            os.close();
            os = null;
            DiskLruCache.Editor written = editor;
            editor = null;
            written.commit();
        } catch (IOException e)
        {
            LogUtil.e(TAG, "cacheRequest:" + LogUtil.getStackTraceString(e));
            e.printStackTrace();
        } finally
        {
            // Reached with non-null values only when writing failed. Aborting releases the entry
            // so that later edits of the same key can open it again.
            if (os != null)
            {
                try
                {
                    os.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (editor != null)
            {
                try
                {
                    editor.abort();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 
     * @param key 根据key获取value
     * @return
     */
    private static String getCacheResponse(String key)
    {
        // Returns null when there is no cache, the key is empty or no entry exists.
        DiskLruCache cache = CacheUtil.getRequestCache();
        if (cache == null || TextUtils.isEmpty(key))
            return null;
        DiskLruCache.Snapshot snapShot = null;
        try
        {
            // An IOException here leaves snapShot null, so the method returns null.
            snapShot = cache.get(key);
        } catch (IOException e)
        {
            e.printStackTrace();
            LogUtil.e(TAG, "getCacheResponse cache.get(key)：" + LogUtil.getStackTraceString(e));
        }
        if (snapShot == null)
            return null;
        StringBuilder stringBuilder = new StringBuilder();
        try
        {
            // If reading value 0 fails, the empty builder yields "". request treats that like a
            // missing entry and fails instead.
            stringBuilder.append(snapShot.getString(0));
        } catch (IOException e)
        {
            LogUtil.e(TAG, "getCacheResponse stringBuilder.append(snapshot.getString(0)):" + LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
    
    /**
     * Used only for log lines; a null params logs as "".
     */
    private static String getParamsString(RequestParams params)
    {
        if (params == null)
        {
            return "";
        }
        return params.toString();
    }
    
    /**
     * 
     * @param url
     * @param params
     * @return
     * @Description: 获取缓存文件中的key，由 url + "{" + params(含sid) + "}" 经 CacheUtil.getKey 生成
     */
    public static String getKey(String url, RequestParams params)
    {
        // The cache key depends on the current user id. An existing "sid" in params is kept, and
        // otherwise the id is added to the caller's params object itself.
        String sid = UserProfileManger.getInstance().getId();
        if (params != null && !params.has("sid"))
        {
            params.put("sid", sid);
        }
        else if (params == null)
        {
            params = new RequestParams();
            params.put("sid", sid);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        stringBuilder.append("{");
        stringBuilder.append(params.toString());
        // Appending the comma and then deleting the last character cancel out. For url /list and
        // params text page=2&sid=7 the text is "/list{page=2&sid=7}", and CacheUtil.getKey derives
        // the final key from it.
        stringBuilder.append(",");
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append("}");
        return CacheUtil.getKey(stringBuilder.toString());
    }
    
    /**
     * Only these six body codes count as success; all others go to onRelogin (401) or onFailed.
     */
    private static boolean isDataGetSuccess(int errorCode)
    {
        if (errorCode == 100 || errorCode == 0 || errorCode == 99
                || errorCode == 1 || errorCode == 200 || errorCode == 404)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Base callback for requests; only onSuccess(T) must be written. The network path calls
     * onStart, then onSuccess(String) with the raw text, then onSuccess(T) or onFailed or
     * onRelogin, and finally onFinish.
     */
    public static abstract class RestResponseHandler<T extends BaseEntity>
    {
        
        /**
         * Null by default, meaning real responses are used; fake data takes effect only when it is
         * non-empty and fake responses are allowed by the environment.
         */
        private String fakeData = null;
        
        public RestResponseHandler()
        {
            
        }
        
        public RestResponseHandler(String fakeData)
        {
            super();
            this.fakeData = fakeData;
        }
        
        public void setFakeData(String fakeData)
        {
            this.fakeData = fakeData;
        }
        
        public String getFakeData()
        {
            return fakeData;
        }
        
        public void onStart()
        {
        }
        
        public void onSuccess(String response)
        {
        }
        
        /**
         * Receives the parsed entity after GsonUtil.setDefaultValue on the network path; offline
         * it receives the cached entity through onCacheResponse.
         */
        public abstract void onSuccess(T entity);
        
        /**
         * A subclass that overrides this without calling super loses the read-timeout toast.
         */
        public void onFailed(BaseEntity baseEntity)
        {
            if(baseEntity==null||baseEntity.getErrorMsg()==null){
                LogUtil.e(TAG, "on failure entity is null");
                return;
            }
            // A message containing the read-timeout string shows the network-error toast; any
            // other message is only logged.
            if (baseEntity.getErrorMsg().contains(MyApplication.getInstance().getString(R.string.string_read_time_out)))
            {
                ToastUtil.showShort(MyApplication.getInstance().getString(R.string.string_net_error));
            } else
            {
                LogUtil.e(TAG, "className:RestResponseHandler methodName:onFailed\t" + baseEntity.getErrorMsg());
            }
        }

        /**
         * Acts only with a non-null context and while logged in: it asks LoginManager to re-login
         * and shows a long login-expired toast.
         */
        public void onRelogin(Context context)
        {
            if (context == null)
                return;
            // 只有当前处于登录状态时才处理重新登录
            if (!LoginManager.instance().isLogined())
                return;
            LoginManager.instance().setReLogin(context);
            Toast.makeText(context, context.getString(R.string.login_expired), Toast.LENGTH_LONG).show();
        }
        
        public void onFinish()
        {
        }
        
        public void onCancel()
        {
        }
    }
    
    /**
     * Marks a handler whose successful network responses are written to the disk cache. When the
     * device is offline and a cache entry exists, request answers it from that entry instead of
     * failing.
     */
    public static abstract class CacheRestResponseHandler<T extends BaseEntity> extends RestResponseHandler<T>
    {
        
        public CacheRestResponseHandler()
        {
        }
        
        public CacheRestResponseHandler(String fakeData)
        {
            super(fakeData);
        }
        
        /**
         * Adds nothing beyond the base onStart.
         */
        @Override
        public void onStart()
        {
            super.onStart();
        }
        
        /**
         * By default a cached entity is delivered exactly like a fresh one; override to tell
         * cached data apart.
         */
        public void onCacheResponse(T cacheEntity)
        {
            onSuccess(cacheEntity);
        }
    }
}
