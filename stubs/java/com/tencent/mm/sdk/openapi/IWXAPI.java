// Stand-in for the WeChat SDK (sign-in and sharing), a class here: WeChat is the device's package com.tencent.mm,
// its supported API level that package's version code. Requests reach WeChat as Intents; its answers come back
// as Intents whose extras errCode, code and state handleIntent turns into a login answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class IWXAPI {
    private static final String WECHAT = "com.tencent.mm";
    private final Context mContext;
    private final String mAppId;

    IWXAPI(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    private PackageInfo wechat() {
        try {
            return mContext.getPackageManager().getPackageInfo(WECHAT, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isWXAppInstalled() {
        return wechat() != null;
    }

    public int getWXAppSupportAPI() {
        PackageInfo info = wechat();
        return info == null ? 0 : info.versionCode;
    }

    public boolean registerApp(String appId) {
        mContext.sendBroadcast(new Intent(WECHAT + ".REGISTER").setPackage(WECHAT).putExtra("appId", appId));
        return true;
    }

    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            return false;
        }
        Bundle fields = new Bundle();
        req.toBundle(fields);
        mContext.startActivity(new Intent(req.getClass().getName()).setPackage(WECHAT)
                .putExtra("appId", mAppId).putExtras(fields));
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = Integer.parseInt(intent.getStringExtra("errCode"));
        resp.code = intent.getStringExtra("code");
        resp.state = intent.getStringExtra("state");
        handler.onResp(resp);
        return true;
    }
}
