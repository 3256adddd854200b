/*
 * Preference row that shows the stored color in a small preview image and edits it through a
 * ColorPickerDialog in place of the standard dialog. The fallback color comes from the XML
 * defaultValue attribute, read once at construction, and is used whenever nothing is persisted.
 * Binding keeps only a weak reference to the preview, and each picked color is saved as an int and
 * then repainted through update.
 */
package com.ss.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ColorPreference extends DialogPreference {
    private WeakReference<ImageView> refPreview;
    private int defaultColor = Color.BLACK;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        retrieveDefaultValue(attrs);
        setWidgetLayoutResource(R.layout.l_cp_pref_widget);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        retrieveDefaultValue(attrs);
        setWidgetLayoutResource(R.layout.l_cp_pref_widget);
    }

    private void retrieveDefaultValue(AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (attrs.getAttributeName(i).equals("defaultValue")) {
                    String value = attrs.getAttributeValue(i);

                    if (value.startsWith("@")) {
                        defaultColor = getContext().getResources().getColor(Integer.parseInt(value.substring(1)));
                    } else {
                        defaultColor = Color.parseColor(value);
                    }

                    break;
                }
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView preview = view.findViewById(R.id.preview);
        refPreview = new WeakReference<>(preview);
        update();
    }

    @Override
    protected void showDialog(Bundle state) {
        new ColorPickerDialog(getContext(), new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                persistInt(color);
                update();
            }
        }, getPersistedInt(defaultColor)).show();
    }

    /**
     * Does nothing before the row is bound or after the preview view has been collected.
     */
    public void update() {
        if (refPreview != null && refPreview.get() != null) {
            refPreview.get().setImageDrawable(new ColorDrawable(getPersistedInt(defaultColor)));
        }
    }
}
