/*
 * Drives TestModule's JS methods by name through HostExample's reflective call under Robolectric
 * and checks what they return, pass to the callback or log. Each test starts from a new page
 * Activity with a module joined to it and sets device values through HostExample.device. Callback
 * replies collect in one list that reply drains from the front.
 */
package com.zallabex.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {

    private Activity page;
    private TestModule module;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void joinModule() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = HostExample.join(page);
    }

    /**
     * Waits up to 5 s for a reply, then takes the oldest; if none came, remove(0) throws and the
     * test fails.
     */
    private JSONObject reply(String name, String args) throws Exception {
        HostExample.call(module, name, args, replies::add);
        HostExample.awaitReplies(replies, 1);
        return (JSONObject) replies.remove(0);
    }

    private String oaid() throws Exception {
        return reply("getAndroidOaid", "[]").getString("oaid");
    }

    private boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void testAsyncFuncRepliesThroughCallback() throws Exception {
        assertEquals("call.async.success", reply("testAsyncFunc", "[{\"a\":1}]").getString("code"));
    }

    @Test
    public void testSyncFuncReturnsItsReply() throws Exception {
        // The callback is null because this call's reply is checked as its return value.
        JSONObject returned = (JSONObject) HostExample.call(module, "testSyncFunc", "[{}]", null);
        assertEquals("call.sync.success", returned.getString("code"));
    }

    @Test
    public void gotoNativePageTakesBackTheTypedText() throws Exception {
        HostExample.call(module, "gotoNativePage", "[]", null);
        // Types "hello" into the started page, presses its button and forwards the result to the
        // module, which is expected to log the text.
        HostExample.answerNativePage(page, module, "hello");
        assertTrue(logged(module.TAG, "原生页面返回 => hello"));
    }

    @Test
    public void onActivityResultLeavesOtherResultsToTheHost() {
        // Neither result should be taken up: the first has a request code one off, the second the
        // right code but a cancel with no Intent.
        module.onActivityResult(TestModule.REQUEST_CODE + 1, Activity.RESULT_OK, new Intent().putExtra("respond", "other"));
        module.onActivityResult(TestModule.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag(module.TAG).isEmpty());
    }

    @Test
    public void initBDASignalModuleHandsSettingsToSdkAndCachesOaid() throws Exception {
        HostExample.device(page, null, null, false, "msa-1", null, null);
        // JS passes only enableLog and oaid, yet the expected log line has enableOAID=true and the
        // oaid that the custom callback answers.
        HostExample.call(module, "initBDASignalModule", "[{\"enableLog\":true,\"oaid\":\"js-oaid\"}]", null);
        assertTrue(logged("BDConvert", "init enableLog=true enableOAID=true oaid=js-oaid"));

        // With msa_oaid cleared, the later msa-1 can only come from what the module kept during
        // init.
        HostExample.device(page, null, null, false, null, null, null);
        assertEquals("msa-1", oaid());
    }

    @Test
    public void trackEssentialEventWithNameReportsAndDropsNullParams() throws Exception {
        HostExample.call(module, "initBDASignalModule", "[{}]", null);
        HostExample.call(module, "trackEssentialEventWithName", "[\"buy\",{\"n\":1}]", null);
        HostExample.call(module, "trackEssentialEventWithName", "[\"empty\",null]", null);
        assertTrue(logged("BDConvert", "event buy {\"n\":1}"));
        // A null params argument must leave no line at all that names the event, neither a report
        // nor a drop.
        assertFalse(ShadowLog.getLogsForTag("BDConvert").stream().anyMatch(log -> log.msg.contains("empty")));
    }

    @Test
    public void getIdfvAndroidIdRepliesCachedAndroidId() throws Exception {
        HostExample.device(page, null, null, false, null, "aid-1", null);
        assertEquals("aid-1", reply("getIdfvAndroidId", "[]").getString("android_id"));

        HostExample.device(page, null, null, false, null, "aid-2", null);
        JSONObject second = reply("getIdfvAndroidId", "[]");
        // The Android id was changed to aid-2, but the second reply still carries aid-1 from the
        // first read.
        assertEquals("aid-1", second.getString("android_id"));
        assertEquals("android", second.getString("platform"));
    }

    @Test
    public void getAndroidOaidAsksMsaFirstOnOtherDevices() throws Exception {
        HostExample.device(page, "samsung", "honor-1", false, "msa-1", null, null);
        assertEquals("msa-1", oaid());
    }

    @Test
    public void getAndroidOaidAsksHonorFirstOnHonorDevices() throws Exception {
        HostExample.device(page, "HONOR", "honor-1", false, "msa-1", null, null);
        assertEquals("honor-1", oaid());
    }

    @Test
    public void getAndroidOaidFallsBackFromHonorToMsa() throws Exception {
        // The manufacturer's case differs from HONOR above; with the Honor id marked limited, the
        // expected answer is the MSA one.
        HostExample.device(page, "Honor", "limited", true, "msa-2", null, null);
        assertEquals("msa-2", oaid());
    }

    @Test
    public void getAndroidOaidFallsBackFromMsaToHonorOnce() throws Exception {
        // No manufacturer is set and MSA has nothing, so the Honor id is expected even though it
        // is marked limited; with every value cleared the reply is the empty string.
        HostExample.device(page, null, "limited", true, null, null, null);
        assertEquals("limited", oaid());
        HostExample.device(page, null, null, false, null, null, null);
        assertEquals("", oaid());
    }

    @Test
    public void getPaidBaiduVidReadsChannelOfInstalledPackage() throws Exception {
        HostExample.device(page, null, null, false, null, "aid-3", "{\"bd_vid\":\"vid-1\"}");
        JSONObject result = reply("getPaidBaiduVid", "[]");
        assertEquals("vid-1", result.getString("bdvid"));
        assertEquals("aid-3", result.getString("android_id"));
    }

    @Test
    public void getPaidBaiduVidCachesMarkerWhenNoChannel() throws Exception {
        assertEquals("没有读取到bd_vid", reply("getPaidBaiduVid", "[]").getString("bdvid"));
        // A channel added after the first call changes nothing: the marker from the first call is
        // still returned.
        HostExample.device(page, null, null, false, null, null, "{\"bd_vid\":\"vid-2\"}");
        assertEquals("没有读取到bd_vid", reply("getPaidBaiduVid", "[]").getString("bdvid"));
    }
}
