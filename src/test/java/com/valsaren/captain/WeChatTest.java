/*
 * Tests login and sharing through WeChat. Whether WeChat is present, and its version, is set by
 * installing its package with a version code. Each request shows up as an activity Intent to that
 * package, carrying the request's fields as extras. Answers are fed back by starting the reply
 * activity with errCode, code and state extras, and the resulting game calls are read from
 * Game.calls.
 */
package com.valsaren.captain;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valsaren.captain.wxapi.WXEntryActivity;
import com.valsaren.texaspoker.egame.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Game;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private AppActivity app;

    private void launchWithWeChat(int version) throws Exception {
        Play.install("com.tencent.mm", version);
        app = Play.launch(null).get();
        // Clearing after launch leaves out the calls the launch itself made.
        Game.calls.clear();
    }

    private Intent sent() {
        // Share and login requests may be posted to the main looper, so it is idled first. The
        // result is null when nothing was started.
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Writes a blank PNG of the given size to the cache folder and returns its path, for the share
     * calls to load.
     */
    private String picture(int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Decodes the image bytes carried in the extra and reports their size as widthxheight.
     */
    private static String size(Intent request, String image) {
        byte[] bytes = request.getByteArrayExtra(image);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static void answer(String errCode, String code) {
        // errCode is a string here because the reply is read by parsing that string extra.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", errCode)
                .putExtra("code", code).putExtra("state", "AuthRequest")).setup();
    }

    @Test
    public void loginGoesThroughWeChatAndItsAnswerReachesTheGame() throws Exception {
        app = Play.launch(null).get();
        AppActivity.sendAuthRequest();
        // Without WeChat installed, the login sends nothing and shows an install prompt instead.
        assertNull(sent());
        assertEquals("提示 / 请先安装微信", Play.dialog());
        Play.install("com.tencent.mm", 637534208);
        Game.calls.clear();
        AppActivity.sendAuthRequest();
        Intent request = sent();
        // The login request asks for the user-info scope and uses AuthRequest as its state, and
        // that state comes back in the answer.
        assertEquals("com.tencent.mm snsapi_userinfo AuthRequest", request.getPackage() + " "
                + request.getStringExtra("scope") + " " + request.getStringExtra("state"));
        answer("0", "C1");
        // "-2" is not 0, so the answer goes to wxCodeCancel; any non-zero code would do the same.
        answer("-2", "C2");
        assertEquals(List.of("wxCodeOk(C1, AuthRequest)", "wxCodeCancel(C2, AuthRequest)"), Game.calls);
    }

    @Test
    public void textIsSharedToChatAndTimeline() throws Exception {
        launchWithWeChat(637534208);
        AppActivity.WXShareText("hello", false);
        Intent chat = sent();
        AppActivity.WXShareText("hello", true);
        // Scene 0 is a chat and scene 1 is the timeline.
        assertEquals("hello 0 1", chat.getStringExtra("text") + " " + chat.getIntExtra("scene", -1) + " " + sent().getIntExtra("scene", -1));
    }

    @Test
    public void imageIsSharedWithAThumbnail() throws Exception {
        launchWithWeChat(637534208);
        String path = picture(120, 80);
        AppActivity.WXShareImg(path, false);
        Intent request = sent();
        // The image keeps its 120x80 size, while its thumbnail is 60x60 even though the source is
        // not square.
        assertEquals("120x80 60x60 0", size(request, "imageData") + " " + size(request, "thumbData") + " " + request.getIntExtra("scene", -1));
    }

    @Test
    public void webPageIsSharedWithItsIcon() throws Exception {
        launchWithWeChat(637534208);
        // A 90x90 icon is shrunk to a 60x60 thumbnail.
        AppActivity.WXShareUrl("Room 88", "Come and play", "http://gameportal.example/room/88", picture(90, 90), true);
        Intent request = sent();
        assertEquals("Room 88 / Come and play / http://gameportal.example/room/88 / 1 / 60x60", request.getStringExtra("title") + " / "
                + request.getStringExtra("description") + " / " + request.getStringExtra("url") + " / "
                + request.getIntExtra("scene", -1) + " / " + size(request, "thumbData"));
    }

    @Test
    public void nothingIsSentForAnOldTimelineEmptyTextOrMissingImage() throws Exception {
        // With this lower version code, a timeline share is refused with a dialog instead of being
        // sent.
        launchWithWeChat(0x21020000);
        AppActivity.WXShareText("hello", true);
        assertEquals("提示 / 当前微信版本不支持朋友圈", Play.dialog());
        AppActivity.WXShareText("", false);
        AppActivity.WXShareImg(new File(app.getCacheDir(), "missing.png").getPath(), false);
        AppActivity.WXShareUrl("Room", "Play", "http://gameportal.example/", "missing.png", false);
        // Empty text, a missing image and a missing icon each start no Intent.
        assertNull(sent());
    }
}
