/*
 * Groups a category with its FunctionItem list and an Android list adapter.
 */
package com.taltetro.data;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FunctionEditItem {
    public String category;
    public ArrayList<FunctionItem> items;
    public BaseAdapter adapter;
}
