/*
 * Pairs one t_pm_sheet_master with its list of t_pm_sheet_detail lines and has no behavior of its
 * own.
 */
package com.taltetro.data;

import java.util.List;

//后台返回打印的数据
public class SheetPrintData {
    public t_pm_sheet_master master;
    public List<t_pm_sheet_detail> details;
}
