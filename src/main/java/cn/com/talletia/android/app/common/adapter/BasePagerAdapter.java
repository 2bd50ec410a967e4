/*
 * Base for ViewPager adapters that makes the pager rebuild its pages after a data change.
 * notifyDataSetChanged records the page count. getItemPosition then answers POSITION_NONE that
 * many times, so the pager drops and re-creates those pages. After that it falls back to the
 * superclass answer.
 */
package cn.com.talletia.android.app.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * 分页适配器基础类
 * 
 */
public class BasePagerAdapter extends PagerAdapter {
    protected Context context;
    private int mChildCount = 0;
    
    public BasePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // 需要子类进行实现
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // 需要子类进行实现
        return false;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // This must be set before the super call, because that call makes the pager query
        // getItemPosition for its pages.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // With 3 pages, the counter starts at 3. The first three calls return POSITION_NONE and
        // the fourth goes to the superclass.
        if ( mChildCount > 0) {
            mChildCount --;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param context
     *            the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }

}
