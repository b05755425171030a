// Stand-in for the WeChat SDK (sign-in and sharing): a shared web page.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public void serialize(Bundle bundle) {
        bundle.putString("url", webpageUrl);
    }
}
