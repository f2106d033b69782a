// Stand-in for the Landi EPT API PausableHandler: the handler a RemoteListener may be given to
// deliver its events on. Nothing here pauses; it is a plain Handler.
package com.landicorp.android.eptapi.utils;

import android.os.Handler;

public class PausableHandler extends Handler {
}
