/*
 * Request body that lists user id and app id pairs for registering apps with the push service,
 * built from PushAppReg models by setRegAPPList.
 */
package cn.com.talletia.android.pushclient.biz.appreg.req;

import cn.com.talletia.android.pushclient.model.PushAppReg;

import java.util.ArrayList;
import java.util.List;

public class RegAppContent {

	/**
	 * Non-static inner class, so each item needs an enclosing RegAppContent, which setRegAPPList
	 * supplies.
	 */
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
	 * A null argument leaves the current list untouched; otherwise a new list replaces it with one
	 * item per entry in the same order, and an empty argument gives an empty list.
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

	public List<RegAppItem> getCLIST() {
		return CLIST;
	}

	public void setCLIST(List<RegAppItem> cLIST) {
		CLIST = cLIST;
	}
	
}
