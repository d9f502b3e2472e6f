package com.BrasaLin.Math;

/** The definition of a rotated regular bin grid: origin, inline angle (radians) and bin size. */
public interface GridDefinition
{
    double binSize();
    void setBinSize(double size);
    double inlineAngle();
    void setInlineAngle(double angle);
    double originX();
    double originY();
    /**
     * The origin is set as one pair; there is no setter for x or y alone.
     */
    void setOrigin(double x, double y);
}
