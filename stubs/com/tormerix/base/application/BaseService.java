// Stand-in for the tormerix SDK base class BaseService (device SDK, not on any registry): holds the
// Android context its subclasses (PrinterBinder) work with.
package com.tormerix.base.application;

import android.content.Context;

public abstract class BaseService {
    protected static Context androidContext;
}
