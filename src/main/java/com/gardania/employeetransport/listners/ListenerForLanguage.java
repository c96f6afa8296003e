/*
 * Callback with one method for each display language choice.
 */
package com.gardania.employeetransport.listners;

public interface ListenerForLanguage {

	abstract void Hindi();

	abstract void English();

}
