// Stand-in for the ChinaUMS pay plugin, a payment service that no registry serves: its WeChat
// listener keeps the last response it was handed and pays or reports nothing.
package com.chinaums.pppay.unify;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();

    public BaseResp lastResponse;

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    public WXListener getWXListener() {
        return (context, resp) -> lastResponse = resp;
    }

    public interface WXListener {
        void onResponse(Context context, BaseResp resp);
    }
}
