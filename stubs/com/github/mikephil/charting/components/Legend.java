package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend (the library is not served by a registry). The screens
 * switch it off, and the stand-in chart draws none.
 */
public class Legend extends ComponentBase {
}
