// Stand-in for the WeChat SDK (sign-in and sharing): shared text.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public void serialize(Bundle bundle) {
        bundle.putString("text", text);
    }
}
