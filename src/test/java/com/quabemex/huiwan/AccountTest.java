/*
 * Robolectric tests that drive the phone login, feedback, settings and about screens and the
 * shared slide show, progress bar and dialog helpers against the StoreServer from TestSupport.
 * Tests that need signed requests first register an anonymous account through HttpConnectBase.
 * Each test then launches activities, types into fields and clicks, and polls with
 * TestSupport.idleUntil until an asynchronous reply changes the screen. Results are read from the
 * latest ShadowDialog, from preferences and static fields, and from the server's own records of
 * profiles, feedbacks, request hits and issued codes. Server settings a test changes are put back
 * in finally blocks.
 */
package com.quabemex.huiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.download.DownloadManager;
import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.ui.AboutActivity;
import com.quabemex.huiwan.ui.FeedBackActivity;
import com.quabemex.huiwan.ui.LoginActivity;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.ui.SettingActivity;
import com.quabemex.huiwan.updata.UpdataService;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.EntryptLocalUser;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.util.ToastUtil;
import com.quabemex.huiwan.view.CyProgressBar;
import com.quabemex.huiwan.view.SlideShowView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StoreServer;

/** Login by phone, feedback, settings, about (J12-J15) and the shared components (J24). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Phone number bound by the login tests; server.codeFor looks up the code issued for it.
	 */
	private static final String MOBILE = "13800138000";
	private StoreServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Fetched before every test, so each test's hit counts and code lookups use the current
		// server object.
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** The anonymous account, registered as MainActivity does. */
	private void register() throws Exception {
		// Same call MainActivity makes; it runs asynchronously, so the method returns only once a
		// non-empty uid has been stored.
		HttpConnectBase.getRegistByAsynPost(app);
		TestSupport.idleUntil(() -> !PreferenceUtils.getUid(app).isEmpty());
	}

	private static String shown(int id) {
		// ShadowDialog.getLatestDialog is null before any dialog is shown, so this throws if
		// called too early; replies that come from the network are awaited with promptUntil
		// instead.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private static String prompt() {
		return shown(R.id.dialog_content);
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static <T extends Activity> T launch(Class<T> type) {
		// setup() takes the activity through create, start, postCreate, resume and visible, so
		// layouts and click handlers are live on return.
		return Robolectric.buildActivity(type).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void promptUntil(String content) throws Exception {
		// Checks for a dialog before calling prompt(), which would throw on null. Matching the
		// exact text skips older dialogs still on record.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && content.equals(prompt()));
	}

	/** Waits for the choose dialog of a newer version, presses OK and returns where UpdataService will save it. */
	private String acceptUpdate(Activity screen) throws Exception {
		// Only a dialog with an ok_btn counts, so a plain prompt shown earlier does not satisfy
		// the wait.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		// Pressing OK must have started UpdataService; getNextStartedService also removes that
		// entry from the queue.
		assertEquals(UpdataService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
		// UpdataService.values is keyed by the download URL of the newest version; the value is
		// the path the callers check.
		return UpdataService.values.get("http://api-server.example:8000/files/huiwan-5.apk");
	}

	@Test
	public void loginBindsThePhoneByCodeAndLogsOut() throws Exception { // J12
		register();
		// Taken before binding so the server profile of this same account can be looked up
		// afterwards.
		String uid = PreferenceUtils.getUid(app);
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.bind_mno, MOBILE);
		click(login, R.id.btn_getKey);
		// The prompt layout only appears after the server answers the code request.
		TestSupport.idleUntil(() -> login.findViewById(R.id.getkey_prompt_layout).getVisibility() == View.VISIBLE);
		// The countdown label must read 110 to 115 followed by the unit, which allows for a few
		// seconds of idling since the request.
		assertTrue(text(login, R.id.btn_getKey).matches("11[0-5] 秒"));
		// The button stays unclickable while the countdown runs, which blocks a second request.
		assertFalse(login.findViewById(R.id.btn_getKey).isClickable());
		// Uses the code the server really issued, so a successful bind proves the whole round
		// trip.
		type(login, R.id.bind_mno_key, server.codeFor(MOBILE));
		click(login, R.id.button_login);
		// The screen finishes only after the bind is accepted.
		TestSupport.idleUntil(login::isFinishing);

		// The server profile, the preferences, the static HttpConnectBase fields and the encrypted
		// local user file must all hold the same uid, token and time.
		Map<String, String> profile = server.profiles().get(uid);
		assertEquals(MOBILE, profile.get("mobile"));
		assertEquals(MOBILE, PreferenceUtils.getLoginPhonenum(app));
		assertEquals(profile.get("atok"), HttpConnectBase.sAtok);
		assertEquals(profile.get("atok"), PreferenceUtils.getAtok(app));
		assertEquals(uid, HttpConnectBase.sUserID);
		assertEquals(profile.get("time"), PreferenceUtils.getAtokTime());
		Map<String, String> local = EntryptLocalUser.readSDFile();
		assertEquals(Arrays.asList(uid, profile.get("atok"), profile.get("time"), Constact.NORMALUSER),
				Arrays.asList(local.get(Constact.UID), local.get(Constact.ATOK), local.get(Constact.TIME), local.get(Constact.USERTYPE)));

		LoginActivity again = launch(LoginActivity.class);
		// The stored number is shown masked: first three and last four digits kept.
		assertEquals("138****8000", text(again, R.id.phone_num));
		click(again, R.id.exit_btn);
		// Logging out clears the local phone preference at once, without waiting for the network.
		assertEquals("", PreferenceUtils.getLoginPhonenum(app));
		assertTrue(again.isFinishing());

		// the account keeps its phone on the server: a second bind is refused
		LoginActivity third = launch(LoginActivity.class);
		type(third, R.id.bind_mno, "13900139000");
		click(third, R.id.btn_getKey);
		// Waits on the server rather than on the screen, because only the issued code is needed
		// here.
		TestSupport.idleUntil(() -> server.codeFor("13900139000") != null);
		type(third, R.id.bind_mno_key, server.codeFor("13900139000"));
		click(third, R.id.button_login);
		// The account already has a phone on the server, so the server refuses and its message is
		// shown; the screen must stay open.
		promptUntil("用户已经绑定过手机");
		assertFalse(third.isFinishing());
	}

	@Test
	public void loginFieldsAreCheckedBeforeAnyRequest() throws Exception {
		// Baseline of both endpoints; the last assertion requires that none of the refusals below
		// reached the server.
		int requests = server.hits("/verificationcodes/") + server.hits("/mobilenumbers/");
		LoginActivity login = launch(LoginActivity.class);
		EditText mno = (EditText) login.findViewById(R.id.bind_mno);
		EditText key = (EditText) login.findViewById(R.id.bind_mno_key);
		// Every prompt below is read without waiting, so the field checks must run synchronously
		// as the text changes.
		mno.setText("138");
		mno.append("a"); // the phone keypad (inputType phone) has no letters
		assertEquals("138", mno.getText().toString());
		mno.append("-"); // but other symbols
		assertEquals("138", mno.getText().toString());
		// A partial number already raises the prompt for an unfinished entry.
		assertEquals(str(R.string.bind_error_no), prompt());
		mno.append("001380000");
		assertEquals(MOBILE, mno.getText().toString());
		// At eleven digits a separate prompt is shown.
		assertEquals(str(R.string.bind_error11), prompt());
		mno.setText("138");
		mno.getText().insert(1, "-"); // a symbol typed mid-number
		assertEquals("138", mno.getText().toString());
		mno.setText("1380013800012"); // a pasted number too long
		// A thirteen-digit paste is cut to its first eleven digits.
		assertEquals(MOBILE, mno.getText().toString());
		mno.setText("12345678901");
		// Eleven digits that the check still rejects get the generic error prompt.
		assertEquals(str(R.string.bind_error), prompt());

		mno.setText("");
		// An empty number is refused before any code request.
		click(login, R.id.btn_getKey);
		assertEquals(str(R.string.phonenum_no), prompt());
		mno.setText("1380013");
		click(login, R.id.btn_getKey);
		assertEquals(str(R.string.phonenum_error), prompt());
		// Login checks the number before the code, so a short number reports the number error, not
		// a missing code.
		click(login, R.id.button_login);
		assertEquals(str(R.string.bind_error), prompt());
		mno.setText("");
		click(login, R.id.button_login);
		assertEquals(str(R.string.phonenum_no), prompt());
		mno.setText(MOBILE);
		click(login, R.id.button_login);
		// With a valid number, an empty code field is reported next.
		assertEquals(str(R.string.key_no), prompt());
		key.setText("123");
		click(login, R.id.button_login);
		assertEquals(str(R.string.key_error), prompt());
		key.setText("123456");
		// Puts the cursor after the sixth digit so the append below goes through the input filter,
		// which keeps the code at six digits.
		key.setSelection(6);
		key.append("7"); // typed at the cursor
		assertEquals("123456", key.getText().toString());
		assertEquals(requests, server.hits("/verificationcodes/") + server.hits("/mobilenumbers/"));
	}

	@Test
	public void loginShowsWhyTheServerRefused() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.bind_mno, MOBILE);
		// No account exists yet, so the server refuses the unsigned request and the failure prompt
		// appears.
		click(login, R.id.btn_getKey); // no account yet: the server refuses the unsigned request
		promptUntil(str(R.string.bind_getkey_error));

		register();
		// Calls the click handler directly, so the button's clickable state plays no part.
		login.getMnokeyClick(null);
		promptUntil(str(R.string.bind_getkey_right));
		// Chooses a code that cannot match: if the server issued 000000 it types 000001, otherwise
		// 000000.
		type(login, R.id.bind_mno_key, "000000".equals(server.codeFor(MOBILE)) ? "000001" : "000000");
		click(login, R.id.button_login);
		promptUntil("验证码错误");

		// A lifetime of 0 makes every issued code expire at once; the sleep below makes sure time
		// has passed before the code is submitted.
		server.setCodeLifetimeMillis(0);
		try {
			login.getMnokeyClick(null);
			promptUntil(str(R.string.bind_getkey_right));
			Thread.sleep(5);
			type(login, R.id.bind_mno_key, server.codeFor(MOBILE));
			click(login, R.id.button_login);
			promptUntil("验证码已过期");
		} finally {
			// Restores a ten-minute lifetime even when an assertion fails.
			server.setCodeLifetimeMillis(10 * 60 * 1000);
		}
		// None of the refused attempts may store a phone locally.
		assertEquals("", PreferenceUtils.getLoginPhonenum(app));
	}

	@Test
	public void feedbackIsCheckedThenSent() throws Exception { // J13
		register();
		// Gives the static MainActivity.mcontext a live activity before the feedback screen runs;
		// the update check test below does the same.
		MainActivity.mcontext = launch(Activity.class);
		FeedBackActivity feedback = launch(FeedBackActivity.class);
		// Checks run in order: empty text, then empty email, then an address without a dot in its
		// domain. Each one stops before any request.
		click(feedback, R.id.submit_btn);
		assertEquals(str(R.string.feedback_no), prompt());
		type(feedback, R.id.et_feedbackText, "下载很快，希望多些棋牌游戏");
		click(feedback, R.id.submit_btn);
		assertEquals(str(R.string.feedback_emil_no), prompt());
		type(feedback, R.id.et_feedbackyouxiang, "player@example");
		click(feedback, R.id.submit_btn);
		assertEquals(str(R.string.feedback_emil_error), prompt());
		type(feedback, R.id.et_feedbackyouxiang, "player@example.com");
		click(feedback, R.id.submit_btn);
		// The screen finishes only once the server has accepted the feedback.
		TestSupport.idleUntil(feedback::isFinishing);

		List<Map<String, String>> sent = server.feedbacks();
		// Only the newest entry is checked, since earlier tests may have sent feedback too.
		Map<String, String> last = sent.get(sent.size() - 1);
		assertEquals(Arrays.asList(PreferenceUtils.getUid(app), "下载很快，希望多些棋牌游戏", "player@example.com"),
				Arrays.asList(last.get("uid"), last.get("ctxt"), last.get("email")));
		// The success prompt is still the latest dialog after the screen closes.
		assertEquals(str(R.string.feedback_ok), prompt());
	}

	@Test
	public void settingsSaveTogglesAndOfferTheUpdate() throws Exception { // J14
		register();
		SettingActivity settings = launch(SettingActivity.class);
		assertEquals("当前版本  v1.3.0", text(settings, R.id.clear_text));
		ToggleButton push = (ToggleButton) settings.findViewById(R.id.push_togbtn);
		// Push starts enabled; each toggle writes the preference and stops or resumes the push
		// service to match.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(PreferenceUtils.getPush(app));
		assertTrue(JPushInterface.isPushStopped(app));
		push.performClick();
		assertTrue(PreferenceUtils.getPush(app));
		assertFalse(JPushInterface.isPushStopped(app));
		click(settings, R.id.delete_togbtn);
		// The delete option starts on, so one click turns it off.
		assertFalse(PreferenceUtils.getDelete(app));

		// The handler is called with a null View, as the tests do for every onClick method.
		settings.CheckUpdate(null);
		// The path must end with the file name of the newer version the server offers.
		assertTrue(acceptUpdate(settings).endsWith("/huiwan/1.4.0.apk"));
		settings.AboutUs(null);
		// getNextStartedActivity removes what it returns, so the next check sees only the feedback
		// screen.
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.feedback(null);
		assertEquals(FeedBackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutTellsOfTheNewerVersion() throws Exception { // J15
		register();
		AboutActivity about = launch(AboutActivity.class);
		// The about screen checks for updates on its own when it opens and reports the newer
		// version.
		TestSupport.idleUntil(() -> "有新版本".equals(text(about, R.id.ver_text)));
		about.ShareFriend(null);
		// Sharing goes through a chooser; Intent.createChooser wraps the real send intent in
		// EXTRA_INTENT.
		Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain 汇玩 v1.3.0", share.getAction() + " " + share.getType() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
		about.CheckForUpdates(null);
		assertTrue(acceptUpdate(about).endsWith("/huiwan/1.4.0.apk"));
	}

	@Test
	public void updateCheckWithoutNewerVersionSaysSo() throws Exception {
		MainActivity.mcontext = launch(Activity.class);
		SettingActivity settings = launch(SettingActivity.class);
		// Without an account the server refuses, and the screen reports a failed check instead of
		// no update.
		settings.CheckUpdate(null); // no account yet: the server refuses, the check failed
		promptUntil(str(R.string.dlg_content2));
		register();
		// With this newest version the check reports no newer version, shown as dlg_content1.
		server.setNewestVersion(4);
		try {
			settings.CheckUpdate(null);
			promptUntil(str(R.string.dlg_content1));
			// Kept so the wait below only accepts a dialog shown by the about screen's own check.
			Dialog first = ShadowDialog.getLatestDialog();
			assertEquals(str(R.string.dlg_title2), shown(R.id.dialog_title));
			launch(AboutActivity.class).CheckForUpdates(null);
			TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != first && str(R.string.dlg_content1).equals(prompt()));
		} finally {
			// Restores the version that acceptUpdate's download URL expects.
			server.setNewestVersion(5);
		}
	}

	/**
	 * Banner entry for SlideShowView; ot and rgb choose the action and the button background
	 * checked in the tests.
	 */
	private static Appinfo banner(String ot, String rgb, String url) {
		Appinfo a = new Appinfo();
		a.setAppName("宝石消消乐");
		a.setAppPackageName("com.example.gems");
		a.setAppId("101");
		a.setAppUrl(url);
		a.setmAppOt(ot);
		a.setmAppRgb(rgb);
		a.setmAppBs("http://tomcat1.appstore.example/files/banner-1.png");
		return a;
	}

	@Test
	public void slideShowOffersEachBanner() throws Exception { // J24
		Activity host = launch(Activity.class);
		SlideShowView show = new SlideShowView(host);
		String apk = "http://tomcat1.appstore.example/files/game-101.apk";
		// Type 1 opens a page in the browser; type 0 downloads the apk, as the clicks below show.
		Appinfo open = banner("1", "255152184", "http://tomcat1.appstore.example/pages/gems.html");
		Appinfo game = banner("0", "116221118", apk);
		show.setImageUris(Arrays.asList(open, game), host);
		Button button = (Button) show.findViewById(R.id.game_cate_bannerbtn);
		ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
		// instantiateItem hands back the page view so touch events can be sent to it.
		View page = (View) pager.getAdapter().instantiateItem((View) pager, 0);
		// Holding the page keeps auto-play from moving the pager while the tests inspect it.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // holds the auto-play
		assertEquals(R.drawable.reco_banner_down_fen, shadowOf(button.getBackground()).getCreatedFromResId());

		pager.setCurrentItem(1);
		LinearLayout dots = (LinearLayout) show.findViewById(R.id.linearlayout);
		// Only the dot of the current page uses the focused drawable.
		for (int i = 0; i < 2; i++)
			assertEquals(i == 1 ? R.drawable.dot_focused : R.drawable.dot_normal, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		assertEquals("  免费下载", button.getText().toString());
		assertEquals(R.drawable.reco_banner_down_cuilv, shadowOf(button.getBackground()).getCreatedFromResId());
		// Clicking a download banner shows the toast and registers the apk URL with
		// DownloadManager.
		button.performClick();
		assertEquals(str(R.string.game_down_yiyou), ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = DownloadService.getDownloadManager(host);
		assertTrue(downloads.urlMAP.containsKey(apk));
		// Stops the download so it does not keep running into later tests.
		downloads.stopDownload(game);

		pager.setCurrentItem(0);
		assertEquals("  打开试玩", button.getText().toString());
		button.performClick();
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The open banner starts ACTION_VIEW with the banner's URL as data.
		assertEquals(open.getAppUrl(), view.getDataString());
	}

	@Test
	public void slideShowPlaysLateBannersAndStopsWithItsScreen() throws Exception { // J24
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		SlideShowView show = new SlideShowView(screen.get());
		screen.get().setContentView(show);
		// Real time passes, so auto-play's scheduled executor ticks at least once while there are
		// no banners yet.
		Thread.sleep(4500); // auto-play's first tick comes before the banners
		show.setImageUris(Arrays.asList(banner("1", "255152184", "http://a/1"), banner("0", "116221118", "http://a/2")), screen.get());
		final ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
		// Auto-play must still advance once banners arrive late.
		TestSupport.idleUntil(() -> pager.getCurrentItem() == 1);
		show.setImageUris(Arrays.asList(banner("0", "116221118", "http://a/2")), screen.get()); // a refresh with fewer banners
		// A refresh replaces the pages rather than adding to them.
		assertEquals(1, pager.getAdapter().getCount());
		// Tearing the screen down must shut down the private executor, which is read by reflection
		// below.
		screen.pause().stop().destroy();
		Field player = SlideShowView.class.getDeclaredField("scheduledExecutorService");
		player.setAccessible(true);
		assertTrue(((ExecutorService) player.get(show)).isShutdown());
	}

	@Test
	public void progressBarAndDialogsDoTheirPart() throws Exception { // J24
		Activity host = launch(Activity.class);
		CyProgressBar bar = new CyProgressBar(host);
		// Laid out and measured at 400 by 20 so the tag's slide distance can be worked out from
		// the width.
		bar.layout(0, 0, 400, 20);
		bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		bar.setProgress(25);
		assertEquals(25, ((ProgressBar) bar.getChildAt(0)).getProgress());
		// Lets the slide animation finish before the scroll offset is read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		View tag = bar.getChildAt(1);
		tag.computeScroll();
		// 25 percent of 400 is 100, and a negative scrollX moves the tag right by that much.
		assertEquals(-100, tag.getScrollX());
		bar.setProgress(50);
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// A new target during a running slide replaces the old one: the tag ends at 75 percent of
		// 400, scrollX -300, not at 50.
		bar.setProgress(75); // while the slide to 50 runs
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		tag.computeScroll();
		assertEquals(-300, tag.getScrollX());

		// Type 1 shows the dlg_ok icon and closes itself after about two seconds: still showing at
		// 1900 ms and gone by 2000 ms.
		ToastUtil.showPromptDialog(host, 1, "检查更新", "当前已是最新版本");
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("检查更新", shown(R.id.dialog_title));
		assertEquals("当前已是最新版本", prompt());
		ImageView icon = (ImageView) prompt.findViewById(R.id.icon_dlg);
		assertEquals(R.drawable.dlg_ok, shadowOf(icon.getDrawable()).getCreatedFromResId());
		shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(prompt.isShowing());
		shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(prompt.isShowing());

		final List<String> chosen = new ArrayList<String>();
		ToastUtil.MyRequestCallBack<String> choice = new ToastUtil.MyRequestCallBack<String>() {
			public void onClickOk() {
				chosen.add("ok");
			}

			public void onClickNo() {
				chosen.add("no");
			}
		};
		ToastUtil.showChooseDialog(host, "发现新版本", choice);
		Dialog choose = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", shown(R.id.dialog_title));
		// OK closes the dialog and calls onClickOk.
		choose.findViewById(R.id.ok_btn).performClick();
		assertFalse(choose.isShowing());
		ToastUtil.showChooseDialog(host, "发现新版本", choice);
		ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
		// The list records that each button ran its own callback, in click order.
		assertEquals(Arrays.asList("ok", "no"), chosen);

		ToastUtil.showWaitDialog(host);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		ToastUtil.cancleWaitDialog(host);
		// cancleWaitDialog closes the dialog that showWaitDialog opened for the same host.
		assertFalse(wait.isShowing());
	}
}
