/*
 * Plain string holder for one client's encrypted-HTTP settings. It holds the endpoint URL, an
 * on/off flag kept as text, the algorithm name, the server public key, the app key pair and a
 * channel hash. Nothing here parses or checks the values. Each getter returns exactly what its
 * setter stored, or null if it was never set.
 */
package cn.com.talletia.android.http.model;

public class CryptoClientConfig {
	
	private String http_url;
	/**
	 * Kept as a String, so whatever reads it decides which texts mean the flag is on.
	 */
	private String http_crypto_flag; 
	private String http_crypto_algo;  
	private String http_crypto_server_pub_key;
	private String http_crypto_app_pri_key; 
	private String http_crypto_app_pub_key; 
	private String http_crypto_channel_hash;
	
	public String getHttp_url() {
		return http_url;
	}
	public void setHttp_url(String http_url) {
		this.http_url = http_url;
	}
	public String getHttp_crypto_flag() {
		return http_crypto_flag;
	}
	public void setHttp_crypto_flag(String http_crypto_flag) {
		this.http_crypto_flag = http_crypto_flag;
	}
	public String getHttp_crypto_algo() {
		return http_crypto_algo;
	}
	public void setHttp_crypto_algo(String http_crypto_algo) {
		this.http_crypto_algo = http_crypto_algo;
	}
	public String getHttp_crypto_server_pub_key() {
		return http_crypto_server_pub_key;
	}
	public void setHttp_crypto_server_pub_key(String http_crypto_server_pub_key) {
		this.http_crypto_server_pub_key = http_crypto_server_pub_key;
	}
	public String getHttp_crypto_app_pri_key() {
		return http_crypto_app_pri_key;
	}
	public void setHttp_crypto_app_pri_key(String http_crypto_app_pri_key) {
		this.http_crypto_app_pri_key = http_crypto_app_pri_key;
	}
	public String getHttp_crypto_app_pub_key() {
		return http_crypto_app_pub_key;
	}
	public void setHttp_crypto_app_pub_key(String http_crypto_app_pub_key) {
		this.http_crypto_app_pub_key = http_crypto_app_pub_key;
	}
	public String getHttp_crypto_channel_hash() {
		return http_crypto_channel_hash;
	}
	public void setHttp_crypto_channel_hash(String http_crypto_channel_hash) {
		this.http_crypto_channel_hash = http_crypto_channel_hash;
	}
	
	
}
