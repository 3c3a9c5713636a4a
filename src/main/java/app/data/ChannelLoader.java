/*
 * Channel list shown by LiveFragment; it is null after clear, which the page shows as empty text.
 */
package app.data;

import java.util.List;

// ChannelLoader.java 直播频道数据
public class ChannelLoader {
	public static List<String> channels;

	public static void clear() {
		channels = null;
	}
}
