/*
 * Declares the app's cloud-to-device message permission name as a string constant.
 */
package com.talvolio.samplemeapp;

public final class Manifest {

	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.talvolio.samplemeapp.permission.C2D_MESSAGE";
	}
}
