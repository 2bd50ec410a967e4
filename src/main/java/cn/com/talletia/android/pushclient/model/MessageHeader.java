/*
 * Header of a push message: message id, user id, feedback flag, an app id, device id, and a DT
 * value defaulting to "2", sent across processes as a Parcelable.
 */
package cn.com.talletia.android.pushclient.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageHeader implements Parcelable{

	private String MID;
	private String UID;
	private String ISFB;
	private String FMAID;
	private String DID;
	/**
	 * Starts as "2", but readFromParcel overwrites it with whatever was written, null included.
	 */
	private String DT = "2";
	
	public MessageHeader() {
	}
	
	public MessageHeader(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Reads six strings in the same order writeToParcel writes them; adding a field means changing
	 * both in step.
	 */
	public void readFromParcel(Parcel source) {
		MID = source.readString();
		UID = source.readString();
		ISFB = source.readString();
		FMAID = source.readString();
		DID = source.readString();
		DT = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(MID);
		dest.writeString(UID);
		dest.writeString(ISFB);
		dest.writeString(FMAID);
		dest.writeString(DID);
		dest.writeString(DT);
	}

	public static final Parcelable.Creator<MessageHeader> CREATOR = new Parcelable.Creator<MessageHeader>() {

		@Override
		public MessageHeader[] newArray(int size) {
			return new MessageHeader[size];
		}

		@Override
		public MessageHeader createFromParcel(Parcel source) {
			return new MessageHeader(source);
		}
	};

	/**
	 * True only for the exact string "1"; null, "0" or any other value means no feedback is
	 * needed.
	 */
	public boolean needFeedBack() {
		return "1".equals(ISFB);
	}
	
	public String getMID() {
		return MID;
	}

	public void setMID(String mID) {
		MID = mID;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public String getISFB() {
		return ISFB;
	}

	public void setISFB(String iSFB) {
		ISFB = iSFB;
	}

	public String getFMAID() {
		return FMAID;
	}

	public void setFMAID(String fMAID) {
		FMAID = fMAID;
	}

	public String getDID() {
		return DID;
	}

	public void setDID(String dID) {
		DID = dID;
	}

	public String getDT() {
		return DT;
	}

	public void setDT(String dT) {
		DT = dT;
	}
}
