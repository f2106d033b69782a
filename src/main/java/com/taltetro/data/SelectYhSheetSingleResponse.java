/*
 * Holds one sheet's master record and list of detail lines as a serializable reply.
 */
package com.taltetro.data;

import java.io.Serializable;
import java.util.List;

public class SelectYhSheetSingleResponse implements Serializable {
    public t_pm_sheet_master master;
    public List<t_pm_sheet_detail> detailList;
}
