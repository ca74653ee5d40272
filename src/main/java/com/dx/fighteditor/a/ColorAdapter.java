package com.dx.fighteditor.a;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Square colour swatches as tall as the given height, for recolouring a sticker; a tap reports
 * the colour string ("#RRGGBB").
 */
public class ColorAdapter extends ItemAdapter {
    private final int height;
    private ColorClickListener clickListener;

    public interface ColorClickListener {
        void onItemClick(View view, String color);
    }

    public ColorAdapter(String[] colors, Context context, int height) {
        super(colors, context);
        this.height = height;
    }

    public void setClickListener(ColorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    View createItem() {
        View view = new View(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(height, height));
        return view;
    }

    @Override
    void bindItem(View view, String color) {
        view.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    void itemClicked(View view, String color) {
        if (clickListener != null) {
            clickListener.onItemClick(view, color);
        }
    }
}
