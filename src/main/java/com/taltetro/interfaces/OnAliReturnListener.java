/*
 * Callback that reports a success flag together with the out_trade_no string.
 */
package com.taltetro.interfaces;

public interface OnAliReturnListener {
	void onAliReturnComplete(boolean isSuccess,String out_trade_no);
}
