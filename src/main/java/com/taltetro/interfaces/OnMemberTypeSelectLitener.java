/*
 * Single-method callback that delivers a MemberType value to its listener.
 */
package com.taltetro.interfaces;

import com.taltetro.data.MemberType;

public interface OnMemberTypeSelectLitener {
	void onMemberTypeSelect(MemberType memberType);
}
