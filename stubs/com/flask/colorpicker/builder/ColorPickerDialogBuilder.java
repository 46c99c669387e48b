// Stand-in for the colour picker library, which no registry here serves: builds an AlertDialog
// holding a ColorPickerView; the positive button hands on the colour last touched.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;

    private ColorPickerDialogBuilder(Context context, int theme) {
        builder = new AlertDialog.Builder(context, theme);
        pickerView = new ColorPickerView(builder.getContext());
        builder.setView(pickerView);
    }

    public static ColorPickerDialogBuilder with(Context context, int theme) {
        return new ColorPickerDialogBuilder(context, theme);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        pickerView.setInitialColor(color);
        return this;
    }

    /** The flower wheel is the only one. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        // The wheel type argument is ignored in this stub, whereas the library uses it to choose
        // between its flower and circle wheel renderers.
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        pickerView.setOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = pickerView.getSelectedColor();
                onClickListener.onClick(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }
}
