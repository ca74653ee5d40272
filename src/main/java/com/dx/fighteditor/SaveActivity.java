package com.dx.fighteditor;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dx.fighteditor.d.Constants;

import fightbattle.fight.battle.fightphotoeditor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the saved photos, opening on the one in the intent's data (its absolute path),
 * and shares the shown photo.
 */
public class SaveActivity extends AppCompatActivity implements View.OnClickListener {
    private ArrayList<String> paths;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        // A photo outside the save folder is shown alone, first.
        String path = getIntent().getData().getPath();
        paths = SavedActivity.listPhotos(Constants.getSaveDirectory(this));
        int current = paths.indexOf(path);
        if (current < 0) {
            paths.add(0, path);
            current = 0;
        }

        viewPager = findViewById(R.id.viewPager);
        viewPager.setPageTransformer(true, new BasePageTransformer());
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.setCurrentItem(current, false);

        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnWhatsapp).setOnClickListener(this);
        findViewById(R.id.btnInstagram).setOnClickListener(this);
    }

    /**
     * Each button shares the photo of the current page.
     */
    @Override
    public void onClick(View v) {
        String path = paths.get(viewPager.getCurrentItem());
        if (v.getId() == R.id.btnShare) {
            ShareUtils.shareImageFile(this, path, false);
        } else if (v.getId() == R.id.btnWhatsapp) {
            ShareUtils.shareImageFile(this, path, true);
        } else if (v.getId() == R.id.btnInstagram) {
            ShareUtils.shareImageUri(this, ShareUtils.scanMediaFile(this, path), "com.instagram.android");
        }
    }

    /**
     * One ImageView per photo, decoded at screen size when the pager creates the page.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ImageView page = new ImageView(SaveActivity.this);
            page.setImageBitmap(BitmapDecoder.getInstance().decodeSampledBitmap(SaveActivity.this,
                    new File(paths.get(position)), metrics.widthPixels, metrics.heightPixels));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
