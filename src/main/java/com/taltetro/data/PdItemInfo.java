/*
 * Adds a local row id, a quantity and a subtotal amount to the item record.
 */
package com.taltetro.data;

import java.io.Serializable;

public class PdItemInfo extends ItemInfo  implements Serializable {

	public int _id = 0;
	public double item_qty = 0 ;
	public double item_subamt = 0 ;

}
