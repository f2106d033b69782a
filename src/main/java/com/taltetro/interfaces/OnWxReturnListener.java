/*
 * Reports a success flag and the out_trade_no string through onReturnComplete.
 */
package com.taltetro.interfaces;

public interface OnWxReturnListener {
	void onReturnComplete(boolean isSuccess, String out_trade_no);
}
