/*
 * Feedback body for app registration: a device id, a DT value defaulting to "2", and a list of
 * user id and app id pairs built from PushAppReg models by setRegAPPList.
 */
package cn.com.talletia.android.pushclient.biz.appreg.resp;

import cn.com.talletia.android.pushclient.model.PushAppReg;

import java.util.ArrayList;
import java.util.List;

public class RegAppFeedbackContent {
	private String DID;
	/**
	 * Starts as "2" and keeps that value unless setDT or whatever fills the object overwrites it.
	 */
	private String DT = "2";
	
	public class RegAppItem{
		private String UID;
		private String APPID;
		public String getUID() {
			return UID;
		}
		public void setUID(String uID) {
			UID = uID;
		}
		public String getAPPID() {
			return APPID;
		}
		public void setAPPID(String aPPID) {
			APPID = aPPID;
		}
	}
	
	private List<RegAppItem> CLIST;
	
	/**
	 * A null argument keeps the existing list; otherwise a fresh list replaces it, one item per
	 * PushAppReg in order, so an empty argument yields an empty list.
	 */
	public void setRegAPPList(List<PushAppReg> regApps){
		if(regApps != null){
			CLIST = new ArrayList<RegAppItem>();
			for(PushAppReg item : regApps){
				RegAppItem itemReg = new RegAppItem();
				itemReg.setUID(item.getUserId());
				itemReg.setAPPID(item.getAppId());
				CLIST.add(itemReg);
			}
		}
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

	public List<RegAppItem> getCLIST() {
		return CLIST;
	}

	public void setCLIST(List<RegAppItem> cLIST) {
		CLIST = cLIST;
	}
	
}
