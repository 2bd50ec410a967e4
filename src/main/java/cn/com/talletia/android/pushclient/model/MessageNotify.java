/*
 * Notification part of a message: alert, badge and sound strings, sent across processes as a
 * Parcelable.
 */
package cn.com.talletia.android.pushclient.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageNotify implements Parcelable{

	private String Alert;
	private String Badge;
	private String Sound;
	
	public MessageNotify() {
	}
	
	public MessageNotify(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Alert, Badge and Sound are read in the order writeToParcel writes them; all are plain
	 * strings, so nulls round-trip as null.
	 */
	public void readFromParcel(Parcel source) {
		Alert = source.readString();
		Badge = source.readString();
		Sound = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Alert);
		dest.writeString(Badge);
		dest.writeString(Sound);
	}
	
	public static final Parcelable.Creator<MessageNotify> CREATOR = new Parcelable.Creator<MessageNotify>() {

		@Override
		public MessageNotify[] newArray(int size) {
			return new MessageNotify[size];
		}

		@Override
		public MessageNotify createFromParcel(Parcel source) {
			return new MessageNotify(source);
		}
	};
	
	public String getAlert() {
		return Alert;
	}
	public void setAlert(String alert) {
		Alert = alert;
	}
	public String getBadge() {
		return Badge;
	}
	public void setBadge(String badge) {
		Badge = badge;
	}
	public String getSound() {
		return Sound;
	}
	public void setSound(String sound) {
		Sound = sound;
	}
}
