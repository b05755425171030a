// Stand-in for the game's native side (the cocos2d-x engine's C++ code): receives each native call of
// AppActivity, prints it and keeps it for a test to read.
package standin;

import com.valsaren.texaspoker.egame.AppActivity;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class Game extends ShadowActivity {
    public static final List<String> calls = new ArrayList<>();

    /**
     * Replaces each AppActivity method below: a call goes only into calls and standard output,
     * never on to the game, as a string like nativeStopMic(0a1b, 2), with byte arrays written as
     * hex.
     */
    private static void told(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            call.append(i > 0 ? ", " : "").append(arg instanceof byte[] ? HexFormat.of().formatHex((byte[]) arg) : arg);
        }
        calls.add(call.append(')').toString());
        System.out.println("game <- " + call);
    }

    @Implementation
    protected static void wxCodeOk(String code, String state) {
        told("wxCodeOk", code, state);
    }

    @Implementation
    protected static void wxCodeCancel(String code, String state) {
        told("wxCodeCancel", code, state);
    }

    @Implementation
    protected static void wxGuideExt(String url) {
        told("wxGuideExt", url);
    }

    @Implementation
    protected static void setFriendCode(String code) {
        told("setFriendCode", code);
    }

    @Implementation
    protected static void setGameStart() {
        told("setGameStart");
    }

    @Implementation
    protected static void setGameStop() {
        told("setGameStop");
    }

    @Implementation
    protected static void setMarketId(String marketId) {
        told("setMarketId", marketId);
    }

    @Implementation
    protected static void setPackageName(String packagename) {
        told("setPackageName", packagename);
    }

    @Implementation
    protected static void PayOk(int nIndex, String out_trade_no) {
        told("PayOk", nIndex, out_trade_no);
    }

    @Implementation
    protected static void nativeStopMic(byte[] pBuf, int nLen) {
        told("nativeStopMic", pBuf, nLen);
    }

    @Implementation
    protected static void nativePlayEnd(int nChair) {
        told("nativePlayEnd", nChair);
    }
}
