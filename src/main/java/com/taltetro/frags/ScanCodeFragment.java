package com.taltetro.frags;

import com.taltetro.frags.MemberManage.MemberScanFragment;

/**
 * The camera scan screen that the query, sheet and coupon screens open. It is the member scan
 * screen under the name those callers use: in its general mode the decoded text is handed to
 * CompleteBlock.didDecodeBarcode and the screen removes itself.
 */
public class ScanCodeFragment extends MemberScanFragment {
}
