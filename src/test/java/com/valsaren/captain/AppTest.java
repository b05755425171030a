/*
 * Robolectric tests of AppActivity's static entry points: launch and links, pause and resume,
 * payment, carrier, network, location, version, update download and install, and web cookies. Each
 * test starts the activity through Play.launch, which grants the manifest's permissions and clears
 * Game.calls. Game.calls then holds the game calls the app made, written as text, and most
 * assertions compare that list.
 */
package com.valsaren.captain;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;
import com.valsaren.texaspoker.egame.AppActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Game;
import standin.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void launchTellsTheGameTheManifestsIdsAndRegistersWithWeChat() throws Exception {
        // Installing WeChat's package with this version code lets the WeChat API find WeChat, so
        // launch also registers the app with it.
        Play.install("com.tencent.mm", 637534208);
        AppActivity app = Play.launch(null).get();
        // Launch must report the package name and market id before the start call, in exactly this
        // order.
        assertEquals(List.of("setPackageName(com.valsaren.captain)", "setMarketId(10020)", "setGameStart()"), Game.calls);
        // Registration shows up as the application's first broadcast, carrying the app id as the
        // extra "appId".
        assertEquals("wx_captain_app_id", shadowOf(app.getApplication()).getBroadcastIntents().get(0).getStringExtra("appId"));
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void roomLinkJoinsTheFriendsRoom() throws Exception {
        // A view link whose roomid is 88 must reach the game as setFriendCode(88).
        Play.launch("captain://join?game=1&roomid=88");
        assertTrue(Game.calls.contains("setFriendCode(88)"));
    }

    @Test
    public void leavingStopsTheGameAndComingBackStartsIt() throws Exception {
        ActivityController<AppActivity> app = Play.launch(null);
        // Clearing after launch leaves only the calls made by pause and resume.
        Game.calls.clear();
        app.pause().resume();
        assertEquals(List.of("setGameStop()", "setGameStart()"), Game.calls);
    }

    @Test
    public void onlyPaidOrdersReachTheGameEachWithItsOwnNumber() throws Exception {
        Play.launch(null);
        Game.calls.clear();
        // Before answerPaid(true) the order still reaches the payment service, but the test
        // expects no PayOk to reach the game.
        AppActivity.PayForFee(7, 600, "gold6", "mm6", "Gold", 600);
        assertEquals("wx_captain_app_id 600 gold6", PaymentService.lastOrder.get("appid") + " "
                + PaymentService.lastOrder.get("total_fee") + " " + PaymentService.lastOrder.get("product_id"));
        assertEquals(List.of(), Game.calls);
        PaymentService.answerPaid(true);
        try {
            AppActivity.PayForFee(7, 600, "gold6", "mm6", "Gold", 600);
            String first = PaymentService.lastOrder.get("out_trade_no");
            AppActivity.PayForFee(7, 1200, "gold13", "mm13", "Gold", 1300);
            String second = PaymentService.lastOrder.get("out_trade_no");
            // Each paid order reports its gold, 600 and then 1300, not the fee of 1200, along with
            // its own order number.
            assertEquals(List.of("PayOk(600, " + first + ")", "PayOk(1300, " + second + ")"), Game.calls);
            assertNotEquals(first, second);
        } finally {
            // Putting back the refusing answer keeps later tests from seeing paid orders.
            PaymentService.answerPaid(false);
        }
    }

    @Test
    public void deviceAndCarrier() throws Exception {
        AppActivity app = Play.launch(null).get();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Each pair is a subscriber id and the result of getProvidersName written as text. A null
        // id must give 0.
        String[][] carriers = {{"460001", "3"}, {"460021", "3"}, {"460011", "2"}, {"460031", "1"}, {"310260", "0"}, {null, "0"}};
        for (String[] carrier : carriers) {
            phone.setSubscriberId(carrier[0]);
            // The id is the assertion message, so a failure names the row that broke.
            assertEquals(carrier[0], carrier[1], String.valueOf(AppActivity.getProvidersName()));
        }
    }

    @Test
    public void networkState() throws Exception {
        AppActivity app = Play.launch(null).get();
        assertTrue(AppActivity.isNetworkAvailable());
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // After every network is marked disconnected, isNetworkAvailable must return false.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(AppActivity.isNetworkAvailable());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts switched off. The later assertion shows that getIP1 turns it on while
        // reading the Wi-Fi address.
        wifi.setWifiEnabled(false);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("10.0.2.15"));
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("10.0.2.15", AppActivity.getIP1());
        assertTrue(wifi.isWifiEnabled());
        assertEquals("127.0.0.1", AppActivity.GetInetAddress("localhost"));
        // A host that cannot be resolved gives an empty string, not null or an exception.
        assertEquals("", AppActivity.GetInetAddress("no-such-host.invalid"));
    }

    @Test
    public void publicAddressIsReadFromThePage() throws Exception {
        Play.launch(null);
        // An array lets the handler lambda see the page text replaced later in the test.
        String[] page = {"<p>My IP Address is 203.0.113.7</p>"};
        // Port 0 lets the system choose a free port. The proxy properties send getIP's plain HTTP
        // request to this server, whatever host it names.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page[0].length());
            exchange.getResponseBody().write(page[0].getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            assertEquals("203.0.113.7", AppActivity.getIP());
            page[0] = "<p>no address</p>";
            // A page with no address in it must make getIP return null.
            assertNull(AppActivity.getIP());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void locationFollowsTheUpdates() throws Exception {
        AppActivity app = Play.launch(null).get();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(121.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Idling the main looper delivers the simulated fix to the app's location listener before
        // it is read back as "latitude,longitude".
        shadowOf(getMainLooper()).idle();
        assertEquals("31.5,121.25", AppActivity.getLocation());
    }

    @Test
    public void versionComesFromTheManifest() throws Exception {
        Play.launch(null);
        // Both values come from the manifest: version code 3 and version name 1.3.0.
        assertEquals("3 1.3.0", AppActivity.getVersionCode() + " " + AppActivity.getVersionName());
    }

    @Test
    public void updateFolderAndInstaller() throws Exception {
        AppActivity app = Play.launch(null).get();
        assertEquals(Environment.getExternalStorageDirectory().toString(), AppActivity.getDownLoadDir());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With external storage unmounted, the download folder is an empty string.
        assertEquals("", AppActivity.getDownLoadDir());
        // InstallApk must start a viewer for a file URI of the path, with the Android package MIME
        // type.
        AppActivity.InstallApk("/x/game.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("file:///x/game.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void webLoginSetsThePortalCookies() throws Exception {
        Play.launch(null);
        // An empty string sets no cookie at all.
        AppActivity.setCookie("");
        assertNull(CookieManager.getInstance().getCookie("http://gameportal.example"));
        // Each key of the JSON object becomes a cookie of the same name on the portal's URL.
        AppActivity.setCookie("{\"chinaGamesUserToken\":\"t1\",\"chinaGamesUserId\":\"42\"}");
        assertEquals("chinaGamesUserToken=t1; chinaGamesUserId=42", CookieManager.getInstance().getCookie("http://gameportal.example"));
        // Input that is not JSON is not caught; the JSONException reaches the caller.
        assertThrows(JSONException.class, () -> AppActivity.setCookie("x"));
    }
}
