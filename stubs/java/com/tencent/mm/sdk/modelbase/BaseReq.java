// Stand-in for the WeChat SDK (sign-in and sharing): a request to WeChat, written into the Intent that carries it.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
