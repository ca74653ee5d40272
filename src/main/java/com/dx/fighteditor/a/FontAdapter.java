package com.dx.fighteditor.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dx.fighteditor.d.DisplayUtils;

/**
 * A short sample ("Abc") in each font of the list; a tap reports the font's asset path.
 */
public class FontAdapter extends ItemAdapter {
    private FontClickListener clickListener;

    public interface FontClickListener {
        void onItemClick(View view, String fontPath);
    }

    public FontAdapter(String[] fonts, Context context) {
        super(fonts, context);
    }

    public void setClickListener(FontClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    View createItem() {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int gap = DisplayUtils.dpToPx(context, 12.0F);
        view.setPadding(gap, 0, gap, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(22.0F);
        view.setTextColor(Color.WHITE);
        view.setText("Abc");
        return view;
    }

    @Override
    void bindItem(View view, String fontPath) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
    }

    @Override
    void itemClicked(View view, String fontPath) {
        if (clickListener != null) {
            clickListener.onItemClick(view, fontPath);
        }
    }
}
