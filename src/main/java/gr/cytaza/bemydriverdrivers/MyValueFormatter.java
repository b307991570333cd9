/*
 * Formats chart numbers with grouping and one decimal place. The suffix goes after value labels
 * and after positive labels on non-X axes.
 */
package gr.cytaza.bemydriverdrivers;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatter extends ValueFormatter   {
    private String suffix;
    private final DecimalFormat mFormat;

    public MyValueFormatter(String suffix)
    {
        // Grouping and decimal symbols follow the default locale; in English, 1234.56 becomes
        // "1,234.6".
        mFormat = new DecimalFormat("###,###,###,##0.0");
        this.suffix=suffix;
    }

    @Override
    public String getFormattedValue(float value)
    {
        return mFormat.format(value) + suffix;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis)
    {
        // Example with suffix " km": an X axis label for 12 is "12.0", while another axis shows
        // "12.0 km", and shows 0 or a negative value without the suffix.
        if (axis instanceof XAxis) {
            return mFormat.format(value);
        } else if (value > 0) {
            return mFormat.format(value) + suffix;
        } else {
            return mFormat.format(value);
        }
    }

}
