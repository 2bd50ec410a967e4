/*
 * Encrypts outgoing JSON and decrypts incoming JSON per URL, using an XML resource map whose keys
 * are URL fragments and whose values are JSON CryptoClientConfig entries, which may themselves be
 * encrypted. getCryptConfigMap loads and caches that map per resource id, and getURLCryptoConfig
 * picks the entry matching a host:port/path key and caches the parsed config under that key.
 * encJson encrypts with the configured server public key and adds crypto headers to the request.
 * decJson checks the response headers against the config and decrypts with the app private key.
 * Both caches are shared static maps, filled on first use and never cleared here.
 */
package cn.com.talletia.android.http;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.http.model.CryptoClientConfig;
import cn.com.talletia.android.http.model.IBaseCryptoHttpRequest;
import cn.com.talletia.android.http.util.URL;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.crypto.encdec.CryptoOperator;
import cn.com.talletia.crypto.encdec.Encrypt;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HttpCryptoManager {
	private static final String TAG = HttpCryptoManager.class.getSimpleName();

	public static boolean IS_PRODUCTION = true;

	/**
	 * Set only once from IS_PRODUCTION when the class loads; setDebug is the only place that keeps
	 * the three flags consistent later.
	 */
	public static boolean LOGCAT_PLAIN_JSON_FLAG = !IS_PRODUCTION;
	public static boolean DEBUG_FLAG = true;
	//----------------------HTTP Crypto Header Begin----------------------------
	// Crypto Flag
	public static final String HTTP_HEADER_X_CRYPTO_FLAG			= "X-Crypto-Flag";
	public static final String HTTP_HEADER_X_CRYPTO_FLAG_Y			= "Y";	
	public static final String HTTP_HEADER_X_CRYPTO_FLAG_N			= "N";
	
	// Crypto Algo
	public static final String HTTP_HEADER_X_CRYPTO_ALGO			= "X-Crypto-Algo";
	public static final String HTTP_HEADER_X_CRYPTO_RABIN			= "rabin";	

	// Channel Hash
	public static final String HTTP_HEADER_X_CHANNEL_HASH			= "X-Crypto-Channel-Hash";
	//----------------------HTTP Crypto Header End----------------------------	
	
	public static final String DEFAULT_CRYPTO_CONFIG_FILE_ID = "map_http_crypto_config";

	/**
	 * Keyed by the resource id as a decimal string; the values are the raw fragment-to-config
	 * maps.
	 */
	public static HashMap<String, Map<String,String>> cryptoConfigIDMap = new HashMap<String, Map<String,String>>();
	/**
	 * Keyed by the host:port/path string built in getURLCryptoConfig, not by the full URL.
	 */
	public static HashMap<String, CryptoClientConfig> cryptoConfigUrlMap = new HashMap<String, CryptoClientConfig>();
	
	public static void setDebug(boolean debugFlag){
		IS_PRODUCTION = !debugFlag;
		LOGCAT_PLAIN_JSON_FLAG = debugFlag;
		DEBUG_FLAG = debugFlag;
	}

	/**
	 * With the request's crypto flag set, it uses the request's config file and forces encryption.
	 * Otherwise it passes -1, selecting the default file, and encrypts only if that config's flag
	 * is "true".
	 */
	public static String checkAndEncJson(Context context,IBaseCryptoHttpRequest req, String url, String strJson){
		logD("checkAndEncJson url: " + url);
		String strEncJson=null;
		if (req.isCryptoFlag()) {
			logD("isCryptoFlag = true");
			strEncJson = encJson(context, req, url, strJson, req.getCryptoConfigFileId(), true);
		}else{
			strEncJson = encJson(context, req, url, strJson, -1, false);
		}
		return strEncJson;
	}
	
	/**
	 * Returns strJson unchanged when there is no map, no matching config or the flag is off. Any
	 * exception, including from the cipher, is rethrown as IllegalStateException, so callers never
	 * silently send plaintext after an encryption error.
	 */
	public static String encJson(Context context, IBaseCryptoHttpRequest req, String url, String strJson, int configId, boolean forceCrypto){
		try {
			Map<String, String> cryptConfigMap = getCryptConfigMap(context, configId);
			if (StringUtil.isEmptyObj(cryptConfigMap)) {
				logD("Crypto config Map is null, skip encJson");
				return strJson;
			}

			CryptoClientConfig objCryptConfig = getURLCryptoConfig(url,cryptConfigMap);
			if (objCryptConfig == null) {
				logD("objCryptConfig is null, skip encJson");
				return strJson;
			}
			String strCryptAlgo = objCryptConfig.getHttp_crypto_algo();
			String strCryptFlag = objCryptConfig.getHttp_crypto_flag();
			String strCryptPubKey = objCryptConfig.getHttp_crypto_server_pub_key();
			String strCryptChannelHash = objCryptConfig.getHttp_crypto_channel_hash();
			boolean bCryptFlag = false;
			// The comparison is case-sensitive: without forceCrypto, a flag of "TRUE" leaves the
			// JSON unencrypted.
			if (forceCrypto || "true".equals(strCryptFlag)) {
				logD("bCryptFlag is true");
				bCryptFlag = true;
			}
			if (!bCryptFlag) {
				logD("bCryptFlag is false, skip encJson");
				return strJson;
			}

			logD("try to encrypt..." );
			long t1 = System.currentTimeMillis();
			CryptoOperator opr = new CryptoOperator();
			opr.setAlgo(strCryptAlgo);
			String strEncJson = opr.encrypt(strJson, strCryptPubKey);
			long t2 = System.currentTimeMillis();

			logD("encrypt time: " + (t2 - t1)/1000.0 + " s");

			// 标记Crypto属性
			BasicHeader headerFlag= new BasicHeader(HTTP_HEADER_X_CRYPTO_FLAG, bCryptFlag?HTTP_HEADER_X_CRYPTO_FLAG_Y:HTTP_HEADER_X_CRYPTO_FLAG_N);
			BasicHeader headerAlgo = new BasicHeader(HTTP_HEADER_X_CRYPTO_ALGO, strCryptAlgo);
			BasicHeader headerChannelHash = new BasicHeader(HTTP_HEADER_X_CHANNEL_HASH, strCryptChannelHash);
			req.addHeader(headerFlag);
			req.addHeader(headerAlgo);
			req.addHeader(headerChannelHash);

			logD("encrypt success");
			logD("client encrypted strJson: " + strEncJson);
			return strEncJson;

		}catch (Exception e) {
			logW("encrypt error", e);
			throw new IllegalStateException("encrypt error", e);
		}
	}

	/**
	 * Builds the lookup key from host, port and path. Example: host "h", port 8080 and path
	 * "/ws/svc" give "h:8080/ws/svc". Returns null on no match or on any error.
	 */
	private static CryptoClientConfig getURLCryptoConfig(String url, Map<String,String> cryptConfigMap){
		try{
			URL objUrl = new URL(url);
			String strUrlCryptKey = objUrl.getHost()  + ":"+ objUrl.getPort() + objUrl.getPath();
			logD("getURLCryptoConfig strUrl: " + url);
			logD("getURLCryptoConfig strUrlCryptKey: " + strUrlCryptKey);

			//查询cache中是否已记录该url配置信息
			CryptoClientConfig cacheCryptoConfig = cryptoConfigUrlMap.get(strUrlCryptKey);
			// The cache key ignores which config map was passed in, so the first config cached for
			// a URL key is returned for every config file.
			if(cacheCryptoConfig != null){
				return cacheCryptoConfig;
			}

			String strMapCryptKey = null;
			String strMapCryptValue = null;
			// The first map key found as a substring of the URL key wins. HashMap iteration order
			// is unspecified, so which of several overlapping keys matches is not defined.
			for (Map.Entry<String, String> entry : cryptConfigMap.entrySet()) {
				String strKey = entry.getKey();
				String strValue = entry.getValue();
				if(strUrlCryptKey.contains(strKey)){
					logD("find crypto Key and value, strKey: " + strKey);
					strMapCryptKey	=	strKey;
					strMapCryptValue=	strValue;
					break;
				}
			}
			if(StringUtil.isEmpty(strMapCryptKey)){
				logD("strMapCryptKey is null, skip getURLCryptoConfig");
				return null;
			}
			if(StringUtil.isEmpty(strMapCryptValue)){
				logD("strMapCryptValue is null, skip getURLCryptoConfig");
				return null;
			}
			// Entries may be stored encrypted or as plain JSON: an empty result or an exception
			// from Encrypt.Decrypt leaves the raw value in use.
			String strMapCryptTryDecValue = strMapCryptValue;
			//try decrypt strMapCryptValue
			try {
				strMapCryptTryDecValue = Encrypt.Decrypt(strMapCryptValue);
				if(StringUtil.isEmpty(strMapCryptTryDecValue)){
					logW("Decrypt strMapCryptValue error");
					strMapCryptTryDecValue = strMapCryptValue;
				}else{
					logI("Decrypt strMapCryptValue success");
				}
			}catch(Exception e){
				logW("Decrypt strMapCryptValue error");
			}
			CryptoClientConfig objCryptConfig = JsonUtil.fromJson(strMapCryptTryDecValue, CryptoClientConfig.class);
			// A value that parses to null is not cached, so the lookup and parse are repeated on
			// the next call.
			if(objCryptConfig != null){
				objCryptConfig.setHttp_url(strUrlCryptKey);
				cryptoConfigUrlMap.put(strUrlCryptKey, objCryptConfig);
			}
			return objCryptConfig;
		}catch (Exception e) {
			logW("read CryptoConfig error", e);
		}
		return null;
	}
	/**
	 * A configId of zero or less selects the "map_http_crypto_config" xml resource. If that cannot
	 * be found either, it returns null and crypto is skipped. Empty maps are not cached.
	 */
	private static Map<String, String> getCryptConfigMap(Context context, int configId) {
		try{
			ResourceUtil resourceUtil = new ResourceUtil(context);
			if(configId <=0 ){
				logD("Crypto configId is null, try to get default Config File ");
				configId = resourceUtil.getResourceIdResNameAndResType(DEFAULT_CRYPTO_CONFIG_FILE_ID, "xml");
			}

			if(configId <=0 ){
				logD("Crypto configId is null, skip Crypto");
				return null;
			}

			String strConfigId = String.valueOf(configId);
			Map<String, String> cryptConfigMap = cryptoConfigIDMap.get(strConfigId);
			if(StringUtil.isNotEmptyObj(cryptConfigMap)){
				return cryptConfigMap;
			}

			cryptConfigMap = resourceUtil.getResourceHashMap(configId);
			if(StringUtil.isNotEmptyObj(cryptConfigMap)){
				logD("new cache cryptConfigMap :" + JsonUtil.toJson(cryptConfigMap.keySet()));
				cryptoConfigIDMap.put(strConfigId, cryptConfigMap);
			}

			return cryptConfigMap;
		}catch (Exception e) {
			logW("getCryptConfigMap error", e);
		}

		return null;
	}

	public static String checkAndDecJson(Context context, IBaseCryptoHttpRequest req, Header[] headers, String url, String strJson){
		logD("checkAndDecJson url: " + url);
		String strDecJson = null;
		// A null request falls back to the default config file through -1.
		if(req != null){
			int iCryptoConfigFileId = req.getCryptoConfigFileId();
			logD("dec by ConfigFileId: " + iCryptoConfigFileId);
			strDecJson = decJson(context, headers, url, strJson, iCryptoConfigFileId);
		}else{
			logD("dec by default config file");
			strDecJson = decJson(context, headers, url, strJson, -1);

		}
		return strDecJson;
	}

	/**
	 * Never throws: a missing config, missing headers, an algorithm mismatch, a disabled flag or
	 * any exception all return strJson unchanged.
	 */
	public static String decJson(Context context, Header[] headers, String url, String strJson, int configId){
		try{
			if(StringUtil.isEmptyObj(headers==null)){
				logD("headers is null, skip decJson");
				return strJson;
			}

			Map<String, String> cryptConfigMap = getCryptConfigMap(context, configId);
			if(StringUtil.isEmptyObj(cryptConfigMap)){
				logD("Crypto config Map is null, skip decJson");
				return strJson;
			}

			CryptoClientConfig objCryptConfig = getURLCryptoConfig(url, cryptConfigMap);
			if(objCryptConfig == null){
				logD("objCryptConfig is null, skip decJson");
				return strJson;
			}

			String strHttpCryptAlgo = getCryptAlgoFromHeaders(headers);
			String strHttpCryptFlag = getCryptFlagFromHeaders(headers);
			getCryptChannelHashFromHeaders(headers);

			// Both the algorithm header and the flag header must be present and non-empty; header
			// names are matched case-insensitively.
			if(StringUtil.isEmpty(strHttpCryptAlgo) || StringUtil.isEmpty(strHttpCryptFlag)){
				logD("httpCryptAlgo or httpCryptFlag is null, skip decJson");
				return strJson;
			}



			String strClientCryptAlgo = objCryptConfig.getHttp_crypto_algo();
			String strClientCryptFlag = objCryptConfig.getHttp_crypto_flag();
			objCryptConfig.getHttp_crypto_server_pub_key();
			objCryptConfig.getHttp_crypto_channel_hash();
			String strClientCryptPriKey = objCryptConfig.getHttp_crypto_app_pri_key();

			// The algorithm named in the response header must equal the configured algorithm
			// exactly, including case.
			if(!strHttpCryptAlgo.equals(strClientCryptAlgo)
					|| !strClientCryptFlag.equals(strClientCryptFlag) ){

				logD("http head CryptAlgo or CryptFlag not equals,  skip decJson");
				return strJson;
			}
			boolean bCryptFlag = false;
			// Decryption also needs the local config flag to be "true"; the response headers alone
			// cannot enable it.
			if ("true".equals(strClientCryptFlag)) {
				logD("bCryptFlag is true");
				bCryptFlag = true;
			}
			if(!bCryptFlag) {
				logD("bCryptFlag is false, skip decJson");
				return strJson;
			}

			logD("server encrypted strJson: " + strJson);
			logD("try to decrypt..." );
			long t1 = System.currentTimeMillis();
			CryptoOperator opr = new CryptoOperator();
			opr.setAlgo(strClientCryptAlgo);
			String strDecJson = opr.decrypt(strJson, strClientCryptPriKey);
			long t2 = System.currentTimeMillis();

			logD("decrypt time: " + (t2 - t1)/1000.0 + " s");

			logD("decrypt success");

			return strDecJson;

		}catch (Exception e) {
			logW("decrypt error", e);

		}
		return strJson;
	}
	
	public static String getCryptFlagFromHeaders(Header[] headers){
		return getCryptoHeaderFromHeaders(headers, HTTP_HEADER_X_CRYPTO_FLAG);
	}
	
	public static String getCryptAlgoFromHeaders(Header[] headers){
		return getCryptoHeaderFromHeaders(headers, HTTP_HEADER_X_CRYPTO_ALGO);
	}
	
	public static String getCryptChannelHashFromHeaders(Header[] headers){
		return getCryptoHeaderFromHeaders(headers, HTTP_HEADER_X_CHANNEL_HASH);
	}
	
	/**
	 * Returns the value of the first header whose name matches headerKey case-insensitively, or
	 * null when headers or headerKey is null or nothing matches.
	 */
	public static String getCryptoHeaderFromHeaders(Header[] headers,String headerKey){
		if(headers == null){
			return null;
		}
		String headerValue = null;
		for (Header item : headers) {
			if(headerKey!=null&&headerKey.equalsIgnoreCase(item.getName())){
				headerValue = item.getValue();
				break;
			}
		}
		return headerValue;
	}
	
	/**
	 * Every log helper is gated by DEBUG_FLAG, which starts as true, so all output, including the
	 * encrypted JSON, is logged until setDebug(false) is called.
	 */
	public static void logD(String msg){
		if (DEBUG_FLAG) {
			Log.d(TAG, msg);
		}
	}
	public static void logI(String msg){
		if (DEBUG_FLAG) {
			Log.i(TAG, msg);
		}
	}
	public static void logW(String msg){	
		if (DEBUG_FLAG) {
			Log.w(TAG, msg);
		}
	}
	public static void logW(String msg, Exception e){			
		if (DEBUG_FLAG) {
			Log.w(TAG, msg, e);
		}
	}
	public static void logE(String msg, Exception e){			
		if (DEBUG_FLAG) {
			Log.e(TAG, msg, e);
		}
	}
}
