/*
 * Contract for the overlay drawn over a scanner view. The implementer builds its finder in
 * setupViewFinder and reports the framing rectangle and its own size. It also exposes setters for
 * the laser, mask, border and corner look, and for the frame's offset and square shape.
 */
package com.taltetro.scanner;

import android.graphics.Rect;

public interface IViewFinder {

    public void setupViewFinder();

    public Rect getFramingRect();

    public int getWidth();

    public int getHeight();

    public void setLaserEnabled(boolean isLaserEnabled);

    public void setLaserColor(int laserColor);

    public void setMaskColor(int maskColor);

    public void setBorderColor(int borderColor);

    public void setBorderStrokeWidth(int borderStrokeWidth);

    public void setBorderLineLength(int borderLineLength);

    public void setBorderCornerRounded(boolean isBorderCornerRounded);

    public void setBorderCornerRadius(int borderCornerRadius);

    public void setViewFinderOffset(int offset);

    public void setSquareViewFinder(boolean isSquareViewFinder);

    public void setBorderAlpha(float alpha);
}
