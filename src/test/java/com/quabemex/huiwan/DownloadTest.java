/*
 * Runs the app's download flows end to end against the local test server from TestSupport: the
 * game detail page and screenshot viewer, downloading with pause, resume and install, the
 * downloads tab with drag to reorder and drag to uninstall, the self-update service, install and
 * removal reporting, and download states restored after a restart. setUp records every download
 * broadcast as "action url", and the tests wait on that list, on Appinfo states or on started
 * intents. Each wait goes through TestSupport.idleUntil. The server's chunk delay slows transfers
 * so that a pause can land before the download finishes.
 */
package com.quabemex.huiwan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.download.DownloadManager;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.receive.InstallFinishReceiver;
import com.quabemex.huiwan.ui.LoginActivity;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.ui.category.CategoryListActivity;
import com.quabemex.huiwan.ui.category.GameDetailActivity;
import com.quabemex.huiwan.ui.category.GameDetailBigimgActivity;
import com.quabemex.huiwan.ui.recommendation.MoreRecoActivity;
import com.quabemex.huiwan.updata.UpdataService;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.view.MyProgress;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StoreServer;

/** J9 detail, J10 downloading, J11 downloads tab, J16 self-update, J17 install tracking; the download states. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Base URL of the server's file area, so screenshot tags and apk URLs are built by appending a
	 * file name.
	 */
	private static final String FILES = "http://tomcat1.appstore.example/files/", VIEW = Intent.ACTION_VIEW;
	private StoreServer server;
	private Application app;
	/**
	 * Shared by setUp's receiver and the tests, and filled only on the main looper as local
	 * broadcasts are delivered.
	 */
	private final List<String> broadcasts = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// A fresh Application per test, but the same server object, so per-test changes such as
		// the chunk delay carry over from earlier steps of the same test.
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		// Registers all six download actions, so each test can assert on any of them, including
		// failure.
		for (String a : new String[] { "waiting", "start", "onloading", "stop", "failure", "success" })
			filter.addAction("com.huiwan.download." + a);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The prefix "com.huiwan.download." is 20 characters, so substring(20) keeps only
				// the action name; a pause of a given url is recorded as "stop " followed by that
				// url.
				broadcasts.add(intent.getAction().substring(20) + " " + intent.getStringExtra("appdownloadurl"));
			}
		}, filter);
	}

	/** A category's list with this many games, as CategoryListActivity opens; 棋牌桌游 (3) holds 快乐斗地主 and 中国象棋. */
	private CategoryListActivity categoryList(String cate, String catid, int games) throws Exception {
		Intent it = new Intent(app, CategoryListActivity.class).putExtra("cate", cate).putExtra("catid", catid);
		CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, it).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.mlist_cate);
		// The adapter counts a header and a footer around the games, so a category of 2 games is
		// ready at a count of 4.
		TestSupport.idleUntil(() -> rows.getAdapter().getCount() == games + 2); // header, games, footer
		return list;
	}

	/** Taps the first game of the list: the intent that opens its detail. */
	private Intent openDetail() throws Exception {
		// Category 3 is used because its first game, id 115, is the one the detail and download
		// tests check.
		CategoryListActivity list = categoryList("棋牌桌游", "3", 2);
		((ListView) list.findViewById(R.id.mlist_cate)).performItemClick(null, 1, 0);
		// Position 0 is the header, so clicking position 1 opens the first game.
		return shadowOf(list).getNextStartedActivity();
	}

	/** Waits for a started activity with this action (or class name); returns the last such one. */
	private Intent started(String what) throws Exception {
		// Uses a one-element array because the lambda cannot assign a local variable.
		final Intent[] hit = { null };
		TestSupport.idleUntil(() -> {
			// Drains the whole started-activity queue on each poll, so intents that do not match
			// are consumed and lost, and later calls see only newer starts.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
				if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName()))
					hit[0] = i;
			return hit[0] != null;
		});
		return hit[0];
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole body into memory; the tests compare it byte for byte with the downloaded
		// file.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0, so a DOWN and its later
		// UP are sent as separate calls, each with its own timestamp.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void detailShowsTheGameAndItsScreenshots() throws Exception { // J9
		Intent open = openDetail();
		assertEquals(GameDetailActivity.class.getName(), open.getComponent().getClassName());
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, open).setup().get();
		assertEquals("快乐斗地主", ((TextView) detail.findViewById(R.id.gamedetail_top_appname)).getText().toString());
		assertEquals("快乐斗地主", ((TextView) detail.findViewById(R.id.gamedetail_toptext)).getText().toString());
		assertEquals("类       型:棋牌桌游", ((TextView) detail.findViewById(R.id.gamedetail_top_catetext)).getText().toString());
		assertEquals("游戏版本:6.2.0", ((TextView) detail.findViewById(R.id.gamedetail_top_appversion)).getText().toString());
		assertEquals("游戏大小:30.6", ((TextView) detail.findViewById(R.id.gamedetail_top_appsize)).getText().toString());
		assertEquals("98733人已下载", ((TextView) detail.findViewById(R.id.gamedetail_top_appdown)).getText().toString());
		assertEquals("三人斗地主，随时开局", ((TextView) detail.findViewById(R.id.gamedetail_bottom_desc1)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.gamedetail_bottom_desc)).getText().toString().startsWith("经典三人斗地主"));
		assertEquals("斗地主,棋牌", ((TextView) detail.findViewById(R.id.game_guanjianzi)).getText().toString());
		assertEquals("来源: 官方", ((TextView) detail.findViewById(R.id.gamedetail_laiyuan)).getText().toString());
		// Formats with the JVM's default time zone, the same as the activity's formatter, so the
		// expected date follows the machine the test runs on.
		assertEquals("更新时间：" + new SimpleDateFormat("yyyy-MM-dd").format(1716000000000L),
				((TextView) detail.findViewById(R.id.gamedetail_gengxinshijian)).getText().toString());
		assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.gamedetail_top_ratingBar)).getRating(), 0.01);
		assertEquals("下载30.6MB", ((TextView) detail.findViewById(R.id.gamedetail_bottom_down)).getText().toString());

		LinearLayout shots = (LinearLayout) detail.findViewById(R.id.show_pic_linaerlayout);
		assertEquals(5, shots.getChildCount());
		for (int n = 0; n < 5; n++)
			assertEquals(FILES + "shot-115-" + (n + 1) + ".png", shots.getChildAt(n).getTag());
		shots.getChildAt(2).performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(GameDetailBigimgActivity.class.getName(), big.getComponent().getClassName());
		// Tapping the third tile passes its 0-based index 2 to the viewer, and the viewer's
		// gallery opens on that index.
		assertEquals(2, big.getIntExtra("pos", -1));
		assertEquals(5, ((List<?>) big.getSerializableExtra("imgslist")).size());
		GameDetailBigimgActivity viewer = Robolectric.buildActivity(GameDetailBigimgActivity.class, big).setup().get();
		Gallery gallery = (Gallery) viewer.findViewById(R.id.gamedetail_bigimg_gallery);
		assertEquals(2, gallery.getSelectedItemPosition());
		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		assertTrue(viewer.isFinishing());

		Appinfo game = Constact.detailMapData.get(open.getStringExtra(Constact.TIAOZHUANAPPURL));
		// A progress of 16384 with no file length set yet, and the state CANCELLED; a rebuilt
		// detail page must still show its progress control.
		game.setProgress(16384); // a download stopped before its length was known
		game.setState(State.CANCELLED);
		detail = Robolectric.buildActivity(GameDetailActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.progid).getVisibility());

		// 三国塔防 (113) has two screenshots: two tiles, a gallery of two and a viewer of two
		CategoryListActivity adventure = categoryList("动作冒险", "2", 3);
		ListView rows = (ListView) adventure.findViewById(R.id.mlist_cate);
		int row = 1;
		// Walks the rows from 1, past the header, because the row of this game in category 2 is
		// not assumed.
		while (!"三国塔防".equals(((Appinfo) rows.getItemAtPosition(row)).getAppName()))
			row++;
		rows.performItemClick(null, row, 0);
		detail = Robolectric.buildActivity(GameDetailActivity.class, shadowOf(adventure).getNextStartedActivity()).setup().get();
		shots = (LinearLayout) detail.findViewById(R.id.show_pic_linaerlayout);
		assertEquals(2, shots.getChildCount());
		assertEquals(FILES + "shot-113-2.png", shots.getChildAt(1).getTag());
		assertEquals(2, ((Gallery) detail.findViewById(R.id.gamedetail_center_gallery)).getCount());
		shots.getChildAt(1).performClick();
		big = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, big.getIntExtra("pos", -1));
		viewer = Robolectric.buildActivity(GameDetailBigimgActivity.class, big).setup().get();
		assertEquals(2, ((Gallery) viewer.findViewById(R.id.gamedetail_bigimg_gallery)).getCount());
	}

	@Test
	public void detailDownloadsPausesContinuesInstallsAndSurvivesRestart() throws Exception { // J10
		Intent open = openDetail();
		final Appinfo game = Constact.detailMapData.get(open.getStringExtra(Constact.TIAOZHUANAPPURL));
		final String url = FILES + "game-115.apk";
		assertEquals(url, game.getAppUrl());
		byte[] full = fetch(url);
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, open).setup().get();
		// A 100 ms delay per chunk keeps the transfer running long enough to check its progress
		// and then pause it.
		server.setChunkDelayMillis(100);
		detail.findViewById(R.id.gamedetail_bottom_down).performClick();
		assertEquals(app.getString(R.string.game_down_yiyou), ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntil(() -> game.getProgress() >= 16384);
		assertEquals(full.length, game.getFileLength());
		// A manager built fresh from storage reads this running download as CANCELLED, which is
		// what an app restart in the middle of a download would see.
		assertEquals(State.CANCELLED, new DownloadManager(app).urlMAP.get(url).getState()); // a restart mid-way

		detail.findViewById(R.id.progid).performClick(); // pause
		TestSupport.idleUntil(() -> broadcasts.contains("stop " + url));
		assertEquals(State.CANCELLED, game.getState());
		long partial = new File(game.getFileSavePath()).length();
		// The partial file must hold at least the 16384 bytes already seen, and less than the
		// whole apk.
		assertTrue(partial >= 16384 && partial < full.length);
		final List<Long> resumed = new ArrayList<Long>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Records the progress at each loading broadcast; the first value is checked
				// against the partial length to show the download resumes from the file instead of
				// from zero.
				resumed.add(game.getProgress());
			}
		}, new IntentFilter("com.huiwan.download.onloading"));
		detail.findViewById(R.id.progid).performClick(); // continue
		TestSupport.idleUntil(() -> game.getState() == State.SUCCESS);
		assertTrue(resumed.get(0) > partial);

		// The apk is saved under the download directory and named after the game's package.
		File apk = new File(Constact.DOWNFILEPATH + "org.example.games.doudizhu.apk");
		assertEquals(apk.getPath(), game.getFileSavePath());
		assertArrayEquals(full, Files.readAllBytes(apk.toPath()));
		// Every state broadcast except failure must have been sent for this url by the end of the
		// pause and resume.
		for (String a : new String[] { "waiting", "start", "onloading", "stop", "success" })
			assertTrue(a, broadcasts.contains(a + " " + url));
		Intent install = started(VIEW);
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Lets the success handling update the bottom button to its install label.
		ShadowLooper.idleMainLooper();
		assertEquals("安装", ((TextView) detail.findViewById(R.id.gamedetail_bottom_down)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.gamedetail_bottom_down).getVisibility());

		Appinfo saved = new DownloadManager(app).urlMAP.get(url);
		assertEquals(State.SUCCESS, saved.getState());
		assertEquals(apk.getPath(), saved.getFileSavePath());
		assertEquals(full.length, saved.getFileLength());

		// A PackageInfo with only a package name has no launcher activity, so tapping the button
		// starts no activity.
		PackageInfo installed = new PackageInfo(); // installed, but with no launcher activity
		installed.packageName = game.getAppPackageName();
		shadowOf(app.getPackageManager()).installPackage(installed);
		detail.findViewById(R.id.gamedetail_bottom_down).performClick(); // 打开 has nothing to open
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadsTabListsDragsUninstallsAndShowsTheAccount() throws Exception { // J11
		// A logged-in phone number is shown with its middle four digits replaced by asterisks.
		PreferenceUtils.setLoginPhonenum(app, "13812345678");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView home = (ListView) main.findViewById(R.id.game_new_list);
		// Needs at least three home games, because items 0 to 2 are queued below.
		TestSupport.idleUntil(() -> home.getAdapter().getCount() > 2);
		View tab = main.findViewById(R.id.game_downBtn);
		tab.performClick();
		TextView empty = (TextView) main.findViewById(R.id.app_show_no_task);
		TextView phone = (TextView) main.findViewById(R.id.phone_num);
		assertEquals("138****5678", phone.getText().toString());
		assertEquals(app.getString(R.string.no_download_success_game), empty.getText().toString());
		main.findViewById(R.id.app_onloading_btn).performClick();
		assertEquals(app.getString(R.string.no_onloading_game), empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());

		final Appinfo a = (Appinfo) home.getAdapter().getItem(0), b = (Appinfo) home.getAdapter().getItem(1),
				c = (Appinfo) home.getAdapter().getItem(2);
		DownloadManager manager = DownloadService.getDownloadManager(main);
		manager.addNewDownload(a);
		manager.addNewDownload(b);
		TestSupport.idleUntil(() -> a.getState() == State.SUCCESS && b.getState() == State.SUCCESS);
		// Drains the install intents from a and b, so later started(VIEW) calls match only c's
		// install.
		started(VIEW);
		// 200 ms per chunk keeps c in LOADING while the downloading tab is opened and its tile is
		// paused.
		server.setChunkDelayMillis(200);
		manager.addNewDownload(c);
		TestSupport.idleUntil(() -> c.getState() == State.LOADING);
		tab.performClick();
		final GridView grid = (GridView) main.findViewById(R.id.app_onloading_grid);
		TestSupport.idleUntil(() -> grid.getChildCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		grid.getChildAt(0).findViewById(R.id.item_myporgressbar).performClick(); // pause
		TestSupport.idleUntil(() -> broadcasts.contains("stop " + c.getAppUrl()));
		assertEquals(State.CANCELLED, c.getState());
		View paused = grid.getChildAt(0), bin = main.findViewById(R.id.xiezaibtn);
		touch(grid, MotionEvent.ACTION_DOWN, paused.getLeft() + paused.getWidth() / 2, paused.getTop() + paused.getHeight() / 2);
		// Advances the main looper past the long-press timeout, so the held DOWN becomes a drag.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
		// The UP's y is the middle of the bin button, moved into the grid's coordinates by
		// subtracting the grid's top.
		touch(grid, MotionEvent.ACTION_UP, paused.getLeft(), (bin.getTop() + bin.getBottom()) / 2 - grid.getTop());
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity()); // a drop from 正在下载 asks nothing
		// At 50 ms per chunk the tile is bound to the running transfer before it completes.
		server.setChunkDelayMillis(50); // slow enough for the tile to bind to the transfer
		grid.getChildAt(0).findViewById(R.id.item_myporgressbar).performClick(); // continue
		TestSupport.idleUntil(() -> c.getState() == State.SUCCESS);
		assertEquals(Uri.fromFile(new File(c.getFileSavePath())), started(VIEW).getData()); // the tile installs
		// A finished download leaves the downloading grid, so the grid ends empty.
		TestSupport.idleUntil(() -> grid.getChildCount() == 0);

		main.findViewById(R.id.app_download_btn).performClick();
		TestSupport.idleUntil(() -> grid.getChildCount() == 3);
		assertEquals(View.GONE, empty.getVisibility());
		View first = grid.getChildAt(0), second = grid.getChildAt(1);
		touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + first.getWidth() / 2, first.getTop() + first.getHeight() / 2);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
		touch(grid, MotionEvent.ACTION_MOVE, second.getLeft() + second.getWidth() / 2, second.getTop() + second.getHeight() / 2);
		// Moving the first tile over the second swaps them while the drag is still going on,
		// giving the order b, a, c.
		assertEquals(Arrays.asList(b, a, c), Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1), grid.getAdapter().getItem(2)));
		touch(grid, MotionEvent.ACTION_UP, second.getLeft(), (bin.getTop() + bin.getBottom()) / 2 - grid.getTop());
		// The dropped item is a, even though it now sits in the second slot, so the uninstall
		// intent names a's package.
		Intent uninstall = started(Intent.ACTION_DELETE);
		assertEquals(Uri.parse("package:" + a.getAppPackageName()), uninstall.getData());

		TestSupport.idleUntil(() -> grid.getChildCount() == 3);
		grid.getChildAt(0).findViewById(R.id.item_myporgressbar).performClick();
		assertEquals(Uri.fromFile(new File(b.getFileSavePath())), started(VIEW).getData());
		// After the apk is deleted, the same tile downloads it again instead of opening the
		// installer.
		assertTrue(new File(b.getFileSavePath()).delete()); // its apk gone, the tile downloads it again
		server.setChunkDelayMillis(50);
		grid.getChildAt(0).findViewById(R.id.item_myporgressbar).performClick();
		main.findViewById(R.id.app_onloading_btn).performClick();
		TestSupport.idleUntil(() -> b.getState() == State.SUCCESS);
		assertEquals(Uri.fromFile(new File(b.getFileSavePath())), started(VIEW).getData());
		TestSupport.idleUntil(() -> grid.getChildCount() == 0);
		// An empty phone number counts as logged out, so the account area shows the 未登录 label and
		// opens LoginActivity.
		PreferenceUtils.setLoginPhonenum(app, "");
		tab.performClick();
		assertEquals("未登录", phone.getText().toString());
		main.findViewById(R.id.account_info_btn).performClick();
		started(LoginActivity.class.getName());
	}

	@Test
	public void selfUpdateDownloadsThenInstalls() throws Exception { // J16
		String url = "http://api-server.example:8000/files/huiwan-5.apk";
		File target = new File(app.getCacheDir(), "huiwan-update.apk");
		// The map is static and keeps entries between tests, so it is cleared before the two
		// entries are added.
		UpdataService.values.clear();
		UpdataService.values.put(url, target.getPath());
		// A second entry whose URL the server does not serve; the test still expects the install
		// intent for the first entry and the service stopping itself.
		UpdataService.values.put(url.replace("-5", "-0"), target.getPath() + ".0"); // not on the server
		ServiceController<UpdataService> service = Robolectric.buildService(UpdataService.class).create();
		Intent install = started(VIEW);
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(fetch(url), Files.readAllBytes(target.toPath()));
		// The service stops itself once its work is done, so the test destroys it only to finish
		// the controller's lifecycle.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void installAndRemovalOfADownloadedGameAreReported() throws Exception { // J17
		String atok = "tok-j17";
		// A registered profile and its token are stored so the app can report installs to the
		// server; setDelete(true) makes it remove the apk after installing.
		PreferenceUtils.setUid(app, server.addProfile(atok, null));
		PreferenceUtils.setAtok(app, atok);
		PreferenceUtils.setDelete(app, true);
		CategoryListActivity list = categoryList("棋牌桌游", "3", 2);
		final ListView rows = (ListView) list.findViewById(R.id.mlist_cate);
		// Child 1 is the first game row after the header, the same game 115.
		rows.getChildAt(1).findViewById(R.id.item_proid).performClick(); // the row's progress button
		assertEquals(app.getString(R.string.game_down_yiyou), ShadowToast.getTextOfLatestToast());
		final Appinfo game = (Appinfo) rows.getAdapter().getItem(1);
		TestSupport.idleUntil(() -> game.getState() == State.SUCCESS
				&& game.getFileSavePath().equals(PreferenceUtils.getInstallPkgInfo(game.getAppPackageName())));
		File apk = new File(game.getFileSavePath());
		assertTrue(apk.exists());

		// Counts the beacons already sent, so the install and removal beacons are found by index
		// after it.
		final int before = server.beacons().size();
		// Robolectric registers manifest receivers without their <data> scheme, so the system's broadcast is delivered directly
		new InstallFinishReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.games.doudizhu")));
		TestSupport.idleUntil(() -> server.beacons().size() > before);
		Map<String, String> added = server.beacons().get(before);
		assertEquals("1110005", added.get("bid"));
		assertEquals("115", added.get("gid"));
		// With the delete preference on, the install beacon comes with the apk removed from disk.
		assertFalse(apk.exists());
		new InstallFinishReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.games.doudizhu")));
		TestSupport.idleUntil(() -> server.beacons().size() > before + 1);
		assertEquals("1110008", server.beacons().get(before + 1).get("bid"));
		assertEquals("115", server.beacons().get(before + 1).get("gid"));
	}

	/**
	 * A minimal record: only id, apk URL and package are set, enough for the download manager,
	 * which uses the URL as the key.
	 */
	private static Appinfo record(int id, String pkg) {
		Appinfo a = new Appinfo();
		a.setAppId(String.valueOf(id));
		a.setAppUrl(FILES + "game-" + id + ".apk");
		a.setAppPackageName(pkg);
		return a;
	}

	@Test
	public void aRowFollowsTheDownloadQueuedForItsGameElsewhere() throws Exception { // J10
		Appinfo starting = record(116, "org.example.games.xiangqi");
		starting.setState(State.LOADING); // its length not known yet
		// The row list holds its own Appinfo objects; the first row's game has the same URL as the
		// download that is queued later.
		Intent more = new Intent(app, MoreRecoActivity.class).putExtra("moregame", new ArrayList<Appinfo>(Arrays.asList(record(115, "org.example.games.doudizhu"), starting)));
		ListView rows = (ListView) Robolectric.buildActivity(MoreRecoActivity.class, more).setup().get().findViewById(R.id.game_moregame_list);
		ShadowLooper.idleMainLooper();
		// A separate object with the same URL, so the row must find the transfer through the
		// manager, not through its own item.
		final Appinfo queued = record(115, "org.example.games.doudizhu"); // as a banner queues it
		server.setChunkDelayMillis(100);
		DownloadService.getDownloadManager(app).addNewDownload(queued);
		TestSupport.idleUntil(() -> queued.getState() == State.LOADING);
		rows.getChildAt(0).findViewById(R.id.item_proid).performClick(); // pause
		// Also stops waiting on SUCCESS so the test fails on the assert instead of hanging if the
		// download finishes first.
		TestSupport.idleUntil(() -> queued.getState() == State.CANCELLED || queued.getState() == State.SUCCESS);
		assertEquals(State.CANCELLED, queued.getState());
		((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		// The button's label is kept in MyProgress's private field text, which is read by
		// reflection after the rows rebind.
		Field label = MyProgress.class.getDeclaredField("text");
		label.setAccessible(true);
		assertEquals("继续", label.get(rows.getChildAt(0).findViewById(R.id.item_proid)));
	}

	@Test
	public void aDownloadLeftUnfinishedContinuesFromItsPartialFile() throws Exception {
		byte[] full = fetch(FILES + "game-116.apk");
		Appinfo left = record(116, "org.example.games.xiangqi");
		left.setFileSavePath(Constact.DOWNFILEPATH + "xiangqi.apk");
		left.setState(State.LOADING);
		new File(Constact.DOWNFILEPATH).mkdirs();
		// Leaves a partial file of the first 20000 bytes and a database row in LOADING, as if the
		// app stopped in the middle of a download.
		Files.write(new File(left.getFileSavePath()).toPath(), Arrays.copyOf(full, 20000));
		DbUtils.create(app).saveOrUpdate(left);

		DownloadManager manager = DownloadService.getDownloadManager(app);
		final Appinfo back = manager.getDownloadInfoList().get(0);
		// On loading, the manager turns a LOADING record with no running transfer into CANCELLED.
		assertEquals(State.CANCELLED, back.getState());
		manager.stopDownload(back); // no transfer to stop: stays cancelled
		assertEquals(State.CANCELLED, back.getState());
		final List<long[]> loading = new ArrayList<long[]>();
		manager.resumeDownload(back, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				loading.add(new long[] { total, current });
			}

			@Override
			public void onSuccess(ResponseInfo<File> info) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		TestSupport.idleUntil(() -> back.getState() == State.SUCCESS);
		// The first loading callback reports the full length as the total and a position past the
		// 20000 bytes already on disk, so the transfer resumed.
		assertEquals(full.length, loading.get(0)[0]);
		assertTrue(loading.get(0)[1] > 20000);
		assertArrayEquals(full, Files.readAllBytes(new File(back.getFileSavePath()).toPath()));
		manager.stopDownload(back); // a finished download stays finished
		assertEquals(State.SUCCESS, back.getState());
		// A second record with the same URL is rejected, and addNewDownload returns false.
		assertFalse(manager.addNewDownload(record(116, "org.example.games.xiangqi")));
	}

	@Test
	public void aMissingPackageFails() throws Exception {
		// Id 999 has no apk on the server, so the request fails.
		final Appinfo gone = record(999, "org.example.games.gone");
		DownloadManager manager = DownloadService.getDownloadManager(app);
		assertTrue(manager.addNewDownload(gone));
		TestSupport.idleUntil(() -> broadcasts.contains("failure " + gone.getAppUrl()));
		assertEquals(State.FAILURE, gone.getState());
		// No bytes were received, so progress stays 0 and no installer is started.
		assertEquals(0, gone.getProgress());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The failure is also saved, so a manager built fresh from storage reads FAILURE.
		assertEquals(State.FAILURE, new DownloadManager(app).urlMAP.get(gone.getAppUrl()).getState());
	}
}
