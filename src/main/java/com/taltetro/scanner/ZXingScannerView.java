package com.taltetro.scanner;

import android.content.Context;
import android.graphics.Rect;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * The camera barcode view of me.dm7.barcodescanner:zxing, under the name the screens import. Its
 * nested ResultHandler is inherited, so ZXingScannerView.ResultHandler names dm7's interface.
 */
public class ZXingScannerView extends me.dm7.barcodescanner.zxing.ZXingScannerView {
    private float mWidthRatio;
    private float mHeightRatio;

    public ZXingScannerView(Context context) {
        super(context);
    }

    /**
     * Sets the scan frame to the given fractions of the view's width and height, centred; for
     * example 0.875, 0.875 on a 800 x 600 view gives a 700 x 525 frame. Until it is called the
     * frame is dm7's default. Call it before the view is laid out.
     */
    public void setDisplayRatio(float widthRatio, float heightRatio) {
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context) {
            @Override
            public Rect getFramingRect() {
                if (mWidthRatio <= 0 || mHeightRatio <= 0 || getWidth() == 0 || getHeight() == 0) {
                    return super.getFramingRect();
                }
                int width = (int) (getWidth() * mWidthRatio);
                int height = (int) (getHeight() * mHeightRatio);
                int left = (getWidth() - width) / 2;
                int top = (getHeight() - height) / 2;
                return new Rect(left, top, left + width, top + height);
            }
        };
    }
}
