/*
 * Tests that ImageLoader puts a decoded bitmap into an ImageView from a local file, from a child
 * found by id under a parent, and from a URL on the local server, and that a missing file changes
 * nothing. PNGs of a known size are written with the JDK, and loadedWidth waits for the bitmap and
 * returns its width, which shows which image arrived.
 */
package cn.com.talletia.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.talletia.android.testutil.StandIn;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	/** A PNG of the given size, written by the JDK. */
	static File png(File dir, String name, int size) throws Exception {
		File file = new File(dir, name);
		// A blank RGB image of size×size pixels, so the decoded bitmap's width equals size.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Waits until the view shows a bitmap (AQuery decodes on its own threads). */
	static int loadedWidth(ImageView view) throws Exception {
		StandIn.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void aFileImageEndsUpInTheView() throws Exception {
		ImageView view = new ImageView(context);
		ImageLoader.loadImage(context, view, png(tmp.getRoot(), "a.png", 60), 0);
		assertEquals(60, loadedWidth(view));
		FrameLayout parent = new FrameLayout(context);
		ImageView child = new ImageView(context);
		// The id 7 is how the parent-and-id overload finds this child.
		child.setId(7);
		parent.addView(child);
		// The three trailing nulls are passed as they are, and the loaded width shows that the
		// child still receives the 40-pixel image.
		ImageLoader.loadImage(parent, 7, Uri.fromFile(png(tmp.getRoot(), "b.png", 40)), 0, null, null, null);
		assertEquals(40, loadedWidth(child));
	}

	@Test
	public void aWebImageFromTheServerEndsUpInTheView() throws Exception {
		ImageView view = new ImageView(context);
		ImageLoader.loadImage(context, view, Uri.parse(StandIn.url("/images/demo.png")), 0);
		// The server's demo.png is 32 pixels wide.
		assertEquals(32, loadedWidth(view));
	}

	@Test
	public void aMissingFileLeavesTheViewAsItWas() throws Exception {
		ImageView view = new ImageView(context);
		Drawable before = new ColorDrawable();
		view.setImageDrawable(before);
		ImageLoader.loadImage(context, view, new File(tmp.getRoot(), "none.png"), 0);
		// Idling lets any result queued on the main looper run, and the view must still hold the
		// very same drawable afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, view.getDrawable());
	}
}
