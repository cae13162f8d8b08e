/*
 * Receives WeChat SDK callbacks and turns each response into an event on a named Evtor channel,
 * then closes itself. onCreate and onNewIntent both pass the current intent to the IWXAPI
 * instance, which calls back onReq or onResp on this handler. Mini-program launch results go to
 * the "single" channel and to the UnifyPay plugin's listener. Login and share outcomes go to
 * "auth" or "share" as small JSON strings. A dialog helper can display a text message.
 */
package com.melvofen.dns.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yhy.evtor.Evtor;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private TextView tvBack;
    private TextView tvLog;
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent reads the WeChat data carried by the launching intent and calls onReq or
        // onResp synchronously, so iwxapi must be created first.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new one; without it the first
        // intent's response would be handled again.
        setIntent(intent);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast is valid only because the type check above matched the mini-program launch
            // command; extMsg is the string the mini-program returned.
            Evtor.evtor().subscribe("single").emit(((WXLaunchMiniProgram.Resp) baseResp).extMsg);
            UnifyPayPlugin.getInstance(this).getWXListener().onResponse(this,baseResp);
        } else {
            // Error codes other than the three listed emit nothing, but the activity still
            // finishes below.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // Denial and cancellation both emit {"status":false} on "auth", whatever the
                    // request type, so a cancelled share is also reported there.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("status", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Evtor.evtor().subscribe("auth").emit(obj.toString());
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // A successful share response emits {"status":true} on "share"; any other
                    // success emits the auth code on "auth".
                    if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Evtor.evtor().subscribe("share").emit(object.toString());
                    } else {
                        JSONObject object = new JSONObject();
                        try {
                            // This branch relies on every non-share success being a SendAuth
                            // response; code carries the login authorization code.
                            object.put("code", ((SendAuth.Resp) baseResp).code);
                            object.put("status", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Evtor.evtor().subscribe("auth").emit(object.toString());
                    }
                    break;
            }
        }
        // Runs on every path, so the activity closes once the response has been dispatched.
        finish();
    }

    private AlertDialog.Builder mAlert;

    /**
     * Builds a non-cancelable dialog that only the positive button can close; the builder
     * reference is cleared when that button dismisses it.
     */
    private void show(String s) {
        mAlert = new AlertDialog.Builder(this);
        mAlert.setTitle("这是标题");
        mAlert.setMessage(s);
        mAlert.setCancelable(false);
        mAlert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlert = null;
            }
        });
        mAlert.show();
    }

    private String result;
    private String resultUserInfo;
}
