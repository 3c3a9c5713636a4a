// Stand-in for OkGo (not served by the registries here): a GET request through HttpURLConnection
// on a thread of its own; the callback hears of progress, success and errors on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetRequest<T> {
	private final String url;

	public GetRequest(String url) {
		this.url = url;
	}

	public GetRequest<T> cacheMode(CacheMode mode) {
		return this; // NO_CACHE is the only mode: nothing to keep
	}

	public void execute(FileCallback callback) {
		Handler main = new Handler(Looper.getMainLooper());
		// Starts a new unnamed thread per request, where OkGo enqueues the call on OkHttp's
		// dispatcher; only HTTP 200 counts as success here.
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
				}
				long total = conn.getContentLengthLong(), done = 0;
				File file = new File(callback.destDir, callback.destName);
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
						long current = done += n;
						main.post(() -> callback.downloadProgress(current, total));
					}
				}
				main.post(() -> callback.onSuccess(file));
			} catch (IOException e) {
				main.post(() -> callback.onError(e));
			}
		}).start();
	}
}
