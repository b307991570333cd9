/*
 * Stand-in for the charting library's horizontal axis, which no registry serves.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
