// Stand-in for the SMS billing SDK's pay server; the billing service is not rebuilt here.
// It signs orders and keeps the last one, but never charges: every pay answers unpaid.
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SkyPayServer {
	private static final SkyPayServer sInstance = new SkyPayServer();
	private Handler mHandler;
	private String mOrder;

	public static SkyPayServer getInstance() {
		return sInstance;
	}

	public void init(Handler handler) {
		mHandler = handler;
	}

	public String getSignOrderString(SkyPaySignerInfo info) {
		String fields = "merchantId=" + info.merchantId + "&appId=" + info.appId
				+ "&appName=" + info.appName + "&appVersion=" + info.appVersion
				+ "&payType=" + info.payType + "&price=" + info.price + "&orderId=" + info.orderId;
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((fields + "&key=" + info.merchantPasswd).getBytes(StandardCharsets.UTF_8));
			StringBuilder sign = new StringBuilder();
			for (byte b : digest) {
				sign.append(String.format("%02x", b));
			}
			return fields + "&merchantSign=" + sign;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void startActivityAndPay(Activity activity, String order) {
		mOrder = order;
		// msg_code 101: the pay did not go through; error_code 1: no SMS channel here
		Message.obtain(mHandler, 1000, "msg_code=101&error_code=1").sendToTarget();
	}

	public String getLastOrder() {
		return mOrder;
	}
}
