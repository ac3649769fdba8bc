// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: runs one request or
// resumable download on a worker thread and posts its callbacks to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHandler<T> implements Runnable {
	public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final String target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection conn;

	/** target null: a plain request whose result is the body text; else a download into target. */
	public HttpHandler(HttpMethod method, String url, RequestParams params, String target, boolean autoResume,
			RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public void cancel() {
		synchronized (this) {
			if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
				return;
			}
			cancelled = true;
		}
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

	public void run() {
		try {
			if (post(State.STARTED, callBack::onStart)) {
				if (target == null) {
					request();
				} else {
					download();
				}
			}
		} catch (IOException e) {
			// Any I/O error reports a failure with code 0 at once. xUtils 2 by default retries a
			// failed request before reporting it.
			fail(0, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (cancelled) {
			state = State.CANCELLED;
			new Handler(Looper.getMainLooper()).post(callBack::onCancelled);
		}
	}

	/** Sets the state and posts the callback, unless cancel() came first. */
	private boolean post(State s, Runnable r) {
		synchronized (this) {
			if (cancelled) {
				return false;
			}
			state = s;
		}
		new Handler(Looper.getMainLooper()).post(r);
		return true;
	}

	private void fail(int code, String msg) {
		post(State.FAILURE, () -> callBack.onFailure(new HttpException(code, msg), msg));
	}

	private HttpURLConnection open(String u) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
		conn = c;
		if (cancelled) {
			throw new IOException("cancelled");
		}
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		c.setRequestMethod(method.name());
		if (params != null) {
			for (String[] h : params.headers) {
				c.addRequestProperty(h[0], h[1]);
			}
		}
		return c;
	}

	@SuppressWarnings("unchecked")
	private void request() throws IOException {
		String u = url;
		String q = params == null ? "" : RequestParams.encode(params.query);
		if (q.length() > 0) {
			u += (u.indexOf('?') < 0 ? "?" : "&") + q;
		}
		HttpURLConnection c = open(u);
		if (method != HttpMethod.GET) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write((params == null ? "" : RequestParams.encode(params.body)).getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		String text = "";
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		if (code / 100 == 2) {
			final T result = (T) text;
			post(State.SUCCESS, () -> callBack.onSuccess(new ResponseInfo<T>(result)));
		} else {
			fail(code, text.length() > 0 ? text : c.getResponseMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private void download() throws IOException {
		File file = new File(target);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		long have = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection c = open(url);
		if (have > 0) {
			c.setRequestProperty("Range", "bytes=" + have + "-");
		}
		int code = c.getResponseCode();
		if (code / 100 != 2) {
			fail(code, c.getResponseMessage());
			return;
		}
		if (code != 206) {
			have = 0;
		}
		long length = c.getContentLengthLong();
		long total = length < 0 ? -1 : have + length;
		long current = have;
		long last = 0;
		byte[] buf = new byte[8192];
		try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
			for (int n; !cancelled && (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - last >= 300) {
					last = now;
					loading(total, current);
				}
			}
		}
		if (loading(total, current)) {
			post(State.SUCCESS, () -> callBack.onSuccess(new ResponseInfo<T>((T) file)));
		}
	}

	private boolean loading(long total, long current) {
		// isUploading is always false and the form body sent in request() reports no progress,
		// while xUtils 2 reports upload progress with isUploading true.
		return post(State.LOADING, () -> callBack.onLoading(total, current, false));
	}
}
