package com.lorlabex.tools;

/**
 * A view laid out on a design grid: sizes in design units times the scale give pixels.
 */
public interface ICalRealScale {

    float calculateScale();

    float currentScale();

    default int realSize(float value) {
        return (int) (currentScale() * value);
    }

    default float realSizeF(float value) {
        return currentScale() * value;
    }
}
