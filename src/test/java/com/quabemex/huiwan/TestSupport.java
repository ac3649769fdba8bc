package com.quabemex.huiwan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.quabemex.huiwan.download.DownloadService;
import com.quabemex.huiwan.net.HttpConnectBase;
import com.quabemex.huiwan.receive.MyPushReceiver;
import com.quabemex.huiwan.ui.GameCategorieActivity;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.DeviceUuidFactory;
import com.quabemex.huiwan.util.ToastUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StoreServer;

/** The servers' stand-in for the tests, a fresh app state for each test, and waiting on the main looper. */
public final class TestSupport {
	private static StoreServer server;

	/** Starts the stand-in once, points the app at it and clears what the app keeps in static fields. */
	public static StoreServer server() throws Exception {
		// One server per JVM, reused by every test. Proxy and chunk delay are set again each time
		// because an earlier test may have changed them.
		if (server == null) {
			server = StoreServer.start();
		}
		server.useAsProxy();
		server.setChunkDelayMillis(0);
		// Robolectric gives each test a fresh application, but static fields keep their values
		// across tests in the same JVM and would leak state.
		HttpConnectBase.sUserID = null;
		HttpConnectBase.sAtok = null;
		MyPushReceiver.isFromPUSH = false;
		Constact.detailMapData.clear();
		Constact.DOWNFILEPATH = Environment.getExternalStorageDirectory() + "/.huiwan/";
		GameCategorieActivity.mGamebannerList.clear();
		setStatic(DownloadService.class, "DOWNLOAD_MANAGER", null);
		setStatic(DeviceUuidFactory.class, "sUuid", null);
		setStatic(ToastUtil.class, "mToast", null);
		setStatic(ToastUtil.class, "mDlg", null);
		return server;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// Only finds fields declared on this very class, and throws if the field is renamed.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper (background requests post their answers there) until done, 15 s at most. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// The limit is 15 s of wall time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		// done is checked before any idling, so a condition that already holds returns at once.
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// The real sleep lets worker threads progress, since their answers are posted to the
			// looper.
			Thread.sleep(10);
		}
	}
}
