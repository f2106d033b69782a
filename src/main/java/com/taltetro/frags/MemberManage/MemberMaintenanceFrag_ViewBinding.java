package com.taltetro.frags.MemberManage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

/**
 * Binds the address field of the member edit form; its other views are found by id in the fragment.
 */
public class MemberMaintenanceFrag_ViewBinding<T extends MemberMaintenanceFrag> implements Unbinder {
    protected T target;

    @UiThread
    public MemberMaintenanceFrag_ViewBinding(T target, View source) {
        this.target = target;

        target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.etAddress = null;

        this.target = null;
    }
}
