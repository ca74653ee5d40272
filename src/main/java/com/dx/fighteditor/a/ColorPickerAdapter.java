package com.dx.fighteditor.a;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dx.fighteditor.d.DisplayUtils;

/**
 * Colour swatches for the caption in the text panel; a tap reports the colour string.
 */
public class ColorPickerAdapter extends ItemAdapter {
    private final int size;
    private ColorPickerListener pickerListener;

    public interface ColorPickerListener {
        void onColorPicked(View view, String color);
    }

    public ColorPickerAdapter(String[] colors, Context context) {
        super(colors, context);
        size = DisplayUtils.dpToPx(context, 40.0F);
    }

    public void setColorPickerListener(ColorPickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    @Override
    View createItem() {
        View view = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    void bindItem(View view, String color) {
        view.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    void itemClicked(View view, String color) {
        if (pickerListener != null) {
            pickerListener.onColorPicked(view, color);
        }
    }
}
