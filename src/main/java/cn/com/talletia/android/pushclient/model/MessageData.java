/*
 * Body of a push message: MCT content, an optional MessageNotify in NCT, and an ECT extension
 * string, sent across processes as a Parcelable. The two web app queries parse ECT as JSON into
 * ITPWEBMessageECT on every call and turn empty input, null parses and any exception into false or
 * null.
 */
package cn.com.talletia.android.pushclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.StringUtil;

/**
 * @Description: 消息数据
 */
public class MessageData implements Parcelable{

	// 消息内容，透传消息
	private String MCT;
	// 消息通知
	private MessageNotify NCT;
	// 扩展信息
	private String ECT;
	
	public MessageData() {
		super();
	}

	public MessageData(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Field order MCT, NCT, ECT must match writeToParcel; NCT is read with MessageNotify's class
	 * loader so the nested object can be rebuilt, and a null NCT round-trips as null.
	 */
	public void readFromParcel(Parcel source) {
		MCT = source.readString();
		NCT = source.readParcelable(MessageNotify.class.getClassLoader());
		ECT = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(MCT);
		dest.writeParcelable(NCT, flags);
		dest.writeString(ECT);
	}

	public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {

		@Override
		public MessageData[] newArray(int size) {
			return new MessageData[size];
		}

		@Override
		public MessageData createFromParcel(Parcel source) {
			return new MessageData(source);
		}
	};

	/**
	 * ECT is parsed again on each call rather than cached; a parse failure is logged and reported
	 * as false, not thrown.
	 */
	public boolean isITPWebAppMsg() {
		
		try {
			if(StringUtil.isEmpty(ECT)){
				return false;
			}
			
			ITPWEBMessageECT objITPWEBMessageECT = JsonUtil.fromJson(ECT, ITPWEBMessageECT.class);
			if(objITPWEBMessageECT == null){
				return false;
			}
			return objITPWEBMessageECT.isITPWebAppMsg();
			
		} catch (Exception e) {
			Log.e(MessageData.class.getSimpleName(),"isITPWebMsg error") ;
			return false;
		}
		
	}

	/**
	 * Returns null when ECT is empty, does not parse, throws, or is not a web app message;
	 * otherwise the webAppId value from the parsed entries.
	 */
	public String getITPWebAppId() {
		try {
			if(StringUtil.isEmpty(ECT)){
				return null;
			}
			
			ITPWEBMessageECT objITPWEBMessageECT = JsonUtil.fromJson(ECT, ITPWEBMessageECT.class);
			if(objITPWEBMessageECT == null){
				return null;
			}
			return objITPWEBMessageECT.getITPWebAppId();
		} catch (Exception e) {
			Log.e(MessageData.class.getSimpleName(),"getITPWebAppId error") ;
			return null;
		}
	}
	
	public String getMCT() {
		return MCT;
	}
	public void setMCT(String mCT) {
		MCT = mCT;
	}
	public MessageNotify getNCT() {
		return NCT;
	}
	public void setNCT(MessageNotify nCT) {
		NCT = nCT;
	}
	public String getECT() {
		return ECT;
	}
	public void setECT(String eCT) {
		ECT = eCT;
	}
	
}
