/*
 * Does the uni-app host's part under Robolectric: it creates the page Activity, joins a TestModule
 * to it, calls one @UniJSMethod method by name with JSON arguments and prints what comes back.
 * Not part of the test run; README.md gives the command. TestModuleTest joins the module the same
 * way.
 */
package com.zallabex.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        device(page, System.getProperty("manufacturer"), System.getProperty("honorOaid"),
                Boolean.getBoolean("honorLimit"), System.getProperty("msaOaid"),
                System.getProperty("androidId"), System.getProperty("channel"));
        TestModule module = join(page);
        String name = System.getProperty("call", "testSyncFunc");
        List<Object> replies = new ArrayList<>();
        Object returned = call(module, name, System.getProperty("args", "[]"), data -> {
            replies.add(data);
            System.out.println("callback <= " + data);
        });
        if (returned != null) {
            System.out.println("returned <= " + returned);
        }
        if (name.equals("gotoNativePage")) {
            answerNativePage(page, module, System.getProperty("text", ""));
        }
        boolean expectsReply = Arrays.stream(TestModule.class.getMethods()).anyMatch(m ->
                m.getName().equals(name) && Arrays.asList(m.getParameterTypes()).contains(UniJSCallback.class));
        awaitReplies(replies, expectsReply ? 1 : 0);
    }

    /** Joins a module to the page, as the host does when it loads the plug-in. */
    static TestModule join(Activity page) {
        TestModule module = new TestModule();
        module.mUniSDKInstance = new UniSDKInstance(page);
        return module;
    }

    /** Sets the device values that the jobs read; a null value leaves that one unset. */
    static void device(Activity page, String manufacturer, String honorOaid, boolean honorLimit,
            String msaOaid, String androidId, String channel) throws Exception {
        if (manufacturer != null) {
            ShadowBuild.setManufacturer(manufacturer);
            ShadowBuild.setBrand(manufacturer);
        }
        ContentResolver resolver = page.getContentResolver();
        Settings.Global.putString(resolver, "honor_oaid", honorOaid);
        Settings.Global.putInt(resolver, "honor_oaid_limit", honorLimit ? 1 : 0);
        Settings.Global.putString(resolver, "msa_oaid", msaOaid);
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, androidId);
        if (channel != null) {
            File apk = File.createTempFile("base", ".apk");
            apk.deleteOnExit();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.closeEntry();
                zip.setComment(channel);
            }
            page.getApplicationInfo().sourceDir = apk.getPath();
        }
    }

    /** Calls a @UniJSMethod by name, taking its arguments from a JSON array and the callback given. */
    static Object call(TestModule module, String name, String jsonArgs, UniJSCallback callback) throws Exception {
        JSONArray args = JSON.parseArray(jsonArgs);
        for (Method method : TestModule.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0, a = 0; i < types.length; i++) {
                    values[i] = types[i] == UniJSCallback.class ? callback : args.getObject(a++, types[i]);
                }
                return method.invoke(module, values);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Opens the page that the module started, types the text, presses its button and forwards the result. */
    static void answerNativePage(Activity page, TestModule module, String text) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        Activity nativePage = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                started.intent).setup().get();
        ViewGroup views = (ViewGroup) ((ViewGroup) nativePage.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) views.getChildAt(0)).setText(text);
        views.getChildAt(1).performClick();
        module.onActivityResult(started.requestCode, shadowOf(nativePage).getResultCode(),
                shadowOf(nativePage).getResultIntent());
    }

    /** Runs the main looper until the replies that background threads post have arrived, for 5 s at most. */
    static void awaitReplies(List<Object> replies, int count) throws InterruptedException {
        for (int i = 0; i < 500 && replies.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
