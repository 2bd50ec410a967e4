/*
 * Handles the configuration response. On success it checks the four address fields, builds an
 * EMMConfigData keyed by the IP and port stored on the handler, and saves it through the manager.
 * setEmmConfigManager must be called before a success arrives; EMMConfigManager.downloadConfigData
 * does this. Error dialogs are replaced by a log line.
 */
package cn.com.talletia.android.emm.config.http;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.emm.config.EMMConfigManager;
import cn.com.talletia.android.emm.config.vo.EMMConfigData;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;

public class EMMConfigHttpResponseHandler<T extends EMMConfigHttpResponse> extends BaseAsyncHttpResponseHandler<T> {
    private static final String TAG = EMMConfigHttpResponseHandler.class.getSimpleName();
	protected EMMConfigManager emmConfigManager;
    private String configServerIp;
    private String configServerPort;

	public EMMConfigHttpResponseHandler() {
		super();
	}

	public EMMConfigHttpResponseHandler(boolean isShowDialogFlag) {
		super(isShowDialogFlag);
	}

	@Override
	public void onSuccessTrans(T responseModelVO) {
		super.onSuccessTrans(responseModelVO);
        // If any of the four fields is null, the whole response is dropped, nothing is saved, and
        // any earlier cached file stays as it was.
        if (null == responseModelVO.getPPIn() || null == responseModelVO.getPPOu()
                || null == responseModelVO.getIPIn() || null == responseModelVO.getIPOu()) {
            Log.w(TAG, "invalid EMMConfigHttpResponse!");

            return;
        }

        // 将配置信息保存到文件
        EMMConfigData objEMMConfigData = new EMMConfigData();
        // IP and port come from the handler, not the response, so the file name matches what
        // readEMMConfigDataFromFile computes for the same address.
        objEMMConfigData.setConfigServerIp(configServerIp);
        objEMMConfigData.setConfigServerPort(configServerPort);

        objEMMConfigData.setPPIn(responseModelVO.getPPIn());
        objEMMConfigData.setPPOu(responseModelVO.getPPOu());
        objEMMConfigData.setIPIn(responseModelVO.getIPIn());
        objEMMConfigData.setIPOu(responseModelVO.getIPOu());
        
        // The save result is only logged; nothing reports it back to the caller.
        if (emmConfigManager.saveEMMConfigDataToFile(objEMMConfigData)) {
            Log.i(TAG, "saveEMMConfigDataToFile sucess");
        } else {
            Log.i(TAG, "saveEMMConfigDataToFile fail");
        }
	}

	@Override
	public void onPopUpErrorDialog(String strTitle, String strCode, String strMsg) {
		// Logs a fixed text instead of showing a dialog; the title, code and message are not
		// logged.
		Log.w(TAG, "onPopUpErrorDialog strMsg");
	}

	public EMMConfigManager getEmmConfigManager() {
		return emmConfigManager;
	}

	public void setEmmConfigManager(EMMConfigManager emmConfigManager) {
		this.emmConfigManager = emmConfigManager;
	}

    public String getConfigServerIp() {
        return configServerIp;
    }

    public void setConfigServerIp(String configServerIp) {
        this.configServerIp = configServerIp;
    }

    public String getConfigServerPort() {
        return configServerPort;
    }

    public void setConfigServerPort(String configServerPort) {
        this.configServerPort = configServerPort;
    }

}
