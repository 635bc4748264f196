/*
 * Drives the fallstarSky activity under Robolectric, checking launch settings, order building, pay
 * answers and back-key exit. launch() builds the activity through its lifecycle. printed()
 * captures System.out while draining the main looper, so output from posted work is caught.
 * payAnswer() posts message 1000 straight to the activity's static pay handler. fallstarSky keeps
 * its state in statics and SkyPayServer is a singleton, so each test relaunches first and compares
 * orders by identity to tell whether a new one was sent.
 */
package com.yg.fallstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.mellario.pay.sdk.SkyPayServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class fallstarSkyTest {

	/**
	 * setup() runs create, start, resume and visible, so the static fields the tests read are
	 * filled in before get() returns the activity.
	 */
	static fallstarSky launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(fallstarSky.class, intent).setup().get();
	}

	/** Runs the job, lets the UI thread run what it queued, and answers what it printed. */
	static String printed(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on and both ends use UTF-8, so the Chinese messages come back byte for
		// byte.
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			job.run();
			// The pay answer and game-view events are posted, not run inline; without idling,
			// their output would arrive after System.out is restored.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally, so a failing job can't leave later tests writing into this
			// buffer.
			System.setOut(out);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/** What the pay SDK would send fallstarSky's pay handler; the stand-in itself never pays. */
	static void payAnswer(String answer) throws Exception {
		// get(null) below works only because mPayHandler is static.
		Field handler = fallstarSky.class.getDeclaredField("mPayHandler");
		handler.setAccessible(true);
		// 1000 is the same message code the pay server posts from startActivityAndPay, and the
		// answer string is the message obj; idling runs the handler before the asserts.
		Message.obtain((Handler) handler.get(null), 1000, answer).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchReadsChannelAndShowsGameView() {
		fallstarSky activity = launch();
		assertEquals("ygchannel", fallstarSky.channelId);
		assertEquals("ygkey", fallstarSky.appkey);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void buyGiftPackSendsSignedOrderAndStaysUnpaid() {
		launch();
		String out = printed(() -> fallstarSky.Io_toPay(2, 1));
		String order = SkyPayServer.getInstance().getLastOrder();
		// The order string is what fallstarSky handed to startActivityAndPay, with its own fields
		// ahead of the signed part.
		assertTrue(order, order.startsWith("payMethod=sms&systemId=300024&channelId=ygchannel&payPointNum=1&"));
		assertTrue(order, order.contains("&orderDesc=获得30个星星，只需支付2.00元 &useAppUI=true&"));
		// Price is money times 100, so 2 gives 200.
		assertTrue(order, order.contains("&price=200&"));
		// The sign is the 32-digit lowercase MD5 hex that getSignOrderString appends last, so the
		// signed fields must end the order.
		assertTrue(order, order.matches(".*&merchantSign=[0-9a-f]{32}"));
		// The pay server always answers msg_code=101, which is printed as a pay error; imMoney and
		// imType keep the request because no paid answer came.
		assertTrue(out, out.contains("Pay error"));
		assertEquals(2, fallstarSky.imMoney);
		assertEquals(1, fallstarSky.imType);
	}

	@Test
	public void paySwitchMapsValidPairsAndRejectsOthers() {
		launch();
		// Each row is money, type and the pay point the order must name; for example {10, 2, 4}
		// must send payPointNum=4 and price=1000.
		int[][] valid = { // money, type, pay point
				{2, 1, 1}, {4, 1, 2}, {6, 1, 3}, {10, 1, 4}, {2, 4, 1}, {10, 4, 4}, {10, 2, 4},
				{2, 3, 7}, {8, 5, 5}, {10, 6, 6}, {6, 7, 8}, {10, 8, 9}};
		for (int[] pair : valid) {
			printed(() -> fallstarSky.Io_toPay(pair[0], pair[1]));
			String order = SkyPayServer.getInstance().getLastOrder();
			assertTrue(order, order.contains("&payPointNum=" + pair[2] + "&"));
			assertTrue(order, order.contains("&price=" + pair[0] * 100 + "&"));
		}
		// Each pair is wrong in money or type; each must print the parameter error and send no
		// order.
		int[][] invalid = {{3, 1}, {8, 4}, {2, 2}, {10, 3}, {10, 5}, {2, 6}, {10, 7}, {6, 8}, {2, 0}, {10, 9}};
		for (int[] pair : invalid) {
			String before = SkyPayServer.getInstance().getLastOrder();
			String out = printed(() -> fallstarSky.Io_toPay(pair[0], pair[1]));
			assertTrue(out, out.contains("E: 支付类型参数不正确!"));
			// assertSame compares by identity, so even an equal new order string would count as a
			// send.
			assertSame(before, SkyPayServer.getInstance().getLastOrder());
		}
	}

	@Test
	public void onlyPaidAnswerHandsGoodsToGame() throws Exception {
		launch();
		// 6 and 7 is a valid pair (pay point 8), so imMoney and imType hold 6 and 7 before any
		// answer arrives.
		printed(() -> fallstarSky.Io_toPay(6, 7));
		// pay_status=101 is not a paid answer, so the pending goods stay put.
		payAnswer("msg_code=100&pay_status=101&pay_price=600");
		assertEquals(6, fallstarSky.imMoney);
		assertEquals(7, fallstarSky.imType);
		// pay_status=102 is the paid answer; the goods go to the game and both fields drop to 0.
		payAnswer("msg_code=100&pay_status=102&pay_price=600");
		assertEquals(0, fallstarSky.imMoney);
		assertEquals(0, fallstarSky.imType);
	}

	@Test
	public void channelAndAppkeyAnswerOnlyAfterLaunch() {
		// With no instance the getters answer fixed error strings; the later launch() must set
		// pInstance again for the real values to come back.
		fallstarSky.pInstance = null;
		assertEquals("invalid channelId", fallstarSky.Io_toChannelID());
		assertEquals("invalid appKey", fallstarSky.Io_toAppkey());
		launch();
		assertEquals("ygchannel", fallstarSky.Io_toChannelID());
		assertEquals("ygkey", fallstarSky.Io_toAppkey());
	}

	@Test
	public void openGiftRunsOnGameThreadQueue() {
		fallstarSky activity = launch();
		activity.onOpenGift();
		// onOpenGift queues work on the game view, which posts it to the main looper, so the
		// looper is busy until idled.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void secondBackPressExits() {
		fallstarSky activity = launch();
		// The first press is consumed and only shows the toast; the activity stays open.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次返回键退出游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		SecurityManager previous = System.getSecurityManager();
		// This manager allows everything except exit, turning System.exit(0) into a catchable
		// exception; without it the second press would end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// finish() must come before System.exit, because the activity is finishing even though
		// exit threw.
		assertTrue(activity.isFinishing());
	}
}
