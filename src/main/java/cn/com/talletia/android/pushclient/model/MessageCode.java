/*
 * Result code of a push message, a CC code and a CM text, sent across processes as a Parcelable
 * and tested for success against the shared success constant.
 */
package cn.com.talletia.android.pushclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.talletia.android.pushclient.constants.PushConstants;

public class MessageCode implements Parcelable{

	private String CC;
	private String CM;
	
	public MessageCode() {
		
	}
	
	public MessageCode(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Reads CC then CM; the order must match writeToParcel, or the two fields swap.
	 */
	public void readFromParcel(Parcel source) {
		CC = source.readString();
		CM = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CC);
		dest.writeString(CM);
	}
	
	public static final Parcelable.Creator<MessageCode> CREATOR = new Parcelable.Creator<MessageCode>() {

		@Override
		public MessageCode[] newArray(int size) {
			return new MessageCode[size];
		}

		@Override
		public MessageCode createFromParcel(Parcel source) {
			return new MessageCode(source);
		}
	};

	/**
	 * True only when CC equals "0000"; a null CC gives false because equals is called on the
	 * constant.
	 */
	public boolean isSuccess() {
		return PushConstants.RC_CODE_SUCCESS.equals(CC);
	}
	
	public String getCC() {
		return CC;
	}

	public void setCC(String cC) {
		CC = cC;
	}

	public String getCM() {
		return CM;
	}

	public void setCM(String cM) {
		CM = cM;
	}
}
