/*
 * Pairs a member type code with its display name.
 */
package com.taltetro.data;

public class MemberType {
    /**
     * 类型代码
     */
	public String type_id;
    /**
     * 类型名称
     */
	public String type_name;
}
