/*
 * Single-method callback that delivers a t_im_check_master record to its listener.
 */
package com.taltetro.interfaces;

import com.taltetro.data.t_im_check_master;

public interface OnPdSheetNoSelectlistener {
    void OnPdSheetNoSelect(t_im_check_master main);
}
