/*
 * Replacement for the outside library ksoap2 (not served by any reachable registry): only the members
 * the SDK calls. An HTTP header as a key and a value; the key is null for the status line of a reply.
 */
package org.ksoap2;

public class HeaderProperty {

	private String key;
	private String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
