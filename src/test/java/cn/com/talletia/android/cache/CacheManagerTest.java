/*
 * Checks that cache limits set through the application's CacheManager reach the image library's
 * memory cache. Each load writes a square PNG, loads it into a fresh ImageView and waits for the
 * bitmap, so the cache has settled before it is queried.
 */
package cn.com.talletia.android.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.ImageView;

import cn.com.talletia.android.appplugin.application.BaseMockApplication;

import com.androidquery.callback.BitmapAjaxCallback;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	private String load(String name, int size) throws Exception {
		File file = ImageLoaderTest.png(tmp.getRoot(), name, size);
		ImageView view = new ImageView(context);
		ImageLoader.loadImage(context, view, file, 0);
		ImageLoaderTest.loadedWidth(view);
		return file.getAbsolutePath();
	}

	@Test
	public void theLimitsReachAQuerysMemoryCaches() throws Exception {
		BaseMockApplication app = new BaseMockApplication();
		app.initCacheManager();
		CacheManager cacheManager = app.getCacheManager();

		// Room for one image of up to 100×100 pixels, so loading a second 60×60 image pushes the
		// first out of memory.
		cacheManager.setPixelLimit(100 * 100);
		cacheManager.setCacheLimit(1);
		String first = load("first.png", 60);
		String second = load("second.png", 60);
		assertFalse(BitmapAjaxCallback.isMemoryCached(first));
		assertTrue(BitmapAjaxCallback.isMemoryCached(second));

		// A 60×60 image has 3600 pixels, which is over the 50×60 = 3000 limit, so it is never held
		// in memory.
		cacheManager.setPixelLimit(50 * 60);
		assertFalse(BitmapAjaxCallback.isMemoryCached(load("big.png", 60)));

		// The 10-pixel images are checked against an icon limit of 1, so after the second loads,
		// the first is no longer in memory.
		cacheManager.setIconCacheLimit(1);
		String icon = load("icon.png", 10);
		load("icon2.png", 10);
		assertFalse(BitmapAjaxCallback.isMemoryCached(icon));
	}
}
