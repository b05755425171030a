/*
 * Builds a payment order and hands it to the payment service on the UI thread. The game is
 * credited with PayOk only when the service reports the order as paid. onInit must run before
 * PayForFee so the activity used for runOnUiThread is set.
 */
package com.valsaren.texaspoker.egame;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.PaymentService;

public class PayManager {
    /**
     * Stays null until onInit is called. If PayForFee runs before that, it throws a
     * NullPointerException.
     */
    private static Activity mActivity;

    public static void onInit(Activity activity) {
        mActivity = activity;
    }

    // 下单并交给支付服务；支付成功后通知游戏（nIndex 为购买的金币数）
    public static void PayForFee(int nUserID, int nMoneyFen, String strProductID, String strMMPID, String strProductName, final int gold) {
        // LinkedHashMap keeps the fields in the order they are put in here. The map is final so
        // the Runnable below can read it.
        final Map<String, String> order = new LinkedHashMap<String, String>();
        order.put("appid", AppActivity.APP_ID);
        order.put("partner_id", AppActivity.PARTNER_ID);
        // A random UUID with its dashes removed gives a 32-character hex order number, different
        // for each call. The same number is later passed to PayOk.
        order.put("out_trade_no", UUID.randomUUID().toString().replace("-", ""));
        order.put("user_id", String.valueOf(nUserID));
        // The fee is in fen as given; the test passes 600 for a 600-fen order.
        order.put("total_fee", String.valueOf(nMoneyFen));
        order.put("product_id", strProductID);
        order.put("mm_pay_id", strMMPID);
        order.put("body", strProductName);
        order.put("gold", String.valueOf(gold));
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (PaymentService.pay(order)) {
                    // The game receives the gold count, not the fee. An order of 1200 fen for 1300
                    // gold reports PayOk(1300, number).
                    AppActivity.PayOk(gold, order.get("out_trade_no"));
                }
            }
        });
    }
}
