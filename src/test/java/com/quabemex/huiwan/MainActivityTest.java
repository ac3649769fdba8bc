/*
 * Robolectric tests that start MainActivity, either directly or through the Startapp splash,
 * against a local StoreServer. They check what the user sees and what reaches the server: the
 * visible fragment, the uid and atok in preferences and in the user file, the recorded beacons and
 * request counts, toasts and finishing. The app keeps much of this state in static fields, so
 * setUp resets them through TestSupport.server() before each test. Request answers are posted to
 * the main looper, so tests wait with TestSupport.idleUntil, which runs that looper, before they
 * assert on anything that needs the network.
 */
package com.quabemex.huiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.receive.MyPushReceiver;
import com.quabemex.huiwan.ui.GameCategorieActivity;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.ui.Startapp;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.EntryptLocalUser;
import com.quabemex.huiwan.util.PreferenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StoreServer;

/** MainActivity: start, the anonymous account, push, beacons, network back and back-to-exit (J1, J2, J18-J21). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * One server serves the whole class; tests read its profiles, beacons and per-path hit counts
	 * to see what the app sent.
	 */
	private StoreServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// The back-to-exit flag is static, so a first press left over from another test could make
		// this test's first press exit at once.
		TestSupport.setStatic(MainActivity.class, "sNextBackExit", false);
	}

	/**
	 * Builds the splash and runs the main looper for 2 s so that its posted hand-off runs. It then
	 * builds MainActivity from the exact intent the splash started, so extras such as frompush
	 * arrive as in the app.
	 */
	private MainActivity launch(Intent intent) {
		Startapp splash = Robolectric.buildActivity(Startapp.class, intent).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/**
	 * An id with no fragment in MainActivity's layout gives null from findFragmentById and a
	 * NullPointerException here.
	 */
	private static boolean shown(MainActivity main, int fragment) {
		return !main.getSupportFragmentManager().findFragmentById(fragment).isHidden();
	}

	/**
	 * Seeds what an earlier install would leave: a server profile whose atok is "atok-" plus the
	 * user type, and a user file naming it, so MainActivity restores the account instead of
	 * registering one.
	 */
	private String knownUser(String mobile, String usertype) {
		String atok = "atok-" + usertype;
		String uid = server.addProfile(atok, mobile);
		EntryptLocalUser.writeSDFile(uid, atok, "1700000000000", usertype);
		return uid;
	}

	@Test
	public void j1_splashOpensHomeOrRankingWhenFromPush() {
		MainActivity main = launch(null);
		assertTrue(shown(main, R.id.game_cateFragment));
		assertFalse(shown(main, R.id.game_RankFragment));
		MainActivity pushed = launch(new Intent().putExtra("frompush", "push"));
		assertTrue(shown(pushed, R.id.game_RankFragment));
		assertFalse(shown(pushed, R.id.game_cateFragment));
	}

	@Test
	public void j2_registersAnonymouslyThenRestoresFromTheUserFile() throws Exception {
		// Counted first so the end of the test can show that only this first start added an
		// account.
		int accounts = server.profiles().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleUntil(() -> !PreferenceUtils.getUid(app).isEmpty());
		String uid = PreferenceUtils.getUid(app);
		assertEquals(server.profiles().get(uid).get("atok"), PreferenceUtils.getAtok(app));
		Map<String, String> file = EntryptLocalUser.readSDFile();
		assertEquals(uid, file.get(Constact.UID));
		assertEquals(PreferenceUtils.getAtok(app), file.get(Constact.ATOK));
		assertEquals(Constact.AUTOUSER, file.get(Constact.USERTYPE));

		// reinstalled: the preferences are gone, the file on the SD card is not
		app.getSharedPreferences(PreferenceUtils.SharedPreferencesName, 0).edit().clear().commit();
		// The static copies are cleared too, so the second start cannot reuse them and has to read
		// the file.
		HttpConnectBase.sUserID = null;
		HttpConnectBase.sAtok = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		// Checked without idling, so the restore from the file must be done by the end of setup.
		assertEquals(uid, PreferenceUtils.getUid(app));
		assertEquals(file.get(Constact.ATOK), PreferenceUtils.getAtok(app));
		TestSupport.idleUntil(() -> beacon("1100000", uid, 1) != null);
		assertEquals(accounts + 1, server.profiles().size());
	}

	@Test
	public void j2_normalUserFileRestoresAccountAndBoundPhone() throws Exception {
		String uid = knownUser("13812345678", Constact.NORMALUSER);
		int accounts = server.profiles().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(uid, PreferenceUtils.getUid(app));
		assertEquals("atok-" + Constact.NORMALUSER, PreferenceUtils.getAtok(app));
		// The file holds no phone, so the phone only appears once the restored account's profile
		// has come back from the server.
		TestSupport.idleUntil(() -> "13812345678".equals(PreferenceUtils.getLoginPhonenum(app)));
		// Restoring a normal user registers nothing new.
		assertEquals(accounts, server.profiles().size());
	}

	@Test
	public void j18_openedNotificationOpensMainActivityOnRanking() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause();
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.quabemex.huiwan"));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("push", started.getStringExtra("frompush"));
		assertTrue(MyPushReceiver.isFromPUSH);
		// Resuming the existing activity must switch it to ranking and clear isFromPUSH, so each
		// opened notification is acted on once.
		MainActivity main = controller.resume().get();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(main, R.id.game_RankFragment));
		assertFalse(shown(main, R.id.game_cateFragment));
		assertFalse(MyPushReceiver.isFromPUSH);
	}

	/**
	 * Returns the nth match, counting from 1, in the order the server recorded them, or null if
	 * there are fewer; ++n only runs when bid and uid both match. Example: if the matches sit at
	 * list positions 2, 5 and 7, nth 2 returns the one at 5.
	 */
	private Map<String, String> beacon(String bid, String uid, int nth) {
		int n = 0;
		for (Map<String, String> b : server.beacons())
			if (bid.equals(b.get("bid")) && uid.equals(b.get("uid")) && ++n == nth)
				return b;
		return null;
	}

	@Test
	public void j19_beaconsAreSignedCarryTheDwellTimeAndTheFirstStartOnce() throws Exception {
		String uid = knownUser("", Constact.AUTOUSER);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleUntil(() -> beacon("1100000", uid, 1) != null);
		// At least 300 ms on the first screen, so the beacon sent by the click must report a
		// staytime of at least 100, taken as milliseconds.
		Thread.sleep(300);
		controller.get().findViewById(R.id.game_rank).performClick();
		long shown = System.currentTimeMillis();
		TestSupport.idleUntil(() -> beacon("1100005", uid, 1) != null);
		assertTrue(Integer.parseInt(beacon("1100005", uid, 1).get("staytime")) >= 100);
		Thread.sleep(300);
		long onScreen = System.currentTimeMillis() - shown;
		// Two pauses give two 1100004 beacons; the test waits for the second so that both are
		// recorded before it reads the first.
		controller.pause().resume().pause();
		TestSupport.idleUntil(() -> beacon("1100004", uid, 2) != null);
		int stay = Integer.parseInt(beacon("1100004", uid, 1).get("staytime"));
		// With onScreen at 320 ms, the stay must be under 420. A timer also running since the
		// activity started, at least 300 ms earlier, would give more than that.
		assertTrue(stay + " of " + onScreen, stay < onScreen + 100); // one timer, not two
		// The resume in between must not send the start beacon a second time.
		assertEquals(null, beacon("1100000", uid, 2));
	}

	@Test
	public void j20_networkBackReloadsRankingCategoriesAndAnEmptyHome() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The first load counts as finished once banners are filled and both lists have been
		// requested, so the counts taken next are a stable baseline.
		TestSupport.idleUntil(() -> !GameCategorieActivity.mGamebannerList.isEmpty()
				&& server.hits("/api/search") > 0 && server.hits("/api/cat") > 0);
		int search = server.hits("/api/search"), cat = server.hits("/api/cat"), index = server.hits("/api/index");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleUntil(() -> server.hits("/api/search") > search && server.hits("/api/cat") > cat);
		// While banners are loaded, a reconnect does not request the home index again.
		assertEquals(index, server.hits("/api/index"));
		// Emptying the banners is what makes the next reconnect fetch the home index.
		GameCategorieActivity.mGamebannerList.clear();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleUntil(() -> server.hits("/api/index") > index);
	}

	@Test
	public void j21_backTwiceWithinThreeSecondsExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 3100 ms passes the 3 s window, so the next press counts as a first press again and only
		// warns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		// 2900 ms is still inside the window opened by the previous press, so this press finishes
		// the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	/** Account calls carry HttpConnectBase's HmacMD5 signature keyed by the atok: the server takes it, and refuses a wrong atok. */
	@Test
	public void accountCallsAreSignedWithTheAtokAndAWrongAtokIsRefused() throws Exception {
		String uid = server.addProfile("right-atok", "13900001111");
		// Slot 0 takes the success body and slot 1 the failure code. It is an array because the
		// anonymous callback can only capture effectively final locals.
		final String[] answer = new String[2];
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				answer[0] = info.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				answer[1] = String.valueOf(error.getExceptionCode());
			}
		};
		// Set directly, with no activity running, so the request is signed with exactly this uid
		// and atok.
		HttpConnectBase.sUserID = uid;
		HttpConnectBase.sAtok = "right-atok";
		HttpConnectBase.getUserInfoUrl(callBack);
		TestSupport.idleUntil(() -> answer[0] != null || answer[1] != null);
		assertTrue("refused: " + answer[1], answer[0] != null && answer[0].contains("13900001111"));
		HttpConnectBase.sAtok = "wrong-atok";
		// Cleared so the wait below ends only on the second answer; answer[1] is still null
		// because the first call succeeded.
		answer[0] = null;
		HttpConnectBase.getUserInfoUrl(callBack);
		TestSupport.idleUntil(() -> answer[0] != null || answer[1] != null);
		assertEquals("403", answer[1]);
	}

	/** A user file that cannot be read counts as none: a new anonymous account is registered and the file rewritten. */
	@Test
	public void unreadableUserFileMeansRegistration() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), ".huiwan/user.dat");
		file.getParentFile().mkdirs();
		// Bytes that readSDFile cannot decode as a user file.
		Files.write(file.toPath(), "not an encrypted user file".getBytes());
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleUntil(() -> !PreferenceUtils.getUid(app).isEmpty());
		assertTrue(server.profiles().containsKey(PreferenceUtils.getUid(app)));
		// The file has been rewritten and now reads back with the new uid.
		assertEquals(PreferenceUtils.getUid(app), EntryptLocalUser.readSDFile().get(Constact.UID));
	}
}
