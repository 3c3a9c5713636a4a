/*
 * Fetches a bitmap on a new thread and waits for the result. The url is resolved against
 * serverAddress, so a path such as "/img/live.png" keeps the server's host. Any failure, or data
 * that can't be decoded, gives null.
 */
package app.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.api.ApiClient;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.FutureTask;

// ImageLoader.java 下载图片, 相对地址按当前服务器地址解析; 失败时为 null
public class ImageLoader {
	public static Bitmap loadBitmap(String url) {
		FutureTask<Bitmap> task = new FutureTask<>(() -> {
			try (InputStream in = new URL(new URL(ApiClient.serverAddress()), url).openStream()) {
				return BitmapFactory.decodeStream(in);
			}
		});
		new Thread(task).start(); // 网络请求不在主线程
		try {
			return task.get();
		} catch (Exception e) {
			return null;
		}
	}
}
