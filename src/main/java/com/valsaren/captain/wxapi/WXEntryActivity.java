/*
 * Receives WeChat's answer to a login request and passes it to the game. Android starts this
 * activity with WeChat's reply Intent; onCreate hands that Intent to the WeChat API, which calls
 * onResp before finish closes the activity. onResp turns the answer into one of two static calls
 * on AppActivity, wxCodeOk or wxCodeCancel.
 */
package com.valsaren.captain.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valsaren.texaspoker.egame.AppActivity;

// 微信的回调：登录结果交给游戏
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the Intent's extras into a login answer and calls onResp
        // synchronously, so the game has its result before finish runs.
        WXAPIFactory.createWXAPI(this, AppActivity.APP_ID, false).handleIntent(getIntent(), this);
        // Closing right away keeps this screen from showing. Control goes back to the game's
        // activity.
        finish();
    }

    /**
     * Requests that WeChat starts are ignored; only answers matter here.
     */
    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            // Only errCode 0 counts as success. Every other code, such as -2, reaches wxCodeCancel
            // with whatever code and state came back.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                AppActivity.wxCodeOk(auth.code, auth.state);
            } else {
                AppActivity.wxCodeCancel(auth.code, auth.state);
            }
        }
    }
}
