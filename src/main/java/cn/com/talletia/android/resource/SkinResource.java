/*
 * A Resources object built from a skin's asset manager, display metrics and configuration. It also
 * carries the skin's package name and icon, which are plain fields that stay null until a caller
 * sets them.
 */
package cn.com.talletia.android.resource;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * The resources of a skin APK, with the skin's package name and icon.
 */
public class SkinResource extends Resources {

	private String packageName;

	private Drawable iconDrawable;

	public SkinResource(AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}
}
