/*
 * Replacement for the outside library ksoap2 (not served by any reachable registry): only the members
 * the SDK calls. One parameter of a SOAP call, or one child element of a reply.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	private String name;
	private String namespace;
	private Object type;
	private Object value;
	private int flags;
	private PropertyInfo elementType;

	public PropertyInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public Object getType() {
		return type;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public PropertyInfo getElementType() {
		return elementType;
	}

	public void setElementType(PropertyInfo elementType) {
		this.elementType = elementType;
	}
}
