package io.xlink.leedarson.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import io.xlink.leedarson.R;

/**
 * The app's dialogs, built on the given context with the Theme.dialog style. The tips dialogs
 * hold a title, a message and up to two buttons: a button with no text is hidden, and a button
 * with no listener just closes the dialog. Progress and reset-tips dialogs show themselves; the
 * others are shown by the caller.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/** A dialog holding the given layout, in the middle of the screen. */
	public static CustomDialog createStandardDialog2(Context context, int layout) {
		CustomDialog dialog = new CustomDialog(context, R.style.Theme_dialog);
		if (context instanceof Activity) {
			// callers check that the dialog's activity is still alive before closing it
			dialog.setOwnerActivity((Activity) context);
		}
		dialog.setContentView(layout);
		return dialog;
	}

	/** A dialog holding the given layout, across the bottom of the screen. */
	public static CustomDialog createStandardDialog(Context context, int layout) {
		CustomDialog dialog = createStandardDialog2(context, layout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/** A bottom menu; the caller binds the entries of its layout. */
	public static CustomDialog createMenuDialog(Context context, int layout) {
		CustomDialog dialog = createStandardDialog(context, layout);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static CustomDialog createProgressDialog(Context context, String message) {
		return createProgressDialog(context, null, message);
	}

	public static CustomDialog createProgressDialog(Context context, String title,
			String message) {
		CustomDialog dialog = createStandardDialog2(context, R.layout.dialog_progress);
		setText(dialog, R.id.dialog_title, title);
		setText(dialog, R.id.dialog_message, message);
		dialog.show();
		return dialog;
	}

	public static CustomDialog createCustomDialog(Context context, String title,
			String message, String leftText, View.OnClickListener leftListener,
			String rightText, View.OnClickListener rightListener) {
		CustomDialog dialog = createStandardDialog2(context, R.layout.dialog_tips);
		setText(dialog, R.id.dialog_title, title);
		setText(dialog, R.id.dialog_message, message);
		setButton(dialog, R.id.dialog_left_btn, leftText, leftListener);
		setButton(dialog, R.id.dialog_right_btn, rightText, rightListener);
		return dialog;
	}

	/** A notice with one button. */
	public static CustomDialog createScanDialog(Context context, String title,
			String message, String btnText, View.OnClickListener listener) {
		return createCustomDialog(context, title, message, null, null, btnText, listener);
	}

	public static CustomDialog createErrorDialog(Context context, String title,
			String message, View.OnClickListener listener) {
		return createScanDialog(context, title, message,
				context.getString(R.string.ok_text), listener);
	}

	/** Tells that this account was signed in elsewhere. */
	public static CustomDialog createLogoutDialog(Context context, String title,
			String message, View.OnClickListener listener) {
		return createErrorDialog(context, title, message, listener);
	}

	/** Asks before binding a wall controller; cancel closes, ok runs the listener. */
	public static CustomDialog createWallTipsDialog(Context context,
			View.OnClickListener listener) {
		return createCustomDialog(context, context.getString(R.string.notice),
				context.getString(R.string.wall_ctrl_tips), context.getString(R.string.cancel),
				null, context.getString(R.string.ok_text), listener);
	}

	/**
	 * Asks for the login password (R.id.reset_password) before a reset. Cancel closes the
	 * dialog; btn_confirm goes to the listener, which checks the password. A null tips keeps the
	 * layout's own text.
	 */
	public static CustomDialog createResetTipsDialog(Context context, String tips,
			View.OnClickListener listener) {
		CustomDialog dialog = createStandardDialog2(context, R.layout.dialog_reset_tips);
		if (tips != null) {
			setText(dialog, R.id.dialog_message, tips);
		}
		setButton(dialog, R.id.btn_cancel, context.getString(R.string.cancel), null);
		setButton(dialog, R.id.btn_confirm, context.getString(R.string.ok_text), listener);
		dialog.show();
		return dialog;
	}

	/** The reset tips dialog without the password, with two buttons of the given texts. */
	public static CustomDialog createResetTipsDialog(Context context, String tips,
			String leftText, View.OnClickListener leftListener, String rightText,
			View.OnClickListener rightListener) {
		CustomDialog dialog = createResetTipsDialog(context, tips, rightListener);
		dialog.findViewById(R.id.reset_password).setVisibility(View.GONE);
		setButton(dialog, R.id.btn_cancel, leftText, leftListener);
		setButton(dialog, R.id.btn_confirm, rightText, rightListener);
		return dialog;
	}

	private static void setText(Dialog dialog, int id, String text) {
		TextView view = (TextView) dialog.findViewById(id);
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private static void setButton(final Dialog dialog, int id, String text,
			final View.OnClickListener listener) {
		setText(dialog, id, text);
		dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dialog.dismiss();
				} else {
					listener.onClick(v);
				}
			}
		});
	}
}
