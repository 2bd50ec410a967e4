/*
 * Top-level push message that joins a command name, a MessageCode, a MessageHeader and a
 * MessageData, sent across processes as a Parcelable. Its query methods reach into the nested
 * objects and return false or null when a needed part is missing, so callers need no null checks
 * of their own. getTargetAppId chooses between the web app id parsed from the body's extension
 * JSON and the header's app id.
 */
package cn.com.talletia.android.pushclient.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable{
	
	private MessageData Data;
	private String CNM;
	private MessageCode Code;
	private MessageHeader MsgHeader;
	
	public PushMessage() {

	}
	
	public PushMessage(Parcel source) {
		readFromParcel(source);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes CNM, Code, MsgHeader, Data in this order, which readFromParcel must match; each
	 * nested object goes through writeParcelable, so a null part comes back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CNM);
		dest.writeParcelable(Code, flags);
		dest.writeParcelable(MsgHeader, flags);
	    dest.writeParcelable(Data, flags);
	}
	
	public void readFromParcel(Parcel source) {
		CNM = source.readString();
		Code = source.readParcelable(MessageCode.class.getClassLoader());
		MsgHeader = source.readParcelable(MessageHeader.class.getClassLoader());
	    Data = source.readParcelable(MessageData.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {

		@Override
		public PushMessage[] newArray(int size) {
			return new PushMessage[size];
		}

		@Override
		public PushMessage createFromParcel(Parcel source) {
			return new PushMessage(source);
		}
	};
	
	/**
	 * False both when there is no code and when the code is not "0000".
	 */
	public boolean isSuccess() {
		if(Code == null){
			return false;
		}
		
		return Code.isSuccess();
	}

	public String getMsgUserId() {
		if(MsgHeader!=null){
			return MsgHeader.getUID();
		}
		return null;
	}

	/**
	 * False without a header; otherwise the header's ISFB must be exactly "1".
	 */
	public boolean needFeedBack() {
		if(MsgHeader == null){
			return false;
		}
		
		return MsgHeader.needFeedBack();
	}
	
	public String getMsgId() {
		if(MsgHeader == null){
			return null;
		}
		return MsgHeader.getMID();
	}

	/**
	 * True whenever a MessageNotify is present, even if its alert, badge and sound are all null.
	 */
	public boolean isNotifyMsg() {
		if(Data == null){
			return false;
		}
		
		MessageNotify objMessageNotify =  Data.getNCT();
		
		if(objMessageNotify == null){
			return false;
		}
		
		return true;
	}
	public MessageNotify getMsgNotify() {
		if(Data == null){
			return null;
		}
		
		return Data.getNCT();
	}
	
	public String getMsgNotifyAlert() {
		if(Data == null){
			return null;
		}
		
		MessageNotify objMessageNotify =  Data.getNCT();
		
		if(objMessageNotify == null){
			return null;
		}
		
		return objMessageNotify.getAlert();
	}
	
	public String getMsgContent() {
		if(Data == null){
			return null;
		}
		return Data.getMCT();
	}
	
	/**
	 * Example: extension entries isWebAppMsg=0 and webAppId=A give "A" and ignore the header's
	 * FMAID; otherwise FMAID is returned, or null without a header. The extension JSON is parsed
	 * twice on the web path, once per query.
	 */
	public String getTargetAppId() {
		
		String targetAppId = null;
		
		if(isITPWebAppMsg()){
			targetAppId = getITPWebAppId();
		}else{
			if(MsgHeader != null){
				targetAppId = MsgHeader.getFMAID();
			}
		}
		return targetAppId ;
	}
	
	public boolean isITPWebAppMsg(){
		if(Data == null){
			return false;
		}
		
		return Data.isITPWebAppMsg();
	}
	
	public String getITPWebAppId(){
		if(Data == null){
			return null;
		}
		
		return Data.getITPWebAppId();
	}

	public MessageData getData() {
		return Data;
	}

	public void setData(MessageData data) {
		Data = data;
	}

	public String getCNM() {
		return CNM;
	}

	public void setCNM(String cNM) {
		CNM = cNM;
	}

	public MessageCode getCode() {
		return Code;
	}

	public void setCode(MessageCode code) {
		Code = code;
	}

	public MessageHeader getMsgHeader() {
		return MsgHeader;
	}

	public void setMsgHeader(MessageHeader msgHeader) {
		MsgHeader = msgHeader;
	}
	
}
