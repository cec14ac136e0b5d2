/*
 * Sets a NumberPicker's range and current value.
 */
package dorlevio.com.perfectiq;

import android.widget.NumberPicker;

public class ViewAndWidgetHelper {
    public ViewAndWidgetHelper() {

    }

    public void setValuesForNumberPicker(NumberPicker np, int minValue, int maxValue) {
        np.setMinValue(minValue);
        np.setMaxValue(maxValue);
    }

    /**
     * The string must parse as an integer or parseInt throws; it is returned unchanged.
     */
    public String setCurrentVariableAndCurrentValue(NumberPicker np, String variable, String value) {
        np.setValue(Integer.parseInt(value));
        return value;
    }

}
