/*
 * Describes one feature tile: its category, label, icon resource, home-page visibility and order,
 * order within its category, and enabled flag. createDefaultItem writes a fixed default set
 * through DatabaseManager, but only when no category names are stored yet.
 */
package com.taltetro.data;

import com.taltetro.dao.DatabaseManager;
import com.taltetro.mobilepos.R;

import java.util.ArrayList;

public class FunctionItem {
    public String categoryName; //功能类别名称
    public String itemName; //功能名称
    public int imageId; //功能对应的图片id
    /**
     * In the defaults below, displayAtHomePage and enable hold the strings "Y" or "N" rather than
     * booleans.
     */
    public String displayAtHomePage; //是否在主页中显示
    /**
     * In the defaults, most hidden items carry -1. The shown items use positions 0 to 10, and no
     * position repeats among them.
     */
    public int orderAtHomePage; //功能在所有项中的排序(如显示功能，按orderAtHomePage排序)
    public int orderAtCategory; //功能在在同一类中的排序(如功能编辑界面加载列表时，类别相同为一行，按orderAtCategory排序)
    public String enable; //是否启用

    public FunctionItem(){}

    public FunctionItem(String categoryName,String itemName,int imageId,String displayAtHomePage,int orderAtHomePage, int orderAtCategory,String enable){
        this.categoryName = categoryName;
        this.itemName = itemName;
        this.imageId = imageId;
        this.displayAtHomePage = displayAtHomePage;
        this.orderAtHomePage = orderAtHomePage;
        this.orderAtCategory = orderAtCategory;
        this.enable = enable;
    }

    /**
     * Returns at once if any category name is already stored, so repeated calls do not insert the
     * defaults a second time.
     */
    public static void createDefaultItem(){
        if (DatabaseManager.queryCategoryNames().size() > 0){
            return;
        }

        // Each entry gives the category, name, icon, home visibility, home order, order in
        // category and enabled flag. Within each category, the orderAtCategory values count up
        // from 0.
        ArrayList<FunctionItem> lst = new ArrayList<>();

        lst.add(new FunctionItem("销售功能","开单销售", R.mipmap.home_sale,"Y",0,0,"Y"));
        lst.add(new FunctionItem("销售功能","预售", R.mipmap.home_presellquery,"Y",1,1,"Y"));
        lst.add(new FunctionItem("销售功能","外送", R.mipmap.home_deliver,"Y",2,2,"Y"));
        // 取单 is hidden but still carries home order 3, the same value that 盘点 uses.
        lst.add(new FunctionItem("销售功能","取单", R.mipmap.home_suspend,"N",3,3,"Y"));

        lst.add(new FunctionItem("会员管理功能","会员查询", R.mipmap.home_vipquery,"N",-1,0,"Y"));
        lst.add(new FunctionItem("会员管理功能","会员充值", R.mipmap.home_viprecharge,"N",-1,1,"Y"));
        lst.add(new FunctionItem("会员管理功能","积分充减", R.mipmap.home_vippointset,"N",-1,2,"Y"));
        lst.add(new FunctionItem("会员管理功能","积分兑换", R.mipmap.home_vipgift,"N",-1,3,"Y"));
        lst.add(new FunctionItem("会员管理功能","消费查询", R.mipmap.home_consumquery,"N",-1,4,"Y"));
        lst.add(new FunctionItem("会员管理功能","会员维护", R.mipmap.home_vipmt,"N",-1,5,"Y"));
        lst.add(new FunctionItem("会员管理功能","会员生日", R.mipmap.home_vipmt,"N",-1,6,"Y"));

        lst.add(new FunctionItem("查询功能","预售查询", R.mipmap.home_presellquery,"N",-1,0,"Y"));
        lst.add(new FunctionItem("查询功能","商品查询", R.mipmap.home_goodquery,"Y",4,1,"Y"));
        lst.add(new FunctionItem("查询功能","库存查询", R.mipmap.home_storequery,"Y",5,2,"Y"));
        lst.add(new FunctionItem("查询功能","供应商查询", R.mipmap.home_supcastquery,"N",-1,3,"Y"));
        lst.add(new FunctionItem("查询功能","客户查询", R.mipmap.home_clientquery,"N",-1,4,"Y"));
        lst.add(new FunctionItem("查询功能","业务查询", R.mipmap.home_businessquery,"N",-1,5,"Y"));

        lst.add(new FunctionItem("售后功能","按单退货", R.mipmap.home_billback,"Y",6,0,"Y"));
        lst.add(new FunctionItem("售后功能","不按单退货", R.mipmap.home_goodback,"Y",7,1,"Y"));

        lst.add(new FunctionItem("微订单","微订单", R.mipmap.home_wxorder,"Y",8,0,"Y"));

        // The three training items, and the 业务设置 and 软件设置 items, are created hidden and disabled.
        lst.add(new FunctionItem("管理培训功能","接待礼仪", R.mipmap.home_ceremony,"N",-1,0,"N"));
        lst.add(new FunctionItem("管理培训功能","岗位职责", R.mipmap.home_duty,"N",-1,1,"N"));
        lst.add(new FunctionItem("管理培训功能","岗位培训", R.mipmap.home_train,"N",-1,2,"N"));

        lst.add(new FunctionItem("设置功能","系统设置", R.mipmap.home_ceremony,"Y",10,0,"Y"));
        lst.add(new FunctionItem("设置功能","业务设置", R.mipmap.home_duty,"N",-1,1,"N"));
        lst.add(new FunctionItem("设置功能","软件设置", R.mipmap.home_train,"N",-1,2,"N"));

        lst.add(new FunctionItem("经营管理功能","单据", R.mipmap.home_sheet,"Y",9,0,"Y"));

        // 盘点 comes after 单据 in the list but takes home position 3, between 外送 at 2 and 商品查询 at 4.
        lst.add(new FunctionItem("经营管理功能","盘点", R.mipmap.home_check,"Y",3,1,"Y"));

        // The whole list of 28 items is handed over in a single insertFunctionItems call.
        DatabaseManager.insertFunctionItems(lst);
    }
}
