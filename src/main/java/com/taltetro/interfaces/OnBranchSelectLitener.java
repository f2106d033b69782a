/*
 * Single-method callback that delivers a BranchInfo object to its listener.
 */
package com.taltetro.interfaces;

import com.taltetro.data.BranchInfo;

public interface OnBranchSelectLitener {
	void onBranchSelect(BranchInfo branchInfo);
}
