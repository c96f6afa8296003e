/*
 * Callback that reports whether starting is enabled through one boolean flag.
 */
package com.gardania.employeetransport.listners;

public interface StartEnabledListner {

	abstract void onStartEnabled(boolean isEnabled);

}
