/*
 * Empty Serializable parent, so every subclass is Serializable without declaring it.
 */
package cn.com.talletia.android.orm.entity.po;

import java.io.Serializable;

/**
 * Base of the persistent objects.
 */
public class BasePO implements Serializable {

	private static final long serialVersionUID = 1L;

	public BasePO() {
	}
}
