/*
 * Writes a file part while reporting upload progress. writeTo() routes the bytes through a
 * counting stream whose hook passes a clamped percentage of the length read at construction to
 * onSuccessProgress. Subclasses override that method; the base version only logs.
 */
package cn.com.talletia.android.http.file;

import cn.com.talletia.android.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.output.CountingOutputStream;
import org.apache.http.entity.mime.content.FileBody;

public class  UploadFileBody extends FileBody{

	private static final String TAG = UploadFileBody.class.getSimpleName();
	private long fileLength = 0;
	public UploadFileBody(File file) {
		super(file);
		this.fileLength = getContentLength();
	}
		
	protected void onSuccessProgress(int progress){
		Log.d(TAG," onSuccessProgress..   progress= " + progress + "  Filename = " + getFilename() );
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
		// 写入输出流
			CountingOutputStream output = new CountingOutputStream(out) {
				@Override
				protected void beforeWrite(int n) {
					// Calling super first adds n to the count, so getByteCount() already includes
					// the chunk about to be written.
					super.beforeWrite(n);
					try {
						if (n != 0) {
							long writtenLength = getByteCount(); // 已经写过的字节数
							Log.d(TAG, "writtenLength  = " + writtenLength + " fileLength = " + fileLength);
							// 处理进度
							int iProgress = (int)((100 * writtenLength) / fileLength);
							if(iProgress <= 0)
								iProgress = 0;
							if(iProgress >= 100)
								iProgress = 100;
							onSuccessProgress(iProgress);
						}
					} catch (Exception e) {
						Log.e(TAG, "beforeWrite error...");
					}
				}
			};
			super.writeTo(output); // 真正向输出流写数据
	}
	
	@Override
	public long getContentLength(){
		return super.getContentLength();
	}
	
	@Override
	public File getFile(){
		return super.getFile();
	}
	
	@Override
	public String getFilename(){
		return super.getFilename();
	}

}
