/*
 * Base catalog record for one item: identity, unit and category, supplier, several price levels,
 * stock, pricing and discount permissions, and color, size and barcode variants. Strings start
 * empty rather than null.
 */
package com.taltetro.data;

import java.io.Serializable;

public class ItemBase implements Serializable {

	public String item_no = "";
	public String item_name = "";
	public String item_subno = "";
	public String item_size = "";
    public String unit_no = "";//单位
	public String item_clsno = "";//类别
	public String item_clsname = "";
	public String main_supcust = "";
    public double price = 0;
    public double sale_price = 0;
    public double vip_price = 0;
    public double trans_price = 0;
    public double base_price = 0;
	public double stock_qty = 0;
    /**
     * Starts at 1, unlike the other numeric fields, which start at 0.
     */
    public double purchase_spec = 1;
    public int item_pricetype = 0;// 0：普通 1：限制价格
    public double sale_min_price = 0;//最低售价
    public String enable_discount = "";//是否可以折扣 1不允许  0允许
    public String change_price = "";//是否可以改价 1不允许  0允许

	public boolean item_stock = true;//是否是'分批送货'，默认是

	public String item_barcode = "";
	//variable spec
	public String color_code = "";
	public String size_code = "";
	public String combine_sta = "";
}
