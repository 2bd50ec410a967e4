/*
 * Extends the string request parameters with named file parts and builds the request body from
 * both. String pairs stay in the parent and files stay in uploadFileBodyParams. getEntity()
 * returns a multipart body holding every string pair as a UTF-8 part followed by every file. When
 * no file was added, it returns the parent's own entity instead. remove() clears a key from both
 * stores, so one name can be dropped whichever kind it was.
 */
package cn.com.talletia.android.http.file;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.http.handler.BaseRequestParams;

import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class BaseUploadFileRequestParams extends BaseRequestParams{

	private static final String TAG = BaseUploadFileRequestParams.class.getSimpleName();
	
	//文件参数列表
	protected ConcurrentHashMap<String, UploadFileBody> uploadFileBodyParams;

	/**
	 * Constructs a new instance with the given string params.
	 * @param params
	 */
	public BaseUploadFileRequestParams(Map<String, String> params){
		super(params);
		
		initUploadFileBodyParams();
	}

	public BaseUploadFileRequestParams() {
		super();
		
		initUploadFileBodyParams();
	}

	/**
	 * Returns the set of params in a list of {@link BasicNameValuePair}
	 * instances.
	 *
	 * @return a list of basic name-value pairs.
	 */
	@Override
	public List<BasicNameValuePair> getParamsList() {
		return super.getParamsList();
	}

	/**
	 * Both constructors call this, so the file map is never null once construction ends.
	 */
	private void initUploadFileBodyParams(){
		uploadFileBodyParams = new ConcurrentHashMap<String, UploadFileBody>();
	}

	/**
	 * Adds a key/value string pair to the request params.
	 * @param key the key name for the new param.
	 * @param value the value string for the new param
	 */
	@Override
	public void put(String key, String value) {
		super.put(key, value);
	}
	
	/**
	 * Adds a file parameter to the request params.
	 * @param key the key name for the new param.
	 * @param uploadFileBody the file bean of the new param;{@link UploadFileBody}
	 */
	public void put(String key, UploadFileBody uploadFileBody) throws FileNotFoundException {
		// A null key or body is silently ignored; ConcurrentHashMap rejects nulls, so this check
		// also avoids a NullPointerException. A repeated key replaces the earlier file.
		if(key != null && uploadFileBody != null){
			uploadFileBodyParams.put(key, uploadFileBody);
		}
	}

	/**
	 * 
	 * Removed a parameter from the request.
	 *
	 * @param key the key name for the parameter to remove
	 */
	@Override
	public void remove(String key) {
		super.remove(key);	
		uploadFileBodyParams.remove(key);
	}
	
	/**
	 * Returns an HttpEntity containing all request params; a multipart entity
	 * when file params are present.
	 *
	 * @return an entity encoding the request params and files.
	 */
	@Override
	public HttpEntity getEntity() {
		HttpEntity ent = null;
		
		// Only the emptiness of the file map decides the body type. A single file switches even
		// the plain string parameters to multipart form.
		if(!StringUtil.isEmptyObj(uploadFileBodyParams)){ //Have File param
			Log.d(TAG, "getEntity with uploadFileBodyParams ...");
			MultipartEntity entity = new MultipartEntity();
			
			// Add String params to multipart entity
			List<BasicNameValuePair> lstNV= this.getParamsList();
			for (BasicNameValuePair item : lstNV) {
				try {
					// A string pair that fails to become a part is logged and skipped, so the
					// remaining parts are still sent.
					entity.addPart(item.getName(), new StringBody(item.getValue(), Charset.forName("UTF-8")));
				} catch (Exception e) {
					Log.d(TAG, "getEntity addPart error", e);
				} 
			}
			
			//add file param
			for(ConcurrentHashMap.Entry<String, UploadFileBody> entry : uploadFileBodyParams.entrySet()) {  
			    // Files are added after all strings, in ConcurrentHashMap iteration order, which
			    // is not the order they were put.
			    entity.addPart(entry.getKey(), entry.getValue());
			} 

			ent = entity;
		}else{
			Log.d(TAG, "getEntity without uploadFileBodyParams ...");
			ent = super.getEntity();
		}
		
		return ent;
		
	}

}
