/*
 * Replacement for the outside library ksoap2 (not served by any reachable registry): only the members
 * the SDK calls. An element with a namespace, a name and ordered properties (child elements); a
 * property's value is a String (text) or a nested SoapObject.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	public int getPropertyCount() {
		return properties.size();
	}

	List<PropertyInfo> properties() {
		return properties;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (PropertyInfo property : properties) {
			text.append(property.getName()).append('=').append(property.getValue()).append("; ");
		}
		return text.append('}').toString();
	}
}
