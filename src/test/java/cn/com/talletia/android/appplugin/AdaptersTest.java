/*
 * Exercises the list and pager adapter base classes through small subclasses. Rows turns strings
 * into 50-pixel TextViews for a ListView, and Pages gives a ViewPager two plain views while
 * counting how many it builds. The tests lay out a ListView by hand to check its children and the
 * height set by the static setListViewHeight helpers. They also pass an adapter its own list
 * through updateData and watch a pager rebuild its pages after a data change.
 */
package cn.com.talletia.android.appplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talletia.android.app.common.adapter.BasePagerAdapter;
import cn.com.talletia.android.app.common.helper.BaseViewHolder;
import cn.com.talletia.android.appplugin.adapter.BaseModelAdapter;
import cn.com.talletia.android.appplugin.application.BaseMockApplication;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Built with a zero resource id because initConvertView makes each row itself. Every row is
	 * exactly 50 pixels high, and the height sums below depend on that.
	 */
	static class Rows extends BaseModelAdapter<String> {
		Rows(Context context, List<String> items) {
			super(new BaseMockApplication(), context, 0, items);
		}

		@Override
		protected View initConvertView(int position, View convertView) {
			TextView row = new TextView(getContext());
			row.setHeight(50);
			row.setTag(new BaseViewHolder());
			return row;
		}

		@Override
		protected void initViews(int position, BaseViewHolder viewHolder, String item) {
		}

		/**
		 * The text is written on every call after the base getView hands back the row, so a reused
		 * row also gets the current item's text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = (TextView) super.getView(position, convertView, parent);
			row.setText(getItem(position));
			return row;
		}
	}

	static class Pages extends BasePagerAdapter {
		int instantiated;

		Pages(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Counts every build, so the test can see that a data change builds both pages again.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			instantiated++;
			View page = new View(context);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Test
	public void modelAdapterFillsAListViewAndSizesIt() {
		ListView listView = new ListView(context);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setDividerHeight(0);
		listView.setAdapter(new Rows(context, new ArrayList<String>(Arrays.asList("a", "b", "c"))));
		// An exact height of 1000 leaves room for all three 50-pixel rows, so layout creates three
		// children, and the child at index 1 holds "b".
		listView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 100, 1000);
		assertEquals(3, listView.getChildCount());
		assertEquals("b", ((TextView) listView.getChildAt(1)).getText().toString());

		// Three 50-pixel rows with no divider sum to 150. The one-argument helper sets that height
		// and returns false, while passing 120 sets 120 and returns true.
		assertFalse(BaseModelAdapter.setListViewHeight(listView));
		assertEquals(150, listView.getLayoutParams().height);
		assertTrue(BaseModelAdapter.setListViewHeight(listView, 120f));
		assertEquals(120, listView.getLayoutParams().height);
	}

	@Test
	public void emptyModelAdapterCollapsesTheListView() {
		ListView listView = new ListView(context);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Even with a 2-pixel divider, an empty list is expected to collapse to height 0, since
		// there are no rows to separate.
		listView.setDividerHeight(2);
		listView.setAdapter(new Rows(context, new ArrayList<String>()));
		assertFalse(BaseModelAdapter.setListViewHeight(listView));
		assertEquals(0, listView.getLayoutParams().height);
	}

	@Test
	public void updateDataWithTheListTheAdapterWasGivenKeepsItsItems() {
		List<String> items = new ArrayList<String>(Arrays.asList("a", "b"));
		Rows rows = new Rows(context, items);
		// The item goes into the same list object the adapter was built with, and that list is
		// then handed back. A count of 3 shows the items survive being passed their own list.
		items.add("c");
		rows.updateData(items);
		assertEquals(3, rows.getCount());
		assertEquals("c", rows.getItem(2));
	}

	@Test
	public void pagerAdapterRebuildsPagesAfterNotify() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		Pages pages = new Pages(activity);
		pager.setAdapter(pages);
		activity.setContentView(pager);
		// Setting the content view only queues layout, and idling the main looper lets the pager
		// build its first two pages.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pages.instantiated);

		pages.notifyDataSetChanged();
		// The change builds both pages again, taking the count from 2 to 4, while destroyItem
		// removes the old views, so the pager still has two children.
		assertEquals(4, pages.instantiated);
		assertEquals(2, pager.getChildCount());
	}
}
