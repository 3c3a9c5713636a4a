/*
 * Holds the fields of a two-button dialog and turns them into a Dialog on create(); fields set
 * after create() don't change that dialog. The title must be a string resource id, a zero iconRes
 * hides the icon, and a null button text hides that button. create() also publishes messageView,
 * which DownloadCallback rewrites with progress, and focusView, the positive button.
 */
package app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flix.prime.R;

// MessageDialog.java 消息对话框: 标题, 图标, 消息和两个按钮
public class MessageDialog {
	public Context context;
	public String message, positiveText, negativeText;
	public int iconRes, title;
	public DialogInterface.OnClickListener positiveListener, negativeListener;
	public View focusView;       // create() 之后获得焦点的按钮
	public TextView messageView;

	public MessageDialog(Context context) {
		this.context = context;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public Dialog create() {
		Dialog dialog = new Dialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		messageView = view.findViewById(R.id.dialog_message);
		messageView.setText(message);
		ImageView icon = view.findViewById(R.id.dialog_icon);
		if (iconRes != 0) {
			icon.setImageResource(iconRes);
		} else {
			icon.setVisibility(View.GONE);
		}
		focusView = button(dialog, view, R.id.dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
		button(dialog, view, R.id.dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
		dialog.setContentView(view);
		return dialog;
	}

	private static Button button(Dialog dialog, View view, int id, String text,
								 DialogInterface.OnClickListener listener, int which) {
		Button button = view.findViewById(id);
		if (text == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(text);
			// A shown button needs a listener; it is called with this dialog and BUTTON_POSITIVE
			// or BUTTON_NEGATIVE, and dismissing is left to the listener.
			button.setOnClickListener(v -> listener.onClick(dialog, which));
		}
		return button;
	}
}
