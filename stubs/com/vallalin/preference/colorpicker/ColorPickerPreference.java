/*
 * Stand-in for the colour picker preference library, which no registry here serves: a preference
 * that lets the user pick a colour from a list and stores it as an int under its key.
 */
package com.vallalin.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {

    private static final String[] NAMES = {"Red", "Blue", "Yellow", "Green", "Cyan", "Magenta", "Grey", "Black"};
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.MAGENTA, Color.GRAY, Color.BLACK};

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setColor(restorePersistedValue ? getPersistedInt(Color.BLACK) : (Integer) defaultValue);
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext()).setTitle(getTitle())
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callChangeListener(COLORS[which])) {
                            setColor(COLORS[which]);
                        }
                    }
                }).show();
    }

    private void setColor(int color) {
        persistInt(color);
        setSummary(String.format("#%06X", 0xFFFFFF & color));
    }
}
