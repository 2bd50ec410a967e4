/*
 * Parsed form of a message's extension JSON: a list of key/value entries. A message counts as a
 * web app message only when an entry with key isWebAppMsg has the value "0", and only then is the
 * value of the webAppId entry returned as its app id.
 */
package cn.com.talletia.android.pushclient.model;

import cn.com.talletia.android.common.util.StringUtil;

import java.util.List;

public class ITPWEBMessageECT {
	private static final String IS_WEB_APP_MSG_KEY = "isWebAppMsg";
	private static final String WEB_APP_ID = "webAppId";
	
	public class Ect{
		private String key;
		private String value;
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
	
	private List<Ect> ITPWEB;
	
	/**
	 * Example: entries [isWebAppMsg=0, webAppId=A] give true; isWebAppMsg=1, or a list without
	 * that key, gives false. A null or empty list also gives false.
	 */
	public boolean isITPWebAppMsg(){
		if(StringUtil.isEmptyObj(ITPWEB)){
			return false;
		}
		
		boolean bFlag = false;
		
		for(Ect item : ITPWEB){
			if(IS_WEB_APP_MSG_KEY.equals(item.getKey()) && "0".equals(item.getValue()) ){
				bFlag = true;
				break;
			}
		}
		
		return bFlag;
					
	}
	
	public String getITPWebAppId(){
		if(StringUtil.isEmptyObj(ITPWEB)){
			return null;
		}
		
		// The flag is checked again here, so a webAppId entry is ignored unless the message is a
		// web app message.
		boolean bflag = false;
		for(Ect item : ITPWEB){
			if(IS_WEB_APP_MSG_KEY.equals(item.getKey()) && "0".equals(item.getValue()) ){
				bflag = true;
				break;
			}
		}
		
		if(!bflag){
			return null;
		}
		
		String strId = null;
		// The first webAppId entry wins; later duplicates are never read.
		for(Ect item : ITPWEB){
			if(WEB_APP_ID.equals(item.getKey())){
				strId = item.getValue();
				break;
			}
		}
		
		return strId ;
		
		
	}

	public List<Ect> getITPWEB() {
		return ITPWEB;
	}

	public void setITPWEB(List<Ect> iTPWEB) {
		ITPWEB = iTPWEB;
	}
	
	
	
}
