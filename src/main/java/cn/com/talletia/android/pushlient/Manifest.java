/*
 * Holds the name of the push service's custom permission as a string constant.
 */
package cn.com.talletia.android.pushlient;

public final class Manifest {
	public static final class permission {
		public static final String permission ="cn.com.talletia.android.pushservice.permission";
	}
}
