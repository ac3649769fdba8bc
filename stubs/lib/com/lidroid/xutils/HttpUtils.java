// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: starts requests and
// downloads on a shared pool of daemon threads.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "xUtils");
		t.setDaemon(true);
		return t;
	});

	/** The stand-in keeps no response cache, so the expiry has nothing to apply to. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method, url, params, null, false, callBack));
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
		return start(new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, target, autoResume, callback));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		POOL.execute(handler);
		return handler;
	}
}
