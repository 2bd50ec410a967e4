package cn.com.talletia.android.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.talletia.android.resource.inflater.BaseLayoutInflater;

/**
 * Lint is suppressed because the only constructor takes an argument.
 */
@SuppressLint("ValidFragment")
public class BaseMenuFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = BaseMenuFragment.class.getSimpleName();
	/**Menu Download*/
	public static final int MENU_DOWNLOAD_DATA = 0x01;
	/**Menu Upload*/
	public static final int MENU_UPLOAD_DATA = 0x02;
	/**菜单RL*/
	protected RelativeLayout rlMenuDownload;
	/**菜单RL*/
	protected RelativeLayout rlMenuUpload;
	/**Back RL*/
	protected RelativeLayout rlBack;
	protected int menuLayoutResID;

	/**
	 * BaseMenuFragment:TODO(Menu Fragment)
	 *
	 */
	public BaseMenuFragment( int menuLayoutResID) {
		super();
		this.menuLayoutResID = menuLayoutResID;
	}

	@Override
	protected View onCreateView(BaseLayoutInflater baseLayoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates only once. Later calls return the same rootView.
		if(rootView==null) {
			rootView = baseLayoutInflater.inflate(menuLayoutResID, container, false);
		}
		return rootView;
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void initViewEvents() {
		// The row fields are never assigned here. Subclasses must set them before this runs, and
		// any that are still null get no listener.
		super.initViewEvents();
		// RL Back Event Init
		initRLBackEvent();
		// RL MenuDownload Event Init
		initRLMenuDownload();
		// RL MenuUpload Event Init
		initRLMenuUpload();
	}
	
	/**
	 * initRLBackEvent:初始化Back Event
	 *
	 * @return void 设定文件
	 */
	protected void initRLBackEvent() {
		if (rlBack != null) {
			rlBack.setOnClickListener(this);
		}
	}

	/**
	 * initRLMenuDownload:初始化Menu Download Event
	 *
	 * @return void 设定文件
	 */
	protected void initRLMenuDownload() {
		if(rlMenuDownload != null) {
			rlMenuDownload.setOnClickListener(this);
		}
	}

	/**
	 * initRLMenuUpload:初始化Menu Upload Event
	 *
	 * @return void 设定文件
	 */
	protected void initRLMenuUpload() {
		if(rlMenuUpload != null) {
			rlMenuUpload.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
	}
}
