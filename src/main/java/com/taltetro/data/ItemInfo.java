/*
 * Adds a free-text memo, starting empty, to the shared item record.
 */
package com.taltetro.data;

import java.io.Serializable;

public class ItemInfo extends ItemBase implements Serializable {
	public String memo = "" ;
}
