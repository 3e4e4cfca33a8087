/*
 * Subclass of the platform Application that adds nothing beyond the base onCreate.
 */
package com.welvalia.footballhighlight;

public class Application extends android.app.Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
