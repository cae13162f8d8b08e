/*
 * Drives WXEntryActivity under Robolectric with responses delivered the way WeChat delivers them,
 * then checks what it emits on the Evtor channels auth, share and single and that it finishes.
 * Each check sets an error code on a response, sends it through WeChat.answer, takes the intent
 * that send started and feeds it to a new activity's onCreate or to onNewIntent. All emissions of
 * one test land in one shared StringBuilder, so a second check in the same test expects the first
 * one's text as well.
 */
package com.melvofen.dns.wxapi;

import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.tencent.mm.WeChat;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.yhy.evtor.Evtor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each emission is appended as the channel name directly followed by the data's string form,
     * for example auth then {"status":false}.
     */
    private final StringBuilder emitted = new StringBuilder();

    {
        // The bus is a single static instance, so observers from earlier test instances stay
        // registered, but they write to their own builders and never to this test's.
        for (String channel : new String[] {"auth", "share", "single"}) {
            Evtor.evtor().observe(channel, data -> emitted.append(channel + data));
        }
    }

    /**
     * Only one started activity is recorded per send, and the assertion requires it to target the
     * app's own package before the activity is built from it.
     */
    private Intent answer(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        assertTrue(WeChat.answer(app, resp));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melvofen.dns", intent.getComponent().getPackageName());
        return intent;
    }

    private void check(String expected, BaseResp resp, int errCode) {
        check(expected, Robolectric.buildActivity(WXEntryActivity.class, answer(resp, errCode))
                .create());
    }

    private void check(String expected, ActivityController<WXEntryActivity> controller) {
        assertEquals(expected, emitted.toString());
        // Every outcome, including one that emits nothing, must leave the activity finishing.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void loginAnswered() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        check("auth{\"code\":\"c0de\",\"status\":true}", resp, ERR_OK);
    }

    @Test
    public void deniedOrCancelled() {
        // The second check expects the first denial's text again, because emitted is shared within
        // the test; a cancelled share still reports on the auth channel.
        check("auth{\"status\":false}", new SendAuth.Resp(), ERR_AUTH_DENIED);
        check("auth{\"status\":false}auth{\"status\":false}", new SendMessageToWX.Resp(),
                ERR_USER_CANCEL);
    }

    @Test
    public void shareAnswered() {
        check("share{\"status\":true}", new SendMessageToWX.Resp(), ERR_OK);
    }

    @Test
    public void miniProgramReturned() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"pay\":1}";
        // The extMsg text is emitted unchanged, and the same response must also reach the pay
        // plugin's listener, which the stub records as lastResponse.
        check("single{\"pay\":1}", resp, ERR_OK);
        assertEquals(resp.extMsg,
                ((WXLaunchMiniProgram.Resp) UnifyPayPlugin.getInstance(app).lastResponse).extMsg);
    }

    @Test
    public void otherErrorEmitsNothing() {
        // An error code other than OK, denied or cancelled emits nothing, yet the activity still
        // finishes.
        check("", new SendAuth.Resp(), ERR_SENT_FAILED);
    }

    @Test
    public void newIntentIsHandled() {
        // The activity starts with an intent that carries no response, so only the later newIntent
        // delivers one, which exercises the onNewIntent path.
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(
                WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).create();
        controller.newIntent(answer(new SendMessageToWX.Resp(), ERR_OK));
        check("share{\"status\":true}", controller);
    }
}
