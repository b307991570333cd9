/*
 * Stand-in for the charting library's axis base class, which no registry serves.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase {
}
