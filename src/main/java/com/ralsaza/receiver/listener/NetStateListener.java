/*
 * Callback interface reporting whether a network connection attempt succeeded or failed.
 */
package com.ralsaza.receiver.listener;

public interface NetStateListener {

	void connectSuccess();

	void connectFailed();

}
