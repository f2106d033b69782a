/*
 * Holds one sheet's master record and detail list; Java serialization of it also needs those
 * element types to be serializable.
 */
package com.taltetro.data;

import java.io.Serializable;
import java.util.List;

public class PdSheetSelResponseSingle implements Serializable {
    public t_im_check_init master;
    public List<t_im_check_sum> detail;
}
