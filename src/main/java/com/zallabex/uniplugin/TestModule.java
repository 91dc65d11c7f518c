/*
 * Exposes native calls to a uni-app JS page: sample sync and async echoes, opening a native
 * activity for a result, starting the BDConvert conversion SDK and reporting its events, and
 * reading device identifiers for ad attribution. All identifier reads share one private
 * SharedPreferences file, "device_info", which holds android_id, oaid and bd_vid. Each getter
 * checks that cache first and queries the system or an SDK only when the cached string is empty.
 * The OAID lookup switches between the Honor AdvertisingIdClient and the reflective MSA helper at
 * most once, and every OAID reply goes through invokeOaidResult, so JS is called back on the main
 * thread.
 */
package com.zallabex.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.appwalle.ChannelReader;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.hihonor.ads.identifier.AdvertisingIdClient;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TestModule extends UniModule {

    /**
     * Request code that ties the startActivityForResult call in gotoNativePage to the result
     * filtered in onActivityResult.
     */
    public static int REQUEST_CODE = 1000;
    String TAG = "～～～～～～ TestModule";

    /**
     * JS通过异步方式调用原生JAVA
     */
    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        Log.d(TAG,"testAsyncFunc => " + options);

        // The reply goes through the callback rather than a return value, so with a null callback
        // the call only logs.
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code","call.async.success");
            callback.invoke(data);
        }
    }

    /**
     * JS通过同步方式调用原生JAVA
     */
    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc(JSONObject options) {
        // Runs off the UI thread because uiThread is false, and the returned object becomes the JS
        // return value of the synchronous call.
        Log.d(TAG,"testSyncFunc => " + options);

        JSONObject data = new JSONObject();
        data.put("code","call.sync.success");
        return data;
   }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
       // Only results for REQUEST_CODE that carry a "respond" extra are consumed here; any other
       // result, including a cancelled one with a null intent, goes to the superclass.
       if (requestCode == REQUEST_CODE && intent != null && intent.hasExtra("respond")) {
          Log.d(TAG,"原生页面返回 => " + intent.getStringExtra("respond"));
          return;
       }
       super.onActivityResult(requestCode, resultCode, intent);
   }

   /**
    * 跳转原生页面
    */
    @UniJSMethod(uiThread = true)
    public void gotoNativePage() {
        if (mUniSDKInstance != null) {
            Context cxt = mUniSDKInstance.getContext();
            // startActivityForResult needs an Activity, so a null or non-Activity context makes
            // the call a silent no-op.
            if (!(cxt instanceof Activity)) return;
            Intent intent = new Intent(cxt, NativePageActivity.class);
            ((Activity) cxt).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * 初始化BDASignal模块
     */
    @UniJSMethod(uiThread = true)
    public void initBDASignalModule(JSONObject options) {
        try {
            if (mUniSDKInstance != null) {
                Log.d(TAG, "开始初始化BDASignal了 => 000");
                Context cxt = mUniSDKInstance.getContext();
                Activity activity = null;
                if (cxt instanceof Activity) {
                    activity = (Activity) cxt;
                }
                // activity is non-null only when cxt is an Activity, so this one check covers both
                // a missing context and a non-Activity context; in either case nothing is
                // initialized.
                if (cxt == null || activity == null) { return; }
                Log.d(TAG, "开始初始化BDASignal了 => 111");

                BDConvertConfig config = new BDConvertConfig();

                // getBooleanValue yields false when the key is absent, so SDK logging stays off
                // unless JS asks for it.
                boolean enableLog = options.getBooleanValue("enableLog");
                Log.d(TAG, "enableLog => " + enableLog);
                config.setEnableLog(enableLog);
                config.setEnableOAID(true);

                String oaid = options.getString("oaid");
                Log.d(TAG,"oaid.1 => " + oaid);
                // A non-empty oaid from JS is handed to the SDK through a callback that always
                // returns that fixed value; otherwise no custom callback is set and only
                // setEnableOAID(true) applies.
                if (!TextUtils.isEmpty(oaid)) {
                    Log.d(TAG,"oaid.2 => " + oaid);
                    config.setCustomOaidCallback(() -> oaid);
                }

                // With a null callback nothing goes back to JS, so this call only starts a lookup
                // that stores a found OAID in the cache for later getAndroidOaid calls; init does
                // not wait for the Honor path, which runs on its own thread.
                getAndroidOaid(null);

                BDConvert.INSTANCE.init(cxt, config,activity);
            }
        } catch (Exception e) {
            Log.d(TAG, "获取Context失败：" + e.getMessage());
        }
    }

    /**
     * 上报事件
     */
    @UniJSMethod(uiThread = true)
    public void trackEssentialEventWithName(String name, JSONObject params) {
        try {
            // The fastjson object is serialized and reparsed into an org.json object because
            // onEventV3 takes that type; a null params throws here and is caught below, so the
            // event is dropped.
            String value = params.toJSONString();
            Log.d(TAG, "track.params => " + name + value);
            ConvertReportHelper.onEventV3(name, new org.json.JSONObject(value));
        } catch (Exception e) {
            Log.d(TAG, "上报自定义事件失败：" + e.getMessage());
        }
    }

    /**
     * 获取android_id
     */
    @UniJSMethod(uiThread = true)
    public void getIdfvAndroidId(UniJSCallback callback) {
        try {
            JSONObject result = new JSONObject();
            result.put("platform", "android");
            if (mUniSDKInstance != null) {
                Context context = mUniSDKInstance.getContext();
                // Works cache-first: ANDROID_ID is read from Settings.Secure only when the stored
                // value is empty. A null read is stored as empty, so an empty id is queried again
                // on every call.
                String android_id = getCachedAndroidId(context);
                if (TextUtils.isEmpty(android_id)) {
                    android_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    if (android_id == null) { android_id = ""; }
                    cacheAndroidId(context, android_id);
                }
                result.put("android_id", android_id);
                // clickid is always an empty string on this path.
                result.put("clickid", "");
                Log.d(TAG, "android_id => " + android_id);
            }
            Log.d(TAG, "result => " + result);
            // When mUniSDKInstance is null the reply is still sent and holds only platform.
            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            Log.d(TAG, "获取android_id失败：" + e.getMessage());
            if (callback != null) {
                // On failure the callback receives an empty string instead of an object, so JS
                // must handle both shapes.
                callback.invoke("");
            }
        }
    }

    /**
     * 获取OAID，异步获取，返回 {@code {platform, oaid}}
     * <ul>
     *   <li>先查本地缓存</li>
     *   <li>荣耀设备优先使用 Honor ads-identifier SDK，获取不到时回退到 MSA SDK</li>
     *   <li>其他设备优先使用 MSA SDK，获取不到时回退到 Honor SDK</li>
     *   <li>回调统一在主线程执行</li>
     * </ul>
     */
    @UniJSMethod(uiThread = true)
    public void getAndroidOaid(UniJSCallback callback) {
        try {
            if (mUniSDKInstance == null) {
                invokeOaidResult(callback, "");
                return;
            }
            Context context = mUniSDKInstance.getContext();

            // 1. 先查本地缓存
            String cachedOaid = getCachedOaid(context);
            Log.d(TAG, "oaid.cached => " + cachedOaid);
            // A cached OAID answers at once on the current thread. Only a cache miss reaches the
            // SDK lookups, which pass allowFallback = true so that one alternate SDK may be tried.
            if (!TextUtils.isEmpty(cachedOaid)) {
                invokeOaidResult(callback, cachedOaid);
                return;
            }

            // 2. 优先检测是否为 Honor 设备
            if (isHonorDevice()) {
                Log.d(TAG, "检测到荣耀设备，优先使用 Honor ads-identifier SDK");
                fetchOaidByHonorSdk(context, callback, true);
            } else {
                // 3. 非 Honor 设备，直接走 MSA SDK（com.bun.miitmdid.core.MdidSdkHelper）
                fetchOaidByMsaSdk(context, callback, true);
            }
        } catch (Exception e) {
            Log.d(TAG, "获取oaid失败：" + e.getMessage());
            invokeOaidResult(callback, "");
        }
    }

    /**
     * 判断当前是否为荣耀设备。
     */
    private boolean isHonorDevice() {
        // Matches either the manufacturer or the brand, ignoring case, so "HONOR" and "Honor" both
        // count.
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 使用 Honor 官方 OAID SDK 获取 OAID。
     *
     * @param context       Context
     * @param callback      uni-app 回调
     * @param allowFallback 若 Honor SDK 获取不到 OAID 或抛错，是否回退到 MSA SDK
     */
    private void fetchOaidByHonorSdk(final Context context, final UniJSCallback callback, final boolean allowFallback) {
        // 在子线程获取，最后通过主线程回调 JS
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo runs on this background thread, and each branch below
                    // ends in either a reply or a single MSA fallback call.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    if (info != null) {
                        String id = info.id;
                        boolean limit = info.isLimit;
                        Log.d(TAG, "honor.oaid => " + id + ", isLimit => " + limit);
                        // Only a non-empty, non-limited id is cached. With fallback off, a limited
                        // id is still returned to JS but not stored; for example, id "x" with
                        // isLimit true and allowFallback false replies "x" and leaves the cache
                        // empty.
                        if (!TextUtils.isEmpty(id) && !limit) {
                            cacheOaid(context, id);
                            invokeOaidResult(callback, id);
                            return;
                        }
                        // 获取不到或被限制，视情况回退到 MSA
                        if (allowFallback) {
                            Log.d(TAG, "Honor oaid 为空/被限制，回退到 MSA SDK");
                            // Passing false stops the MSA path from calling back into Honor, which
                            // limits the chain to two attempts.
                            fetchOaidByMsaSdk(context, callback, false);
                        } else {
                            invokeOaidResult(callback, id == null ? "" : id);
                        }
                    } else {
                        Log.d(TAG, "Honor AdvertisingIdClient.getAdvertisingIdInfo 返回 null，allowFallback => " + allowFallback);
                        if (allowFallback) {
                            fetchOaidByMsaSdk(context, callback, false);
                        } else {
                            invokeOaidResult(callback, "");
                        }
                    }
                } catch (Throwable e) {
                    // Throwable is caught so that a missing Honor library, which raises
                    // NoClassDefFoundError, lands here too and falls back like any other failure.
                    Log.d(TAG, "Honor ads-identifier SDK 获取失败：" + e.getMessage() + "，allowFallback => " + allowFallback);
                    if (allowFallback) {
                        fetchOaidByMsaSdk(context, callback, false);
                    } else {
                        invokeOaidResult(callback, "");
                    }
                }
            }
        }).start();
    }

    /**
     * 使用 MSA OAID SDK（com.bun.miitmdid.core.MdidSdkHelper）获取 OAID。
     * <p>这里全部使用反射调用，保证未集成 SDK 时也不会编译报错。
     *
     * @param allowFallback MSA 获取不到 OAID 时，是否再次尝试 Honor SDK
     */
    private void fetchOaidByMsaSdk(final Context context, final UniJSCallback callback, final boolean allowFallback) {
        // 先单独尝试 JLibrary.InitEntry
        try {
            // InitEntry is tried on its own and any failure is ignored, so its absence does not
            // stop the InitSdk call below.
            Class<?> jLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method initEntryMethod = jLibraryClass.getMethod("InitEntry", Context.class);
            initEntryMethod.invoke(null, context.getApplicationContext());
        } catch (Throwable t) {
            // 忽略错误继续
        }

        try {
            final Class<?> listenerIface =
                    Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");

            // The listener interface is known only at runtime, so a dynamic Proxy implements it
            // and routes every call on it to the handler below.
            Object listener = Proxy.newProxyInstance(
                    listenerIface.getClassLoader(),
                    new Class[]{listenerIface},
                    new InvocationHandler() {
                        // Makes the handler act on the first OnSupport call only; later calls
                        // return at once, so this path replies at most once per lookup.
                        private boolean dispatched = false;

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (dispatched) {
                                return null;
                            }
                            // Only OnSupport with at least two arguments is acted on, and its
                            // second argument is read reflectively through getOAID; any other
                            // method returns null.
                            if ("OnSupport".equals(method.getName()) && args != null && args.length >= 2) {
                                dispatched = true;
                                String oaid = "";
                                Object idSupplier = args[1]; // 第二个参数是 IdSupplier
                                if (idSupplier != null) {
                                    try {
                                        Method getOAID = idSupplier.getClass().getMethod("getOAID");
                                        Object value = getOAID.invoke(idSupplier);
                                        if (value != null) {
                                            oaid = value.toString();
                                        }
                                    } catch (Throwable e) {
                                        Log.d(TAG, "IdSupplier.getOAID 反射失败：" + e.getMessage());
                                    }
                                }
                                Log.d(TAG, "msa.oaid => " + oaid + "，allowFallback => " + allowFallback);
                                if (!TextUtils.isEmpty(oaid)) {
                                    cacheOaid(context, oaid);
                                    invokeOaidResult(callback, oaid);
                                } else if (allowFallback) {
                                    // MSA 获取不到，再尝试用 Honor SDK 兜底
                                    Log.d(TAG, "MSA oaid 为空，尝试使用 Honor ads-identifier SDK");
                                    fetchOaidByHonorSdk(context, callback, false);
                                } else {
                                    invokeOaidResult(callback, "");
                                }
                            }
                            return null;
                        }
                    });

            // 调用 MdidSdkHelper.InitSdk(context, true, listener)
            Class<?> helperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method initSdk = helperClass.getMethod("InitSdk", Context.class, boolean.class, listenerIface);

            // The return code is only logged and does not decide a fallback, which comes only from
            // the listener or the catch blocks.
            Object code = initSdk.invoke(null, context.getApplicationContext(), true, listener);
            Log.d(TAG, "MdidSdkHelper.InitSdk code => " + code);
        } catch (ClassNotFoundException e) {
            // A missing class, meaning the SDK is not bundled, and any other reflective failure
            // lead to the same result: Honor is tried once if allowed, otherwise an empty reply is
            // sent.
            Log.d(TAG, "OAID SDK 未引入或类未找到：" + e.getMessage() + "，allowFallback => " + allowFallback);
            if (allowFallback) {
                fetchOaidByHonorSdk(context, callback, false);
            } else {
                invokeOaidResult(callback, "");
            }
        } catch (Throwable e) {
            Log.d(TAG, "反射调用 OAID SDK 失败：" + e.getMessage() + "，allowFallback => " + allowFallback);
            if (allowFallback) {
                fetchOaidByHonorSdk(context, callback, false);
            } else {
                invokeOaidResult(callback, "");
            }
        }
    }

    /**
     * 将 oaid 结果通过主线程回调给 JS。
     */
    private void invokeOaidResult(final UniJSCallback callback, final String oaid) {
        if (callback == null) {
            return;
        }
        // The SDK lookups can finish on background threads, so the reply is called directly when
        // already on the main thread and is otherwise posted to a main-looper Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doInvokeOaidResult(callback, oaid);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doInvokeOaidResult(callback, oaid);
                }
            });
        }
    }

    private void doInvokeOaidResult(UniJSCallback callback, String oaid) {
        try {
            JSONObject result = new JSONObject();
            result.put("platform", "android");
            // The reply is always an object holding platform and oaid, and a null oaid becomes
            // empty.
            result.put("oaid", oaid == null ? "" : oaid);
            Log.d(TAG, "result => " + result);
            callback.invoke(result);
        } catch (Exception e) {
            Log.d(TAG, "invokeOaidResult 异常：" + e.getMessage());
            // If building or sending the object fails, JS receives an empty string instead.
            callback.invoke("");
        }
    }

    /**
     * 获取百度bd_vid
     */
    @UniJSMethod(uiThread = true)
    public void getPaidBaiduVid(UniJSCallback callback) {
        try {
            JSONObject result = new JSONObject();

            result.put("platform", "android");

            if (mUniSDKInstance != null) {
                Context context = mUniSDKInstance.getContext();

                // 先检查缓存
                String bdvid = getCachedBaiduVid(context);
                // bd_vid follows the same cache-first rule, but readBaiduVid never returns null or
                // empty: a failed read yields a fixed non-empty marker text, which is cached, so
                // later calls return that marker without reading the channel again.
                if (TextUtils.isEmpty(bdvid)) {
                    bdvid = readBaiduVid(context);
                    if (bdvid == null) { bdvid = ""; }
                    cacheBaiduVid(context, bdvid);
                }
                result.put("bdvid", bdvid);
                Log.d(TAG, "bd_vid => " + bdvid);

                // android_id is fetched exactly as in getIdfvAndroidId and shares its cache entry.
                String android_id = getCachedAndroidId(context);
                if (TextUtils.isEmpty(android_id)) {
                    android_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    if (android_id == null) { android_id = ""; }
                    cacheAndroidId(context, android_id);
                }
                result.put("android_id", android_id);
                result.put("clickid", "");
                Log.d(TAG, "android_id => " + android_id);
            }

            Log.d(TAG, "result => " + result);

            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            Log.d(TAG, "获取bd_vid失败：" + e.getMessage());
            if (callback != null) {
                callback.invoke("");
            }
        }
    }

    // 获取缓存的 android_id
    private String getCachedAndroidId(Context context) {
        // All identifier caches live in one private preferences file keyed by name; a missing key
        // reads as an empty string, which callers treat as a cache miss.
        android.content.SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        return prefs.getString("android_id", "");
    }

    // 缓存 android_id
    private void cacheAndroidId(Context context, String android_id) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString("android_id", android_id);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in the same process already sees the value.
        editor.apply();
    }

    // 获取缓存的 oaid
    private String getCachedOaid(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        return prefs.getString("oaid", "");
    }

    // 缓存 oaid
    private void cacheOaid(Context context, String oaid) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString("oaid", oaid);
        editor.apply();
    }

    // 读取百度bd_vid
    private String readBaiduVid(Context context) {
        String bd_vid = "";
        // The channel string is parsed as a JSON object and its bd_vid field is read; a null or
        // non-JSON channel, or a missing bd_vid key, throws into the catch and leaves bd_vid
        // empty.
        String channel = ChannelReader.get(context);
        try {
            Log.d(TAG, "readBaiduVid => " + channel);
            org.json.JSONObject json = new org.json.JSONObject(channel);
            bd_vid = json.getString("bd_vid");
            Log.d(TAG, "read.bdvid => " + bd_vid);
        } catch (Exception e) {
            Log.d(TAG, "readBaiduVid.error：" + e.getMessage());
        }
        // Replaces an empty result with a fixed marker text, so callers never receive an empty
        // bd_vid from this method.
        return TextUtils.isEmpty(bd_vid) ? "没有读取到bd_vid" : bd_vid;
    }

    // 获取缓存的百度 bd_vid
    private String getCachedBaiduVid(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        return prefs.getString("bd_vid", "");
    }

    // 缓存百度 bd_vid
    private void cacheBaiduVid(Context context, String bd_vid) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bd_vid", bd_vid);
        editor.apply();
    }
}
