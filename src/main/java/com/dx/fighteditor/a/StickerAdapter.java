package com.dx.fighteditor.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dx.fighteditor.b.BitmapLoader;
import com.dx.fighteditor.d.DisplayUtils;

/**
 * Thumbnails of asset images; a tap reports the asset's path as it was given.
 */
public class StickerAdapter extends ItemAdapter {
    private final int size;
    private StickerClickListener clickListener;

    public interface StickerClickListener {
        void onItemClick(View view, String name);
    }

    public StickerAdapter(String[] names, Context context) {
        super(names, context);
        size = DisplayUtils.dpToPx(context, 70.0F);
    }

    public void setClickListener(StickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    View createItem() {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        int gap = size / 10;
        view.setPadding(gap, gap, gap, gap);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    void bindItem(View view, String name) {
        ((ImageView) view).setImageBitmap(BitmapLoader.loadAsset(context, new int[]{size, size}, name));
    }

    @Override
    void itemClicked(View view, String name) {
        if (clickListener != null) {
            clickListener.onItemClick(view, name);
        }
    }
}
