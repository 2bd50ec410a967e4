/*
 * Runs BaseApplication under Robolectric to exercise its ResourceManager. The first test inflates
 * R.layout.test_content through BaseLayoutInflater, switches the resource area kept in shared
 * preferences, reads the skin attributes declared in the layout and resolves values through the
 * app's BaseResource. The second test runs at xhdpi and plugs in a SkinResource whose package is
 * "android", which holds none of the app's resources, so every lookup falls back to the app.
 */
package cn.com.talletia.android.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.view.View;

import cn.com.talletia.android.R;
import cn.com.talletia.android.app.application.BaseApplication;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.resource.inflater.BaseLayoutInflater;
import cn.com.talletia.android.resource.skin.SkinAttributes;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ResourcesTest {

	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

	@Test
	public void inflatesTheAreaVariantReadsSkinAttributesAndAnswersFromTheApp() {
		ResourceManager manager = app.getResourceManager();
		assertNotNull(BaseLayoutInflater.from(app).inflate(R.layout.test_content).findViewById(R.id.test_text));

		// The area is read from the preferences on reload; area1's variant of the layout holds
		// test_area_text.
		SharedPreferencesUtil.getInstance(app).addOrModify("app_area", "area1");
		manager.reload();
		View view = BaseLayoutInflater.from(app).inflate(R.layout.test_content);
		assertNotNull(view.findViewById(R.id.test_area_text));
		// An unknown area falls back to the default layout.
		manager.setResourceArea("nowhere");
		assertNotNull(BaseLayoutInflater.from(app).inflate(R.layout.test_content).findViewById(R.id.test_text));

		List<SkinAttributes> attributes = manager.getLayoutSkinAttributes(app, R.layout.test_content);
		// Attributes come in layout order: the first view declares a background, text color and
		// text size, the second declares no background, reported as -1.
		SkinAttributes text = attributes.get(0);
		assertEquals(R.id.test_text, text.getId());
		assertEquals(R.color.test_background, text.getBackgroundRes());
		assertEquals(R.color.test_text_color, text.getTextColorRes());
		assertEquals(R.dimen.test_text_size, text.getTextSizeRes());
		assertEquals(-1, attributes.get(1).getBackgroundRes());

		BaseResource resources = app.getResources();
		// The app's resources are the manager's BaseResource, and no skin is loaded until one is
		// set.
		assertSame(manager.getBaseResource(), resources);
		assertNull(app.getSkinResource());
		assertEquals(0xff00ff00, resources.getColor(R.color.test_text_color));
		assertEquals(20f, resources.getDimension(R.dimen.test_text_size), 0f);
		assertNotNull(resources.getDrawable(R.color.test_background));
		// Without a skin an id maps to itself.
		assertEquals(R.color.test_background, manager.getSkinResourceID(R.color.test_background));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void fallsBackToTheAppWhereTheSkinLacksAResource() {
		ResourceManager manager = app.getResourceManager();
		BaseResource resources = app.getResources();
		// xhdpi has density 2, so the density dimension is the pixel dimension halved.
		assertEquals(resources.getDimension(R.dimen.test_text_size) / 2, resources.getDensityDimension(R.dimen.test_text_size), 0f);
		SkinResource skin = new SkinResource(app.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
		skin.setPackageName("android");
		manager.setSkinResource(skin);
		// A skin lacking the resource gives id 0 and a null color, while getColor still answers
		// from the app.
		assertEquals(0, manager.getSkinResourceID(R.color.test_background));
		assertNull(manager.getSkinColor(R.color.test_background));
		assertEquals(0xff00ff00, resources.getColor(R.color.test_text_color));
	}
}
