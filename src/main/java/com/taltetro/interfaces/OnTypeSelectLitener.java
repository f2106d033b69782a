/*
 * Single-method callback that delivers a TypeData value to its listener.
 */
package com.taltetro.interfaces;

import com.taltetro.data.TypeData;

public interface OnTypeSelectLitener {
    void onTypeSelect(TypeData typeData);
}
