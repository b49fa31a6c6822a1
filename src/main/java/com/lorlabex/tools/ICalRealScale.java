package com.lorlabex.tools;

/**
 * A view laid out on a design grid: sizes in design units times the scale give pixels.
 */
public interface ICalRealScale {

    float calculateScale();

    float currentScale();

    int realSize(float value);

    float realSizeF(float value);
}
