/*
 * Static helpers that build dialogs and, except for createCustomDialog, show them at once. There
 * is an OK-only message box and a two-button confirm dialog whose clicks go to a
 * CommonOnClickListener.
 */
package cn.com.talletia.android.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Dialogs shared by the SDK's screens and managers.
 */
public class DialogManager {

	/**
	 * Click hooks of {@link #showConfirmCancelDialog}; each gets the button that was clicked.
	 */
	public static abstract class CommonOnClickListener {

		/**
		 * Both hooks are empty by default, so a subclass overrides only the button it handles.
		 */
		protected void onConfirm(View view) {
		}

		protected void onCancel(View view) {
		}
	}

	public static CustomDialog createCustomDialog(Context context) {
		return new CustomDialog(context);
	}

	/**
	 * Shows a message with one OK button.
	 */
	public static void showInfoDialog(Context context, String message) {
		// The null listener on the OK button means a click only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows a dialog with a confirm and a cancel button.
	 *
	 * @param icon         the title icon, or null
	 * @param confirmFlag  not used by this dialog
	 * @param cancelFlag   not used by this dialog
	 */
	public static void showConfirmCancelDialog(Context context, String title, Drawable icon, String message,
			String confirmText, String cancelText, int confirmFlag, int cancelFlag,
			final CommonOnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setIcon(icon).setMessage(message)
				.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getButton maps which, here BUTTON_POSITIVE, back to the clicked Button
						// view. The listener must not be null, and the dialog still dismisses
						// itself after the hook runs.
						listener.onConfirm(((AlertDialog) dialog).getButton(which));
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same mapping as above, with BUTTON_NEGATIVE, for the cancel button.
						listener.onCancel(((AlertDialog) dialog).getButton(which));
					}
				}).show();
	}
}
