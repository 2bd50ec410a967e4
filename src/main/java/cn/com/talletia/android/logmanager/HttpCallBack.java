/*
 * Adapter for IHttpRespond: subclasses override only the callbacks they need. zipPath stays null
 * with the no-argument constructor.
 */
package cn.com.talletia.android.logmanager;

/**
 * 日志上传回调，默认什么也不做；默认报告上传进度
 */
public class HttpCallBack implements IHttpRespond {

	private boolean isProgress = true;

	/** 上传的压缩文件路径 */
	protected String zipPath;

	public HttpCallBack() {
	}

	public HttpCallBack(String zipPath) {
		this.zipPath = zipPath;
	}

	@Override
	public boolean isProgress() {
		return isProgress;
	}

	@Override
	public void setProgress(boolean isprogress) {
		this.isProgress = isprogress;
	}

	@Override
	public void onLoading(long count, long current) {
	}

	@Override
	public void onSuccess(Object t) {
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
