/*
 * Parallel static lists: index i of buttons and imageUrls describe the same category tab, in
 * settingsJson order.
 */
package ui.tab.registry;

import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

// ButtonRegistry.java 账户页的分类标签按钮和各自的图片地址
public class ButtonRegistry {
	public static List<Button> buttons = new ArrayList<>();
	public static List<String> imageUrls = new ArrayList<>();
}
