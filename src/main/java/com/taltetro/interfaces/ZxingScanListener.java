/*
 * Single-method callback that passes a string value to its listener on completion.
 */
package com.taltetro.interfaces;

public interface ZxingScanListener {
	void onScanComplete(String val);
}
