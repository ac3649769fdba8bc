/*
 * Robolectric tests that open the catalogue screens against the local StoreServer: home tab,
 * categories, ranking, label lists, search, more games and the web page. Screens are started with
 * intents built by to(). Each test waits with TestSupport.idleUntil for network replies, then
 * reads list counts, items, dialogs and toasts. Started activities are taken from the
 * application's queue by started(). Paging is driven by scrolling a list to its end with toEnd,
 * and failures are forced by pointing the HTTP proxy at a closed port until server.useAsProxy
 * restores it.
 */
package com.quabemex.huiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.huiwan.bean.Appinfo;
import com.quabemex.huiwan.ui.GameRecoActivity;
import com.quabemex.huiwan.ui.MainActivity;
import com.quabemex.huiwan.ui.SearchActivity;
import com.quabemex.huiwan.ui.WebActivity;
import com.quabemex.huiwan.ui.category.CategoryListActivity;
import com.quabemex.huiwan.ui.category.GameDetailActivity;
import com.quabemex.huiwan.ui.category.LabelListActivity;
import com.quabemex.huiwan.ui.recommendation.MoreRecoActivity;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.view.MyAdGallery;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StoreServer;

/** The catalogue screens (J3-J8, J22, J23) against the servers' stand-in, and the paging and search rules under them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * Base URL of the apk files in the server's game data, used to check the detail screen's URL
	 * extra.
	 */
	private static final String FILES = "http://tomcat1.appstore.example/files/";
	private StoreServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		// Static flag reset before each test, since a MainActivity from an earlier test may have
		// changed it.
		MainActivity.isactivity = "0";
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Extras are given as key and value pairs: to(X, "cate", "A", "catid", "1") puts two extras.
	 * An odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Intent to(Class<?> screen, String... extras) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2)
			it.putExtra(extras[i], extras[i + 1]);
		return it;
	}

	/** The next activity the app starts, waiting for network answers to arrive. */
	private static Intent started(Class<?> screen) throws Exception {
		final Intent[] it = new Intent[1];
		// getNextStartedActivity removes what it returns, so each call to this method consumes one
		// start; the array carries the value out of the lambda.
		TestSupport.idleUntil(() -> (it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), it[0].getComponent().getClassName());
		return it[0];
	}

	private static View tab(MainActivity main, int fragment) {
		return main.getSupportFragmentManager().findFragmentById(fragment).getView();
	}

	private static int rows(ListView list) {
		// Counts game rows only. Example: 10 games with one header and one footer give getCount
		// 12, so 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Brings the last game row (and the load-more footer under it) into view, as a fling to the end does. */
	private static void toEnd(ListView list) {
		// With one footer after the games, count - 2 is the last game row; idling lets the list
		// report the scroll.
		list.setSelection(list.getCount() - 2);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Points the app at a closed port, so requests get no answer at all (errorNo 0). */
	private static void cutNetwork() throws Exception {
		// Binds a free loopback port and closes it again, so nothing listens there and proxied
		// connections are refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	private static String noMore() {
		return RuntimeEnvironment.getApplication().getString(R.string.cate_game_list_nomore_game);
	}

	private static String toast() {
		// String.valueOf turns a missing toast into the text "null", so the equals checks never
		// dereference null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeTab() throws Exception { // J3
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = tab(main, R.id.game_cateFragment);
		ListView list = home.findViewById(R.id.game_new_list);
		MyAdGallery gallery = home.findViewById(R.id.adgallery);
		LinearLayout dots = home.findViewById(R.id.ovalLayout);
		// The home list must hold 16 entries and the gallery 3 banners, one dot each.
		TestSupport.idleUntil(() -> list.getCount() == 16 && dots.getChildCount() == 3);
		assertEquals(3, gallery.getCount());
		for (int row = 0; row <= 6; row++) {
			View v = list.getAdapter().getView(row, null, list);
			// The marker text shows on rows 0 and 5 only, the rows where row % 5 == 0.
			assertEquals("row " + row, row % 5 == 0, v.findViewById(R.id.rm_text).getVisibility() == View.VISIBLE);
		}
		for (int shown : new int[] { 1, 2, 0 }) { // every 3 s the next banner, and its dot
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertEquals(shown, gallery.getSelectedItemPosition());
			for (int i = 0; i < 3; i++)
				assertEquals(i == shown ? R.drawable.dot_focused : R.drawable.dot_normal,
						shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}

		// A banner click must fetch the app's details once before the detail screen opens.
		int appCalls = server.hits("/api/app");
		gallery.performItemClick(null, 0, 0); // banner type 1, app 101
		Intent detail = started(GameDetailActivity.class);
		assertEquals(appCalls + 1, server.hits("/api/app"));
		assertEquals(FILES + "game-101.apk", detail.getStringExtra(Constact.TIAOZHUANAPPURL));
		assertEquals("宝石消消乐", Constact.detailMapData.get(FILES + "game-101.apk").getAppName());
		// A tap within 3 s of the last one is ignored, so no activity is started.
		gallery.performItemClick(null, 2, 2); // within 3 s of the last tap: ignored
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		gallery.performItemClick(null, 2, 2); // banner type 4
		assertEquals("http://tomcat1.appstore.example/pages/summer.html", started(WebActivity.class).getStringExtra("url"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		gallery.performItemClick(null, 1, 1); // app 113, with two screenshots only
		assertEquals(FILES + "game-113.apk", started(GameDetailActivity.class).getStringExtra(Constact.TIAOZHUANAPPURL));

		int[] buttons = { R.id.mzuixin, R.id.mbiwan, R.id.mzhuanti };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// The three buttons open label lists with tag ids "1", "2" and "3" in order.
			assertEquals(String.valueOf(i + 1), started(LabelListActivity.class).getStringExtra("tagid"));
		}
		home.findViewById(R.id.search_line).performClick();
		started(SearchActivity.class);
	}

	@Test
	public void categoryTab() throws Exception { // J4
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.game_recoBtn).performClick();
		GridView grid = tab(main, R.id.game_RecoFragment).findViewById(R.id.fenlei_grid);
		// The grid loads only once the tab is shown; the item at position 3 carries catid "4".
		TestSupport.idleUntil(() -> grid.isShown() && grid.getCount() == 4);
		grid.performItemClick(null, 3, 3);
		Intent list = started(CategoryListActivity.class);
		assertEquals("体育竞速", list.getStringExtra("cate"));
		assertEquals("4", list.getStringExtra("catid"));
		// The same fragment must also load its grid when added to a plain FragmentActivity
		// container.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get(); // added to a container
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GameRecoActivity()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		GridView hosted = host.findViewById(R.id.fenlei_grid);
		TestSupport.idleUntil(() -> hosted.getCount() == 4);
	}

	@Test
	public void categoryListPages() throws Exception { // J5
		CategoryListActivity screen = open(CategoryListActivity.class, to(CategoryListActivity.class, "cate", "休闲益智", "catid", "1"));
		ListView list = screen.findViewById(R.id.mlist_cate);
		// The first page holds 10 games.
		TestSupport.idleUntil(() -> rows(list) == 10);
		cutNetwork();
		// With the proxy pointed at a closed port, the next-page request fails and an error dialog
		// is shown.
		toEnd(list); // the next page fails
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		server.useAsProxy();
		// Leaves the end first, so coming back counts as a new arrival and asks for the page
		// again.
		list.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		toEnd(list); // and is asked for again
		// The second page adds one game, and the item at position 11 is the one it added.
		TestSupport.idleUntil(() -> rows(list) == 11);
		assertEquals("猫咪餐厅", ((Appinfo) list.getItemAtPosition(11)).getAppName());
		list.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		toEnd(list);
		// Reaching the end after the last page only shows the no-more toast, and the row count
		// stays at 11.
		TestSupport.idleUntil(() -> noMore().equals(toast()));
		assertEquals(11, rows(list));
	}

	@Test
	public void emptyCategoryShowsNomoreView() throws Exception { // J5: an empty first page
		CategoryListActivity screen = open(CategoryListActivity.class, to(CategoryListActivity.class, "cate", "体育竞速", "catid", "4"));
		// An empty first page hides the list, shows the nomore view and the no-more toast.
		TestSupport.idleUntil(() -> screen.findViewById(R.id.nomore).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.mlist_cate).getVisibility());
		assertEquals(noMore(), toast());
	}

	@Test
	public void unreachableStoreSaysNetworkError() throws Exception { // no answer at all (errorNo 0): the network_error prompt
		cutNetwork();
		CategoryListActivity screen = open(CategoryListActivity.class, to(CategoryListActivity.class, "cate", "休闲益智", "catid", "1"));
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		assertEquals(screen.getString(R.string.network_error), content.getText().toString());
		// A failed first page leaves the list empty.
		assertEquals(0, rows((ListView) screen.findViewById(R.id.mlist_cate)));
	}

	@Test
	public void rankingTab() throws Exception { // J6
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.game_rank).performClick();
		ListView list = tab(main, R.id.game_RankFragment).findViewById(R.id.mlist_cate);
		TestSupport.idleUntil(() -> list.isShown() && rows(list) == 10);
		assertEquals("丛林跑酷", ((Appinfo) list.getItemAtPosition(1)).getAppName()); // most downloaded first
		cutNetwork();
		toEnd(list); // the next page fails: network_error, and a later scroll asks again
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		server.useAsProxy();
		list.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		toEnd(list);
		// After the failed attempt, the retried second page brings the list to 13 games.
		TestSupport.idleUntil(() -> rows(list) == 13);
		list.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		toEnd(list);
		TestSupport.idleUntil(() -> noMore().equals(toast()));
		list.performItemClick(null, 1, 0);
		// Position 1 is the top entry, whose apk is game-112.
		assertEquals(FILES + "game-112.apk", started(GameDetailActivity.class).getStringExtra(Constact.TIAOZHUANAPPURL));
	}

	@Test
	public void topicListWithBanners() throws Exception { // J7
		LabelListActivity screen = open(LabelListActivity.class, to(LabelListActivity.class, "cate", "专题", "tagid", "3"));
		ListView list = screen.findViewById(R.id.mlist_cate);
		MyAdGallery gallery = screen.findViewById(R.id.adgallery);
		LinearLayout dots = screen.findViewById(R.id.ovalLayout);
		// Tag 3 loads 5 games and 2 banners, one dot each.
		TestSupport.idleUntil(() -> rows(list) == 5 && dots.getChildCount() == 2);
		String[] topic = { "108", "111", "113", "114", "115" };
		// Position i + 1 holds the i-th id, so position 3 below is the game with id 113.
		for (int i = 0; i < topic.length; i++)
			assertEquals(topic[i], ((Appinfo) list.getItemAtPosition(i + 1)).getAppId());
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(2, gallery.getCount());
		toEnd(list);
		TestSupport.idleUntil(() -> noMore().equals(toast())); // a single page: nothing more to ask
		list.performItemClick(null, 3, 0);
		assertEquals(FILES + "game-113.apk", started(GameDetailActivity.class).getStringExtra(Constact.TIAOZHUANAPPURL));
	}

	@Test
	public void otherLabelsHaveNoBanners() throws Exception { // J7: only tag 3 reads BannerList
		LabelListActivity screen = open(LabelListActivity.class, to(LabelListActivity.class, "cate", "最新", "tagid", "1"));
		ListView list = screen.findViewById(R.id.mlist_cate);
		TestSupport.idleUntil(() -> rows(list) == 8);
		assertEquals(View.GONE, screen.findViewById(R.id.adgallery).getVisibility());
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ovalLayout)).getChildCount());
	}

	@Test
	public void search() throws Exception { // J8
		// Replies counted so far decide the rotation of the next reply's keys.
		int calls = server.hits("/api/searchtags");
		SearchActivity screen = open(SearchActivity.class, to(SearchActivity.class));
		TextView[] hot = new TextView[9];
		int[] ids = { R.id.hot_app_1, R.id.hot_app_2, R.id.hot_app_3, R.id.hot_app_4, R.id.hot_app_5, R.id.hot_app_6,
				R.id.hot_app_7, R.id.hot_app_8, R.id.hot_app_9 };
		for (int i = 0; i < 9; i++)
			hot[i] = screen.findViewById(ids[i]);
		String[] keys = "消除,跑酷,三国,塔防,象棋,斗地主,钓鱼,农场,飞行,拼图,冒险,经营".split(","); // the stand-in's, each reply rotated by 9
		// The n-th reply starts at keys[9n mod 12]: with no earlier calls that is keys[0], after
		// one call keys[9].
		TestSupport.idleUntil(() -> keys[9 * calls % 12].equals(hot[0].getText().toString())); // from the reply's first key
		String first = words(hot);
		screen.findViewById(R.id.huanyipi).performClick();
		// Waits for a different set of words with all nine views filled.
		TestSupport.idleUntil(() -> !words(hot).equals(first) && hot[8].length() > 0);

		ListView list = screen.findViewById(R.id.search_app_list);
		String key = hot[0].getText().toString();
		hot[0].performClick();
		TestSupport.idleUntil(() -> list.isShown() && list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			Appinfo app = (Appinfo) list.getItemAtPosition(i);
			// Every result must contain the tapped word in its name or its keyword field.
			assertTrue(key + " / " + app.getAppName(), (app.getAppName() + app.getGuanjianzi()).contains(key));
		}
		((EditText) screen.findViewById(R.id.search_edit)).setText("三国");
		searchButton(screen).performClick();
		// A typed search must return the single matching game.
		TestSupport.idleUntil(() -> list.getCount() == 1 && "三国塔防".equals(((Appinfo) list.getItemAtPosition(0)).getAppName()));
		list.performItemClick(null, 0, 0);
		assertEquals(FILES + "game-113.apk", started(GameDetailActivity.class).getStringExtra(Constact.TIAOZHUANAPPURL));
	}

	private static String words(TextView[] views) {
		StringBuilder b = new StringBuilder();
		for (TextView v : views)
			b.append(v.getText()).append(',');
		return b.toString();
	}

	private static View searchButton(SearchActivity screen) { // 搜索, android:onClick="OnClickSearch"
		// The search button is the fourth child of the title bar.
		return ((ViewGroup) screen.findViewById(R.id.search_title)).getChildAt(3);
	}

	@Test
	public void searchRefusals() throws Exception { // J8: blank after trimming is refused, no match is said
		SearchActivity screen = open(SearchActivity.class, to(SearchActivity.class));
		EditText edit = screen.findViewById(R.id.search_edit);
		edit.setText("   ");
		searchButton(screen).performClick();
		// Text that is blank after trimming is refused at once with a toast, so no waiting is
		// needed.
		assertEquals("不能为空", toast());
		edit.setText("zzz");
		searchButton(screen).performClick();
		TestSupport.idleUntil(() -> "未搜索到该游戏，请检查搜索关键字！".equals(toast()));
		// A search with no match shows the toast and keeps the result list hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.search_app_list).getVisibility());
	}

	@Test
	public void moreGames() throws Exception { // J22
		ArrayList<Appinfo> games = new ArrayList<Appinfo>();
		for (String id : new String[] { "101", "102" }) {
			Appinfo app = new Appinfo();
			app.setAppName("game " + id);
			app.setAppUrl(FILES + "game-" + id + ".apk");
			games.add(app);
		}
		MoreRecoActivity screen = open(MoreRecoActivity.class, to(MoreRecoActivity.class).putExtra("moregame", games));
		ListView list = screen.findViewById(R.id.game_moregame_list);
		// The list comes straight from the intent extra, with no request, so both rows are there
		// at once.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 0);
		assertEquals(FILES + "game-102.apk", started(GameDetailActivity.class).getStringExtra(Constact.TIAOZHUANAPPURL));
		// Clicking a row also stores its Appinfo in Constact.detailMapData under its apk URL.
		assertEquals("game 102", Constact.detailMapData.get(FILES + "game-102.apk").getAppName());
	}

	@Test
	public void webPage() throws Exception { // J23
		String url = "http://tomcat1.appstore.example/pages/chess.html";
		WebActivity screen = open(WebActivity.class, to(WebActivity.class, "url", url));
		// The screen loads the URL passed in the "url" extra.
		assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
