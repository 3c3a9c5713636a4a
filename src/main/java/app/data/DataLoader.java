/*
 * Home list shown by SettingsPanel; it is null after clear, which shows as empty text.
 */
package app.data;

import java.util.List;

// DataLoader.java 首页数据
public class DataLoader {
	public static List<String> data;

	public static void clear() {
		data = null;
	}
}
