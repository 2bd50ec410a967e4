/*
 * Dialog whose content is inflated from a layout id by initContentView. getContentView returns
 * null until that call, and each later call replaces the view.
 */
package cn.com.talletia.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog that shows a layout of the app.
 */
public class CustomDialog extends Dialog {

	private View contentView;

	public CustomDialog(Context context) {
		super(context);
	}

	public void initContentView(int layoutResId) {
		contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
		setContentView(contentView);
	}

	public View getContentView() {
		return contentView;
	}
}
