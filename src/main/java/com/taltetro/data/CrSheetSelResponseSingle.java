/*
 * Pairs one t_im_check_master with its t_im_check_detail lines and is Serializable.
 */
package com.taltetro.data;

import java.io.Serializable;
import java.util.List;

public class CrSheetSelResponseSingle implements Serializable {
    public t_im_check_master master;
    public List<t_im_check_detail> detail;
}
