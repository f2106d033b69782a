/*
 * Holds a single sheet's master record with its detail lines, serializable for passing along.
 */
package com.taltetro.data;

import java.io.Serializable;
import java.util.List;

public class SelectWmSheetSingleResponse implements Serializable {
    public t_pm_sheet_master master;
    public List<t_pm_sheet_detail> detailList;
}
