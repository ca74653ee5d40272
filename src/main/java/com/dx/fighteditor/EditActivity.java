/*
 * Photo editing screen: the photo at the launching intent's data path is decoded, fitted to the
 * screen width and shown in a GPUImageView, with a RelativeLayout of StickerView children above it
 * for asset and text stickers. The shared mode field decides what the toolbar action and the back
 * key do: 0 is the main screen, 1 the text panel and 3 the adjustment slider panel. Slider values
 * feed applyFilters, which rebuilds the filter group, while the saved* fields hold the committed
 * values that cancel restores. Saving lays the sticker layer's drawing cache over the GPU capture,
 * writes a JPEG and opens SaveActivity.
 */
package com.dx.fighteditor;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dx.fighteditor.a.StickerAdapter;
import com.dx.fighteditor.ads.AdManager;
import com.dx.fighteditor.b.BitmapLoader;
import com.dx.fighteditor.b.BitmapScaler;
import com.dx.fighteditor.d.Constants;
import com.dx.fighteditor.d.DisplayUtils;
import com.dx.fighteditor.d.StickerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import fightbattle.fight.battle.fightphotoeditor.R;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

/**
 * Storage permission for saving is requested through requestPermission with request code 102, and
 * onRequestPermissionsResult handles only that code itself, passing any other code to super.
 */
@SuppressLint("WrongConstant") public class EditActivity extends BasePermissionActivity {
    public TextView titleView;
    public RelativeLayout backLayout, photoLayout, textLayout, sliderLayout;
    public RecyclerView selectList, textList;
    public Drawable doneIcon;
    private Drawable saveIcon;
    /**
     * True while a save is running. onPrepareOptionsMenu shows the loader item instead of the save
     * item while it is set. It starts true, setupToolbar clears it during onCreate, and SaveTask
     * sets and clears it around each save.
     */
    public boolean saving = true;
    /**
     * The toolbar action item found in onCreateOptionsMenu. It shows saveIcon on the main screen
     * and doneIcon while the text or adjust panel is open, and onOptionsItemSelected decides what
     * pressing it means from mode.
     */
    public MenuItem cropMenuItem;

    /**
     * Holds whichever ad view loadAd manages to place, and is hidden when setting up an ad throws.
     */
    private RelativeLayout adContainer;
    private String titleText;
    private int toolbarColor, toolbarWidgetColor;
    /**
     * Asset paths under fonts/, rebuilt by each loadFonts call and handed to the font list.
     */
    private String[] fontNames;
    /**
     * Palette of hex strings read with Color.parseColor. The same array feeds the caption color
     * picker in the text panel and the color list shown when the edit handle of a sticker without
     * text is touched.
     */
    public String[] colors = {"#000000", "#515A5A", "#AAB7B8", "#FFFFFF", "#873600", "#DC7633", "#9C640C", "#9A7D0A",
            "#0E6655", "#1D8348", "#52BE80", "#48C9B0", "#1A5276", "#2980B9", "#5DADE2", "#5B2C6F", "#A569BD",
            "#C39BD3", "#7B241C", "#C0392B", "#E74C3C", "#FA8072", "#F08080"};
    /**
     * Current caption style. applyTextStyle writes these, and addTextSticker or the done action in
     * mode 1 copies them into the sticker so the text panel can later be refilled with the same
     * font, color and text.
     */
    private String fontPath, textColor, captionText;
    /**
     * Renders photoBitmap through the current filter group; its capture becomes the bottom layer
     * of a saved image.
     */
    private GPUImageView gpuView;
    /**
     * frameView shows the overlay bitmap chosen by showFrame; a null bitmap clears it.
     */
    private ImageView photoView, frameView;
    /**
     * Decoded photo, scaled in onCreate so its width is at most screenWidth. Its aspect ratio
     * sizes backLayout and photoLayout in the global layout listener.
     */
    public Bitmap photoBitmap;
    /**
     * Replaced by each category loader, which then attaches a fresh click listener through
     * setupSelectionListener.
     */
    private StickerAdapter listAdapter;
    private ImageView eyesButton, browButton, collectionButton, textButton, bloodyButton, teethButton, piercingButton, scarButton, adjustButton;
    private ImageView exposureButton, contrastButton, sharpenButton, highlightButton, shadowButton, temperatureButton, vignetteButton;
    /**
     * Visible while the adjust panel is open. While it or textLayout is visible, list clicks are
     * ignored and dispatchTouchEvent skips its sticker hit tests.
     */
    public LinearLayout changeLayout;
    /**
     * Its tag stores the caption alignment as an Integer: 1 centre, 2 left, 3 right.
     * addTextSticker and the mode 1 done action cast the tag, so it must be set before either
     * runs; the text button sets it to 1.
     */
    public ImageView alignButtonView;
    /**
     * Its tag stores the shadow state as an Integer, 0 for none and 1 for the white offset shadow,
     * and is read the same way as the alignment tag.
     */
    public ImageView circleButtonView;
    /**
     * Live preview of the caption. On done its drawing cache becomes the text sticker's bitmap, so
     * the gravity, typeface, color and shadow set on it are baked into that image.
     */
    public AutofitTextView captionView;
    /**
     * Editing field for the caption; its watcher copies every change into captionView.
     */
    public EditText textInput;
    private HorizontalScrollView controlScroll;
    private com.dx.fighteditor.a.ColorAdapter colorAdapter;
    /**
     * Screen width in pixels, read in onCreate before photoBitmap is scaled and before
     * setupHorizontalSlider derives its geometry from it.
     */
    public int screenWidth;
    /**
     * Half of screenWidth, the x position of the middle tick used when placing the slider value
     * label.
     */
    private int halfWidth;
    /**
     * Folder-prefixed asset paths of the category currently shown in selectList.
     */
    public String[] assetNames;
    /**
     * Set true when the save action is chosen and false when the screen is left by back or home.
     */
    public boolean cropping = false;
    /**
     * Slider positions counted from 0. Exposure is neutral at 6, contrast and highlight at 0, and
     * applyFilters skips any value at its neutral position. mode is 0 on the main screen, 1 with
     * the text panel open and 3 with the adjust panel open.
     */
    public int contrastValue = 0, exposureValue = 6, highlightValue = 0, mode = 0;
    /**
     * Lookup effect asset name. While it contains thumb_effect_00001, applyFilters adds no lookup
     * filter.
     */
    public String effectName = "thumb_effect_00001";
    private SeekBar seekBar;
    private TextView sliderValue;
    /**
     * sliderSize is the thumb size in pixels and also the inset of the first and last tick from
     * the edges; sliderStep is the pixel distance between neighbouring ticks.
     */
    private int sliderSize, sliderStep;
    /**
     * Last committed adjustment values. Done in mode 3 copies the live values here, and cancel or
     * back copies these back and re-renders, so they start at the same neutral positions as the
     * live values.
     */
    private int savedContrast = 0, savedExposure = 6, savedHighlight = 0, savedShadow = 0, savedSharpen = 0, savedTemperature = 6, savedVignette = 0;
    /**
     * touchedText records whether the current ACTION_DOWN landed on a sticker, so ACTION_UP leaves
     * the selection alone. tapArmed and lastTapTime detect a second tap on a sticker within 300
     * ms.
     */
    private boolean touchedText, tapArmed = false;
    private long lastTapTime;
    /**
     * adjustMode says which value the slider edits: 1 exposure, 2 contrast, 3 sharpen,
     * 4 highlight, 5 shadow, 6 temperature, 7 vignette, 0 none.
     */
    public int shadowValue = 0, sharpenValue = 0, temperatureValue = 6, adjustMode = 0, vignetteValue = 0;
    /**
     * Absolute path of the last saved JPEG, or the empty string when saveBitmap failed.
     */
    public String savedPath;


    /**
     * Marks every StickerView in photoLayout unfocusable. Focusable serves as the selected flag:
     * handle hits in dispatchTouchEvent count only on a focusable sticker, and the color list
     * recolors the first focusable text sticker, so clearing it deselects all of them.
     */
    private void clearFocus() {
        for (int c = 0; c < photoLayout.getChildCount(); c++) {
            try {
                if (photoLayout.getChildAt(c) instanceof StickerView) {
                    photoLayout.getChildAt(c).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }


    /**
     * Clears the editing flag on every sticker. The done action in mode 1 updates the first
     * sticker still flagged editing, so a flag left set would make a later new caption overwrite
     * that sticker instead of adding one.
     */
    private void clearEditing() {
        for (int c = 0; c < photoLayout.getChildCount(); c++) {
            try {
                if (photoLayout.getChildAt(c) instanceof StickerView) {
                    ((StickerView) photoLayout.getChildAt(c)).setEdit(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }


    /**
     * Builds the 13-position tick row under the seek bar and wires the slider listener; it depends
     * on screenWidth, so onCreate sets that first. Example with screenWidth 1080 and dpToPx giving
     * 90 for 30 dp: dotSize 30, sliderStep (1080 - 180) / 12 = 75, and dots start at x 75, 150 up
     * to 975, so their centres run from 90 to 990, one sliderSize in from each edge.
     */
    private void setupHorizontalSlider() {
        try {
            Bitmap originalThumb = BitmapFactory.decodeResource(getResources(), R.drawable.slidersmall);
            sliderSize = DisplayUtils.dpToPx(this, 30.0F);
            Bitmap scaledThumb = BitmapScaler.scale(originalThumb, sliderSize, sliderSize);
            seekBar.setThumb(new BitmapDrawable(getResources(), scaledThumb));
            int dotSize = sliderSize / 3;
            // Subtracting half a dot from each left margin puts the dot centres, not their left
            // edges, on the tick positions.
            int horizontalOffset = dotSize / 2;
            // The row sits one thumb plus one dot below the top of sliderLayout.
            int yPosition = sliderSize + dotSize;
            halfWidth = screenWidth / 2;
            // Twelve gaps between thirteen ticks, spread over the width left after one thumb
            // margin at each side.
            sliderStep = (screenWidth - sliderSize * 2) / 12;
            int xPosition = sliderSize - horizontalOffset;

            for (int i = 0; i < 13; i++) {
                RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
                dotParams.setMargins(xPosition, yPosition, 0, 0);
                ImageView dot = new ImageView(this);
                dot.setLayoutParams(dotParams);
                // The unscaled thumb bitmap is reused as the dot image and shrunk by the view to
                // dotSize.
                dot.setImageBitmap(originalThumb);
                sliderLayout.addView(dot);
                xPosition += sliderStep;
            }

            // The dots are added after the seek bar, so this raises the bar to draw over them and
            // take touches first.
            seekBar.bringToFront();
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // updateSliderLabel itself calls setProgress, which fires this callback again
                    // with fromUser false; the check stops that from recursing, so the label
                    // follows only user drags here.
                    if (fromUser) {
                        updateSliderLabel(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value is stored only when the finger lifts, so the filter group is
                    // rebuilt once per drag instead of on every step. With adjustMode 0 nothing is
                    // stored but the photo is still re-rendered.
                    if (adjustMode == 1) {
                        exposureValue = seekBar.getProgress();
                    } else if (adjustMode == 2) {
                        contrastValue = seekBar.getProgress();
                    } else if (adjustMode == 3) {
                        sharpenValue = seekBar.getProgress();
                    } else if (adjustMode == 4) {
                        highlightValue = seekBar.getProgress();
                    } else if (adjustMode == 5) {
                        shadowValue = seekBar.getProgress();
                    } else if (adjustMode == 6) {
                        temperatureValue = seekBar.getProgress();
                    } else if (adjustMode == 7) {
                        vignetteValue = seekBar.getProgress();
                    }

                    updateSliderLabel(seekBar.getProgress());
                    applyFilters();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * The result takes the bottom bitmap's size and config. The overlay is drawn unscaled at the
     * origin, so any part beyond the bottom bitmap's bounds is cut off and transparent overlay
     * pixels let the bottom show through. saveBitmap passes the GPU capture as bottom and the
     * sticker layer's drawing cache as overlay.
     */
    public static Bitmap overlayBitmaps(Bitmap bottomBitmap, Bitmap overlayBitmap) {
        Bitmap combinedBitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), bottomBitmap.getConfig());
        Canvas canvas = new Canvas(combinedBitmap);

        canvas.drawBitmap(bottomBitmap, new Matrix(), null);
        canvas.drawBitmap(overlayBitmap, 0.0F, 0.0F, null);

        return combinedBitmap;
    }

    /**
     * Adds a new text sticker showing the rendered caption and stores the caption's text, color,
     * font, alignment and shadow state in it, so a later double tap or edit handle can refill the
     * text panel from them. Its tag is the literal text, while asset stickers are tagged with
     * their asset name.
     */
    private void addTextSticker(Bitmap bitmap) {
        StickerView textSticker = new StickerView(this, true);
        RelativeLayout.LayoutParams textStickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // With MATCH_PARENT size, the sticker spans the same vertical range as that image view.
        textStickerParams.addRule(RelativeLayout.ALIGN_BOTTOM, android.support.design.R.id.image);
        textStickerParams.addRule(RelativeLayout.ALIGN_TOP, android.support.design.R.id.image);
        photoLayout.addView(textSticker, textStickerParams);
        textSticker.setImage(bitmap, true);
        textSticker.setTag("text");
        textSticker.setColor(textColor);
        textSticker.setFont(fontPath);
        textSticker.setText(captionText);
        textSticker.setAlign((Integer) alignButtonView.getTag());
        textSticker.setCircle((Integer) circleButtonView.getTag());
    }

    /**
     * Loads one ad into adContainer with a fallback chain: (true, false) asks AdManager for a
     * native ad, whose onError retries as a banner with (false, true); a banner that fails calls
     * (false, false), which matches neither branch and stops. An exception while setting up hides
     * the container.
     */
    private void loadAd(final boolean useFacebook, final boolean useBanner) {
        try {
            if (useFacebook) {
                AdManager.loadNative(this, adContainer, new NativeAdListener() {
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false, true);
                    }

                    public void onAdLoaded(Ad ad) {
                    }

                    public void onAdClicked(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }
                });
            } else if (useBanner) {
                adContainer.addView(AdManager.createBanner(this, new AdListener() {
                    public void onAdFailedToLoad(int errorCode) {
                        loadAd(false, false);
                    }
                }));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @SuppressLint("PrivateResource")
    private void readCropExtras(Intent intent) {
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
        toolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        titleText = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        titleText = !TextUtils.isEmpty(titleText) ? titleText : getResources().getString(R.string.editphoto);
        setupToolbar();
    }

    /**
     * Registers the saved file in MediaStore by inserting a row whose _data column is the file
     * path and whose MIME type is JPEG, so gallery queries can list it. saveBitmap calls it only
     * after the file has been written.
     */
    private void scanMediaFile(String path) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("mime_type", "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Installs the click handler on the current listAdapter; each loader calls it again because it
     * builds a new adapter. Clicks are ignored while the text or adjust panel is open. Names are
     * tested by substring in a fixed order, so a name matching several tests takes the first
     * branch, for example one with both sticker_ and text_ goes to addSticker. Names matching none
     * do nothing.
     */
    private void setupSelectionListener() {
        listAdapter.setClickListener(new StickerAdapter.StickerClickListener() {
            public void onItemClick(View view, String name) {
                if (textLayout.getVisibility() != View.GONE || changeLayout.getVisibility() != View.GONE) {
                    return;
                }
                // Frame thumbnails are checked first, so any name containing thumb_frame_ goes to
                // showFrame even if it also matches a later test.
                if (name.contains("thumb_frame_")) {
                    showFrame(name);
                } else if (name.contains("sticker_")) {
                    addSticker(name);
                } else if (name.contains("text_")) {
                    addTextItem(name);
                } else if (name.contains("snap_")) {
                    // Snap items keep their full name as the asset path, while the other adders
                    // strip thumb_ from it.
                    addSnapItem(name);
                } else if (name.contains("cuts_") || name.contains("brow_") || name.contains("hair_") || name.contains("eye_") || name.contains("piercing_") || name.contains("scar_") || name.contains("mouth_")) {
                    addSticker(name);
                }
            }
        });
    }

    /**
     * Applies toolbarColor and toolbarWidgetColor to the toolbar, its custom title view and a
     * tinted back icon, then installs it as the action bar with the built-in title hidden so only
     * titleView shows text. Ending with saving false makes onPrepareOptionsMenu show the save
     * item.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(toolbarWidgetColor);

        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setTextColor(toolbarWidgetColor);
        titleView.setText(titleText);

        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same resource.
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_back).mutate();
        backIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backIcon);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        saving = false;
    }

    /**
     * Saves only with write storage permission. Without it the grant is requested with code 102;
     * onRequestPermissionsResult calls this again after a grant, and that second pass starts
     * SaveTask.
     */
    private void checkPermissionAndSave() {
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                    getString(R.string.permission_write_storage_rationale), 102);
        } else {
            new SaveTask().execute();
        }
    }


    @SuppressLint("SimpleDateFormat")
    private String saveBitmap() {
        String path = "";
        photoLayout.setDrawingCacheEnabled(true);
        photoLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        Bitmap currentBitmap = photoLayout.getDrawingCache();
        try {
            currentBitmap = overlayBitmaps(gpuView.capture(), currentBitmap);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The name is the yyyyMMdd day stamp followed by the current millisecond clock and .jpg,
        // so saves on the same day get different names unless they fall in the same millisecond.
        String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis() + ".jpg";

        File outDir = new File(Constants.getSaveDirectory(this));
        if(!outDir.exists()){
            outDir.mkdirs();
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compressed at quality 100 into memory first; the bytes are then written in one call
            // and the stream is closed in the finally block even when the write throws.
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File outFile = new File(outDir.getAbsolutePath() + File.separator + fileName);
            outFile.createNewFile();
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                out.write(bytes.toByteArray());
                out.flush();
            } finally {
                out.close();
            }
            // path is assigned only after the write succeeded, so an earlier exception leaves the
            // empty string that openSaveScreen treats as failure.
            path = outDir.getAbsolutePath() + File.separator + fileName;
            try {
                // A MediaStore failure is logged but does not turn a written file into a failed
                // save.
                scanMediaFile(path);
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        } catch (Exception e) {
            Log.i("Photos to Collage", e.getMessage());
        } finally {
            // The drawing cache is switched off in every outcome, success or failure.
            photoLayout.setDrawingCacheEnabled(false);
            // returning here also swallows anything thrown while saving
            return path;
        }
    }
    /**
     * Adds an asset sticker: the asset, with thumb_ removed from its name, is loaded within a 720
     * by 720 bound, then scaled so its longer side is half the screen width with the aspect ratio
     * kept. Example with screenWidth 1080: 600x300 becomes 540x270 and 300x600 becomes 270x540;
     * integer division rounds the shorter side down.
     */
    public void addSticker(String assetName) {
        StickerView stickerView = new StickerView(this, false);
        RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        stickerParams.addRule(RelativeLayout.ALIGN_BOTTOM, android.support.design.R.id.image);
        stickerParams.addRule(RelativeLayout.ALIGN_TOP, android.support.design.R.id.image);
        photoLayout.addView(stickerView, stickerParams);

        Bitmap stickerBitmap = BitmapLoader.loadAsset(this, new int[]{720, 720}, assetName.replace("thumb_", ""));
        Bitmap scaledStickerBitmap;

        if (stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
            int maxDimension = screenWidth / 2;
            scaledStickerBitmap = BitmapScaler.scale(
                    stickerBitmap,
                    maxDimension,
                    maxDimension * stickerBitmap.getHeight() / stickerBitmap.getWidth()
            );
        } else {
            int maxDimension = screenWidth / 2;
            scaledStickerBitmap = BitmapScaler.scale(
                    stickerBitmap,
                    maxDimension * stickerBitmap.getWidth() / stickerBitmap.getHeight(),
                    maxDimension
            );
        }

        stickerView.setImage(scaledStickerBitmap, true);
        // The tag keeps the name as clicked, including any thumb_ prefix, not the loaded asset
        // path.
        stickerView.setTag(assetName);
    }

    /**
     * Treats each empty argument as leave unchanged, so callers can change one property at a time:
     * the color picker passes only a color and the font list only a font. A non-empty text goes to
     * both the preview and the input field, whose watcher then writes the same text to the preview
     * again.
     */
    public void applyTextStyle(String color, String font, String text) {
        if (!text.equals("")) {
            captionView.setText(text);
            textInput.setText(text);
            captionText = text;
        }
        if (!color.equals("")) {
            captionView.setTextColor(Color.parseColor(color));
            textColor = color;
        }
        if (!font.equals("")) {
            // The typeface is created from assets on each call; fontPath keeps the asset path that
            // is later stored into stickers.
            captionView.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontPath = font;
        }
    }

    /**
     * Enables or disables the category buttons, the adjust button and the photo layer together.
     * Opening the text or adjust panel passes false so nothing else starts while it is open, and
     * closing it passes true.
     */
    public void setControlsClickable(boolean clickable) {
        bloodyButton.setClickable(clickable);
        teethButton.setClickable(clickable);
        browButton.setClickable(clickable);
        textButton.setClickable(clickable);
        collectionButton.setClickable(clickable);
        eyesButton.setClickable(clickable);
        piercingButton.setClickable(clickable);
        scarButton.setClickable(clickable);
        adjustButton.setClickable(clickable);
        photoLayout.setClickable(clickable);
    }

    /**
     * Any name containing frame_00000 clears the frame; other names load their asset, with thumb_
     * removed, within a 1440 by 1440 bound.
     */
    public void showFrame(String assetName) {
        if (assetName.contains("frame_00000")) {
            frameView.setImageBitmap(null);
        } else {
            frameView.setImageBitmap(BitmapLoader.loadAsset(this, new int[]{1440, 1440},assetName.replace("thumb_", "")));

        }
    }

    /**
     * Moves the seek bar to progress, shows the value for the current adjustMode and slides the
     * label along the tick row. Exposure and temperature are centred on 6, so they display
     * progress minus 6, while the others display progress itself. adjustMode 0 leaves the text as
     * it was but still moves the label. Exceptions are ignored.
     */
    public void updateSliderLabel(int progress) {
        try {
            seekBar.setProgress(progress);
            if (adjustMode == 1) {
                sliderValue.setText(String.valueOf(progress - 6));
            } else if (adjustMode == 2) {
                sliderValue.setText(String.valueOf(progress));
            } else if (adjustMode == 3) {
                sliderValue.setText(String.valueOf(progress));
            }  else if (adjustMode == 4) {
                sliderValue.setText(String.valueOf(progress));
            } else if (adjustMode == 5) {
                sliderValue.setText(String.valueOf(progress));
            } else if (adjustMode == 6) {
                sliderValue.setText(String.valueOf(progress - 6));
            } else if (adjustMode == 7) {
                sliderValue.setText(String.valueOf(progress));
            }
            RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) sliderValue.getLayoutParams();
            // The left margin is the middle tick minus one thumb, plus one step per position away
            // from 6. With halfWidth 540, sliderSize 90 and sliderStep 75: progress 6 gives 450,
            // progress 0 gives 0 and progress 12 gives 900.
            labelParams.setMargins(halfWidth - sliderSize + sliderStep * (progress - 6), DisplayUtils.dpToPx(this, 5.0F), 0, 0);
            sliderValue.setLayoutParams(labelParams);
        } catch (Exception ignored) {
        }
    }
    /**
     * Same loading and scaling as addSticker, but the view is created with the same flag as
     * caption stickers and its tag is the asset name.
     */
    public void addTextItem(String assetName) {
        StickerView textSticker = new StickerView(this, true);
        RelativeLayout.LayoutParams textStickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        textStickerParams.addRule(RelativeLayout.ALIGN_BOTTOM, android.support.design.R.id.image);
        textStickerParams.addRule(RelativeLayout.ALIGN_TOP, android.support.design.R.id.image);
        photoLayout.addView(textSticker, textStickerParams);

        Bitmap stickerBitmap = BitmapLoader.loadAsset(this, new int[]{720, 720}, assetName.replace("thumb_", ""));
        Bitmap scaledStickerBitmap;

        if (stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
            int maxDimension = screenWidth / 2;
            scaledStickerBitmap = BitmapScaler.scale(
                    stickerBitmap,
                    maxDimension,
                    maxDimension * stickerBitmap.getHeight() / stickerBitmap.getWidth()
            );
        } else {
            int maxDimension = screenWidth / 2;
            scaledStickerBitmap = BitmapScaler.scale(
                    stickerBitmap,
                    maxDimension * stickerBitmap.getWidth() / stickerBitmap.getHeight(),
                    maxDimension
            );
        }

        textSticker.setImage(scaledStickerBitmap, true);
        textSticker.setTag(assetName);
    }

    /**
     * Like addSticker, but the name is used as the asset path unchanged and the load bound is 512
     * by 512; the result is again scaled so its longer side is screenWidth / 2.
     */
    public void addSnapItem(String assetName) {
        StickerView stickerView = new StickerView(this, false);
        RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        stickerParams.addRule(RelativeLayout.ALIGN_BOTTOM, android.support.design.R.id.image);
        stickerParams.addRule(RelativeLayout.ALIGN_TOP, android.support.design.R.id.image);
        photoLayout.addView(stickerView, stickerParams);

        Bitmap stickerBitmap = BitmapLoader.loadAsset(this, new int[]{512, 512}, assetName);
        Bitmap scaledStickerBitmap;

        if (stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
            int maxDimension = screenWidth / 2;
            scaledStickerBitmap = BitmapScaler.scale(
                    stickerBitmap,
                    maxDimension,
                    maxDimension * stickerBitmap.getHeight() / stickerBitmap.getWidth()
            );
        } else {
            int maxDimension = screenWidth / 2;
            scaledStickerBitmap = BitmapScaler.scale(
                    stickerBitmap,
                    maxDimension * stickerBitmap.getWidth() / stickerBitmap.getHeight(),
                    maxDimension
            );
        }

        stickerView.setImage(scaledStickerBitmap, true);
        stickerView.setTag(assetName);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (textLayout.getVisibility() == View.GONE && changeLayout.getVisibility() == View.GONE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchedText = false;
                // Offsets from Constants for photoLayout are subtracted, so the hit tests below
                // work in the layer's coordinates.
                int x = (int) event.getX() - Constants.getLeftOnScreen(photoLayout);
                int y = (int) event.getY() - Constants.getTopOnScreen(photoLayout);
                // Children are scanned from last to first because later children draw on top; the
                // first sticker that claims the point ends the scan.
                for (int i = photoLayout.getChildCount() - 1; i >= 0; i--) {
                    try {
                        if (photoLayout.getChildAt(i) instanceof StickerView) {
                            StickerView stickerView = (StickerView) photoLayout.getChildAt(i);

                            // Hits on the text body, border or move handle count only on a
                            // focusable, that is selected, sticker and just set touchedText;
                            // nothing else happens here and the event still reaches super below.
                            if (stickerView.hitsTextBody(x, y) && stickerView.isFocusable()) {
                                touchedText = true;
                                break;
                            } else if (stickerView.hitsBorder(x, y) && stickerView.isFocusable()) {
                                touchedText = true;
                                break;
                            } else if (stickerView.hitsEditHandle(x, y) && stickerView.isFocusable()) {
                                touchedText = true;

                                if (stickerView.getText().equals("")) {
                                    // Built with the list's current height; its listener recolors
                                    // the first focusable text sticker in child order.
                                    colorAdapter = new com.dx.fighteditor.a.ColorAdapter(colors, this,
                                            selectList.getHeight());
                                    selectList.setAdapter(colorAdapter);

                                    colorAdapter.setClickListener(new com.dx.fighteditor.a.ColorAdapter.ColorClickListener() {
                                        public void onItemClick(View view, String color) {
                                            for (int i = 0; i < photoLayout.getChildCount(); i++) {
                                                try {
                                                    if (photoLayout.getChildAt(i)
                                                            instanceof StickerView) {
                                                        if (photoLayout.getChildAt(i).isFocusable()) {
                                                            StickerView stickerView =
                                                                    (StickerView) photoLayout.getChildAt(i);

                                                            if (stickerView.isTextSticker()) {
                                                                stickerView.setTextColor(Color.parseColor(color));
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    });

                                    break;
                                }

                                // Enters mode 1 with this sticker flagged editing, so the done
                                // action updates it instead of adding a new sticker.
                                titleView.setText(getResources().getString(R.string.edittext));
                                mode = 1;
                                stickerView.setEdit(true);
                                cropMenuItem.setIcon(doneIcon);
                                textLayout.setVisibility(View.VISIBLE);
                                textList.setVisibility(View.GONE);
                                textInput.setVisibility(View.VISIBLE);
                                // Restores the panel from the sticker's stored tags: align 1 is
                                // centre, 2 is left, 3 is right. Circle 0 has no shadow and circle
                                // 1 has a white offset shadow.
                                alignButtonView.setTag(Integer.valueOf(stickerView.getAlign()));
                                textInput.requestFocus();
                                if (alignButtonView.getTag().equals(Integer.valueOf(1))) {
                                    captionView.setGravity(Gravity.CENTER);
                                    alignButtonView.setImageResource(R.drawable.iccentertextalignment);
                                } else if (alignButtonView.getTag().equals(Integer.valueOf(2))) {
                                    captionView.setGravity(Gravity.LEFT);
                                    alignButtonView.setImageResource(R.drawable.icalignleft);
                                } else if (alignButtonView.getTag().equals(Integer.valueOf(3))) {
                                    captionView.setGravity(Gravity.RIGHT);
                                    alignButtonView.setImageResource(R.drawable.icalignright);
                                }
                                circleButtonView.setTag(Integer.valueOf(stickerView.getCircle()));
                                if (circleButtonView.getTag().equals(Integer.valueOf(0))) {
                                    circleButtonView.setImageResource(R.drawable.iccircle);
                                    captionView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                                } else if (circleButtonView.getTag().equals(1)) {
                                    circleButtonView.setImageResource(R.drawable.iccirclepressed);
                                    captionView.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                }

                                // Loads the sticker's color, font and text into the preview and
                                // input; a stored empty string for any of them keeps the panel's
                                // current value.
                                applyTextStyle(stickerView.getColor(), stickerView.getFont(), stickerView.getText());
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                                        textInput, InputMethodManager.SHOW_IMPLICIT);
                                break;
                            } else if (stickerView.hitsMoveHandle(x, y) && stickerView.isFocusable()) {
                                touchedText = true;
                                break;
                            } else if (!stickerView.getContentRect().contains(x, y)) {
                                continue;
                            }

                            touchedText = true;

                            // The first tap on an unselected sticker deselects the rest, selects
                            // this one and moves it to the end of the child list, so it draws on
                            // top and wins the next hit test.
                            if (!stickerView.isFocusable()) {
                                clearFocus();
                                stickerView.setFocusable(true);
                                stickerView.bringToFront();
                            }

                            // a second tap within 300 ms opens the text editor
                            if (!tapArmed || System.currentTimeMillis() - lastTapTime > 300) {
                                tapArmed = true;
                                lastTapTime = System.currentTimeMillis();
                                break;
                            }
                            // Example: a tap at 1000 ms arms; a tap at 1200 ms, 200 ms later and
                            // still armed, reaches here and disarms, so a third tap at 1300 ms
                            // arms again instead of reopening the editor.
                            tapArmed = false;

                            // A sticker without text has nothing to edit, so the double tap ends
                            // here.
                            if (stickerView.getText().equals("")) {
                                break;
                            }

                            titleView.setText(getResources().getString(R.string.edittext));
                            mode = 1;
                            stickerView.setEdit(true);
                            cropMenuItem.setIcon(doneIcon);
                            textLayout.setVisibility(View.VISIBLE);
                            textList.setVisibility(View.GONE);
                            textInput.setVisibility(View.VISIBLE);
                            alignButtonView.setTag(stickerView.getAlign());
                            textInput.requestFocus();

                            if (alignButtonView.getTag().equals(1)) {
                                captionView.setGravity(Gravity.CENTER);
                                alignButtonView.setImageResource(R.drawable.iccentertextalignment);
                            } else if (alignButtonView.getTag().equals(2)) {
                                captionView.setGravity(Gravity.LEFT);
                                alignButtonView.setImageResource(R.drawable.icalignleft);
                            } else if (alignButtonView.getTag().equals(3)) {
                                captionView.setGravity(Gravity.RIGHT);
                                alignButtonView.setImageResource(R.drawable.icalignright);
                            }

                            circleButtonView.setTag(stickerView.getCircle());

                            if (circleButtonView.getTag().equals(0)) {
                                circleButtonView.setImageResource(R.drawable.iccircle);
                                captionView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                            } else if (circleButtonView.getTag().equals(1)) {
                                circleButtonView.setImageResource(R.drawable.iccirclepressed);
                                captionView.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                            }

                            applyTextStyle(stickerView.getColor(), stickerView.getFont(), stickerView.getText());
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                                    textInput, InputMethodManager.SHOW_IMPLICIT);
                            // The topmost sticker under the touch takes it; those below keep theirs.
                            break;
                        }
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }
                }
            }

            // On release the selection is cleared unless the down event hit a sticker. While the
            // color list from an edit handle is in selectList, touches inside the list strip also
            // keep the selection, so a color tap still finds the focusable sticker. The strip runs
            // from the list's left edge to the screen width and over the list's height.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Rect rect = new Rect(selectList.getLeft(), selectList.getTop(), screenWidth, selectList.getTop() + selectList.getHeight());
                if (!touchedText && (selectList.getAdapter() != colorAdapter || !rect.contains((int) event.getX(), (int) event.getY()))) {
                    clearFocus();
                }
            }
        }

        // Exceptions from the normal dispatch are printed and the event is then reported as not
        // handled.
        boolean result = false;

        try {
            result = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Cycles the caption alignment 1 centre, 2 left, 3 right and back to 1, updating preview
     * gravity, icon and tag together. A tag outside 1 to 3 matches no branch and nothing changes.
     */
    public void toggleAlign() {
        if (alignButtonView.getTag().equals(Integer.valueOf(1))) {
            captionView.setGravity(Gravity.LEFT);
            alignButtonView.setImageResource(R.drawable.icalignleft);
            alignButtonView.setTag(Integer.valueOf(2));
        } else if (alignButtonView.getTag().equals(Integer.valueOf(2))) {
            captionView.setGravity(Gravity.RIGHT);
            alignButtonView.setImageResource(R.drawable.icalignright);
            alignButtonView.setTag(Integer.valueOf(3));
        } else if (alignButtonView.getTag().equals(Integer.valueOf(3))) {
            captionView.setGravity(Gravity.CENTER);
            alignButtonView.setImageResource(R.drawable.iccentertextalignment);
            alignButtonView.setTag(Integer.valueOf(1));
        }
    }

    /**
     * Switches the circle tag between 0 and 1. Shadow radius 0 removes the shadow. The other state
     * draws a white shadow offset by 4 px.
     */
    public void toggleCircle() {
        if (circleButtonView.getTag().equals(Integer.valueOf(0))) {
            circleButtonView.setImageResource(R.drawable.iccirclepressed);
            circleButtonView.setTag(Integer.valueOf(1));
            captionView.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
        } else if (circleButtonView.getTag().equals(1)) {
            circleButtonView.setTag(Integer.valueOf(0));
            circleButtonView.setImageResource(R.drawable.iccircle);
            captionView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
        }
    }

    /**
     * Lists the cuts asset folder, prefixes each name with its folder so it can be loaded as an
     * asset path, and shows the result in a new StickerAdapter. setupSelectionListener runs again
     * because the listener belongs to the replaced adapter. A listing failure is printed, and a
     * null list leaves selectList as it was.
     */
    public void loadCuts() {
        try {
            assetNames = getAssets().list("cuts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            ArrayList<String> newList = new ArrayList<>();
            for (String assetName : assetNames) {
                newList.add("cuts/" + assetName);
            }

            assetNames = newList.toArray(new String[newList.size()]);
            listAdapter = new StickerAdapter(assetNames, this);
            selectList.setAdapter(listAdapter);
            setupSelectionListener();
        }
    }

    /**
     * Same steps as loadCuts for the hairs folder.
     */
    public void loadHairs() {
        try {
            assetNames = getAssets().list("hairs");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            ArrayList<String> newList = new ArrayList<>();
            for (String assetName : assetNames) {
                newList.add("hairs/" + assetName);
            }

            assetNames = newList.toArray(new String[newList.size()]);
            listAdapter = new StickerAdapter(assetNames, this);
            selectList.setAdapter(listAdapter);
            setupSelectionListener();
        }
    }

    /**
     * Same steps as loadCuts for the bruise folder.
     */
    public void loadBruise() {
        try {
            assetNames = getAssets().list("bruise");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            ArrayList<String> newList = new ArrayList<>();
            for (String assetName : assetNames) {
                newList.add("bruise/" + assetName);
            }

            assetNames = newList.toArray(new String[newList.size()]);
            listAdapter = new StickerAdapter(assetNames, this);
            selectList.setAdapter(listAdapter);
            setupSelectionListener();
        }
    }

    /**
     * Same steps as loadCuts for the eyes folder.
     */
    public void loadEyes() {
        try {
            assetNames = getAssets().list("eyes");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            ArrayList<String> newList = new ArrayList<>();
            for (String assetName : assetNames) {
                newList.add("eyes/" + assetName);
            }

            assetNames = newList.toArray(new String[newList.size()]);
            listAdapter = new StickerAdapter(assetNames, this);
            selectList.setAdapter(listAdapter);
            setupSelectionListener();
        }
    }

    /**
     * Same steps as loadCuts for the kill folder.
     */
    public void loadKill() {
        try {
            assetNames = getAssets().list("kill");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            ArrayList<String> newList = new ArrayList<>();
            for (String assetName : assetNames) {
                newList.add("kill/" + assetName);
            }

            assetNames = newList.toArray(new String[newList.size()]);
            listAdapter = new StickerAdapter(assetNames, this);
            selectList.setAdapter(listAdapter);
            setupSelectionListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        adContainer = findViewById(R.id.adView);
        if (AdManager.isEnabled()) {
            loadAd(true, false);
        }

        Intent intent = getIntent();
        readCropExtras(intent);
        cropping = false;
        screenWidth = DisplayUtils.getScreenWidth(this);
        // The photo file comes from the path of the intent's data URI and is decoded within a 1440
        // by 1440 bound.
        photoBitmap = BitmapLoader.loadFile(this, new int[]{1440, 1440}, new File(intent.getData().getPath()).getAbsolutePath());

        // A photo that fails to load shows a toast and closes the screen before any of the views
        // below are wired.
        if (photoBitmap == null) {
            try {
                Toast.makeText(this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        }
        // Wider photos are scaled down to the screen width with the aspect ratio kept, for example
        // 1440x1920 becomes 1080x1440 on a 1080-pixel screen; narrower photos keep their size.
        if (photoBitmap.getWidth() > screenWidth) {
            photoBitmap = BitmapScaler.scale(photoBitmap, screenWidth, screenWidth * photoBitmap.getHeight() / photoBitmap.getWidth());
        }
        // Both icons are mutated before tinting so the shared resources keep their own colors;
        // cropMenuItem switches between them as panels open and close.
        doneIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_done);
        doneIcon.mutate();
        doneIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        saveIcon = ContextCompat.getDrawable(this, R.drawable.ic_save);
        saveIcon.mutate();
        saveIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        backLayout = findViewById(R.id.rlback);
        photoLayout = findViewById(R.id.rlphoto);
        gpuView = findViewById(R.id.gpuview);
        gpuView.setImage(photoBitmap);
        photoView = findViewById(R.id.ivphoto);
        selectList = findViewById(R.id.rvselect);
        frameView = findViewById(R.id.ivframe);
        selectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bloodyButton = findViewById(R.id.icbloody);
        bloodyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                titleView.setText(getResources().getString(R.string.bloody));
                loadCuts();
            }
        });
        teethButton = findViewById(R.id.icteeth);
        teethButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                titleView.setText(getResources().getString(R.string.bloody));
                loadTeeth();
            }
        });
        adjustButton = findViewById(R.id.icadjust);
        adjustButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the adjust panel in mode 3, starting on exposure. Values changed from here
                // are kept only if done copies them into the saved* fields; cancel and back
                // restore from those fields.
                mode = 3;
                adjustMode = 1;
                updateSliderLabel(exposureValue);
                updateModeLabel();
                changeLayout.setVisibility(View.VISIBLE);
                sliderLayout.setVisibility(View.VISIBLE);
                selectList.setVisibility(View.GONE);
                cropMenuItem.setIcon(doneIcon);
                setControlsClickable(false);
            }
        });


        browButton = findViewById(R.id.icbrow);
        browButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                titleView.setText(getResources().getString(R.string.brows));
                loadBruise();
            }
        });
        collectionButton = findViewById(R.id.iccollection);
        collectionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                titleView.setText(getResources().getString(R.string.collection));
                loadHairs();
            }
        });
        piercingButton = findViewById(R.id.icpiercing);
        piercingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                titleView.setText(getResources().getString(R.string.piercing));
                loadKill();
            }
        });
        scarButton = findViewById(R.id.icscar);
        scarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                titleView.setText(getResources().getString(R.string.scar));
                loadScars();
            }
        });
        textButton = findViewById(R.id.ictext);
        textButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the text panel for a new caption: preview and input cleared, alignment tag
                // 1 for centre, shadow tag 0 for none, white color and Constants.defaultFont. An
                // empty text argument leaves captionText as it was; the done action reads the
                // preview instead.
                mode = 1;
                titleView.setText(getResources().getString(R.string.addtext));
                textLayout.setVisibility(View.VISIBLE);
                textList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                captionView.setText("");
                textInput.setText("");
                alignButtonView.setTag(Integer.valueOf(1));
                alignButtonView.setImageResource(R.drawable.iccentertextalignment);
                circleButtonView.setTag(Integer.valueOf(0));
                circleButtonView.setImageResource(R.drawable.iccircle);
                captionView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                setControlsClickable(false);
                applyTextStyle("#ffffff", Constants.defaultFont, "");
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                cropMenuItem.setIcon(doneIcon);
            }
        });
        eyesButton = findViewById(R.id.iceyes);
        eyesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                titleView.setText(getResources().getString(R.string.eyes));
                loadEyes();
            }
        });
        textLayout = findViewById(R.id.rltext);
        textList = findViewById(R.id.rvtext);
        captionView = findViewById(R.id.afltext);
        textInput = findViewById(R.id.edtext);
        // Returns from the font or color list to the text field and shows the keyboard.
        findViewById(R.id.ivchangetext).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                textList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // The input field keeps this fixed asset font whatever font is chosen for the preview.
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bloody.ttf"));
        textInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            // Each edit is mirrored into the preview, which is what done renders into the sticker.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                captionView.setText(charSequence.toString());
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        // Swaps the text field for the font list and hides the keyboard; a new layout manager is
        // set each time the list opens.
        findViewById(R.id.ivchangefont).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                textList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                textList.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                loadFonts();
            }
        });
        // Same swap for the color list; a picked color changes only the preview color and
        // textColor.
        findViewById(R.id.ivchangecolor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                textList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                textList.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                com.dx.fighteditor.a.ColorPickerAdapter colorPickerAdapter =
                        new com.dx.fighteditor.a.ColorPickerAdapter(colors, EditActivity.this);
                textList.setAdapter(colorPickerAdapter);
                colorPickerAdapter.setColorPickerListener(new com.dx.fighteditor.a.ColorPickerAdapter.ColorPickerListener() {
                    public void onColorPicked(View view, String color) {
                        applyTextStyle(color, "", "");
                    }
                });
            }
        });
        alignButtonView = findViewById(R.id.ivalign);
        alignButtonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleAlign();
            }
        });
        circleButtonView = findViewById(R.id.ivcircle);
        circleButtonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleCircle();
            }
        });
        exposureButton = findViewById(R.id.ivchangeexposure);
        contrastButton = findViewById(R.id.ivchangecontrast);
        sharpenButton = findViewById(R.id.ivchangesharpen);
        temperatureButton = findViewById(R.id.ivchangetemperature);
        highlightButton = findViewById(R.id.ivchangehighlight);
        shadowButton = findViewById(R.id.ivchangeshadow);
        vignetteButton = findViewById(R.id.ivchangevignette);
        controlScroll = findViewById(R.id.hsvcontrol);
        changeLayout = findViewById(R.id.llchange);
        sliderLayout = findViewById(R.id.rlslider);
        seekBar = findViewById(R.id.sbslider);
        sliderValue = findViewById(R.id.tvslider);
        // Runs after sliderLayout, seekBar and sliderValue have been found, since it uses all
        // three.
        setupHorizontalSlider();
        // Each adjust tab only switches which value the slider edits and moves the slider to that
        // value; nothing is applied until a drag ends.
        exposureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adjustMode = 1;
                updateSliderLabel(exposureValue);
                updateModeLabel();
            }
        });
        contrastButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adjustMode = 2;
                updateSliderLabel(contrastValue);
                updateModeLabel();
            }
        });
        sharpenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adjustMode = 3;
                updateSliderLabel(sharpenValue);
                updateModeLabel();
            }
        });
        highlightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adjustMode = 4;
                updateSliderLabel(highlightValue);
                updateModeLabel();
            }
        });
        shadowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adjustMode = 5;
                updateSliderLabel(shadowValue);
                updateModeLabel();
            }
        });
         temperatureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adjustMode = 6;
                updateSliderLabel(temperatureValue);
                updateModeLabel();
            }
        });
         vignetteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adjustMode = 7;
                updateSliderLabel(vignetteValue);
                updateModeLabel();
            }
        });
        loadCuts();
        // Sizing needs measured sizes, so it waits for the first global layout pass and then
        // removes itself, running once.
        backLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                try {
                    // The removal method was renamed at Jelly Bean; older releases use the old
                    // name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        backLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        backLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(backLayout.getMeasuredWidth(), backLayout.getMeasuredHeight());
                    int topMargin = DisplayUtils.dpToPx(EditActivity.this, 10.0F);
                    int adHeight = AdSize.SMART_BANNER.getHeightInPixels(EditActivity.this);
                    int extraHeight = DisplayUtils.dpToPx(EditActivity.this, 125.0F);

                    // The photo area is backLayout's measured height minus the smart banner height
                    // and 125 dp; portrait photos also get a 10 dp top margin taken from that
                    // height.
                    if (photoBitmap.getHeight() > photoBitmap.getWidth()) {
                        layoutParams = new RelativeLayout.LayoutParams(backLayout.getMeasuredWidth(), backLayout.getMeasuredHeight() - topMargin - adHeight - extraHeight);
                        layoutParams.setMargins(0, topMargin, 0, 0);
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(backLayout.getMeasuredWidth(), backLayout.getMeasuredHeight() - adHeight - extraHeight);
                        layoutParams.setMargins(0, 0, 0, 0);
                    }

                    // The area sits centred under the toolbar.
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    backLayout.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams params;
                    // photoLayout gets the photo's aspect ratio at the largest size that fits
                    // screenWidth by the area height. For landscape or square photos the
                    // full-width height is tried first, and the area height becomes the limit when
                    // that is too tall.
                    if (photoBitmap.getWidth() >= photoBitmap.getHeight()) {
                        // Example: screenWidth 1080, available height 1200, photo 1080x720: 720
                        // fits, so the area is 1080x720 and centred vertically.
                        if (screenWidth * photoBitmap.getHeight() / photoBitmap.getWidth() > layoutParams.height) {
                            params = new RelativeLayout.LayoutParams(layoutParams.height * photoBitmap.getWidth() / photoBitmap.getHeight(), layoutParams.height);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            photoLayout.setLayoutParams(params);
                        } else {
                            params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * photoBitmap.getHeight() / photoBitmap.getWidth());
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayout.setLayoutParams(params);
                        }
                    } else {
                        // Portrait example: screenWidth 1080, area height 1200, photo 720x1080:
                        // the full-height width 1200 * 720 / 1080 = 800 fits, so the layer is
                        // 800x1200 centred horizontally. Had that width passed 1080, the layer
                        // would be full width instead.
                        if (layoutParams.height * photoBitmap.getWidth() / photoBitmap.getHeight() > screenWidth) {
                            params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * photoBitmap.getHeight() / photoBitmap.getWidth());
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayout.setLayoutParams(params);
                        } else {
                            params = new RelativeLayout.LayoutParams(layoutParams.height * photoBitmap.getWidth() / photoBitmap.getHeight(), layoutParams.height);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            photoLayout.setLayoutParams(params);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    @SuppressLint("PrivateResource")
    public boolean onCreateOptionsMenu(Menu menu) {
        // The loader item's icon is tinted and started as an animation and shows only while saving
        // is true. The crop item is kept as cropMenuItem and starts with the save icon.
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_loader);
        Drawable menuIcon = menuItem.getIcon();
        if (menuIcon != null) {
            try {
                menuIcon.mutate();
                menuIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItem.setIcon(menuIcon);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }

            ((Animatable) menuItem.getIcon()).start();
        }

        cropMenuItem = menu.findItem(R.id.menu_crop);
        cropMenuItem.setIcon(saveIcon);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // In modes 1 and 3, back closes the panel the same way cancel does, and returns without
        // calling super, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RelativeLayout layout;
            if (mode != 0) {
                if (mode == 1) {
                    clearEditing();
                    mode = 0;
                    layout = textLayout;
                } else if (mode == 3) {
                    // Cancel for the adjust panel: the committed values are restored and the photo
                    // re-rendered before the panel closes.
                    exposureValue = savedExposure;
                    contrastValue = savedContrast;
                    highlightValue = savedHighlight;
                    shadowValue = savedShadow;
                    sharpenValue = savedSharpen;
                    temperatureValue = savedTemperature;
                    vignetteValue = savedVignette;
                    applyFilters();
                    mode = 0;
                    adjustMode = 0;
                    controlScroll.setVisibility(View.VISIBLE);
                    selectList.setVisibility(View.VISIBLE);
                    changeLayout.setVisibility(View.GONE);
                    layout = sliderLayout;
                } else {
                    // Any other nonzero mode falls back to the default key handling.
                    return super.onKeyDown(keyCode, keyEvent);
                }

                layout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setControlsClickable(true);
                cropMenuItem.setIcon(saveIcon);

                // Returning false after closing a panel skips super.onKeyDown.
                return false;
            }

            // On the main screen an interstitial is shown and the activity finishes when it is
            // dismissed or fails; which listener type is passed depends on whether AdManager's
            // interstitialAd reports a loaded ad. The key then falls through to super as well.
            cropping = false;
            if (AdManager.interstitialAd.isAdLoaded()) {
                AdManager.showInterstitial(new InterstitialAdListener() {
                    public void onError(Ad ad, AdError adError) {
                        finish();
                    }

                    public void onAdLoaded(Ad ad) {
                    }

                    public void onAdClicked(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        finish();
                    }
                });
            } else {
                AdManager.showInterstitial(new AdListener() {
                    public void onAdFailedToLoad(int errorCode) {
                        finish();
                    }

                    public void onAdClosed() {
                        finish();
                    }
                });
            }
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (mode == 0) {
            if (itemId == R.id.menu_crop) {
                cropping = true;
                checkPermissionAndSave();
            } else if (itemId == android.R.id.home) {
                cropping = false;
                finish();
            }
        } else if (mode == 1) {
            if (itemId == R.id.menu_crop) {
                // An empty caption adds or updates nothing, but the panel still closes and the
                // editing flag is dropped.
                captionText = captionView.getText().toString();
                if (captionText.equals("")) {
                    clearEditing();
                } else {
                    // The preview's drawing cache is turned into the sticker bitmap while caching
                    // is on, and caching is switched off again right after.
                    captionView.setDrawingCacheEnabled(true);
                    captionView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap bitmap = Bitmap.createBitmap(captionView.getDrawingCache());
                    captionView.setDrawingCacheEnabled(false);
                    boolean updatedExisting = false;

                    // The first sticker flagged editing gets the new text, style and bitmap, with
                    // false passed to setImage where new stickers pass true. If none is flagged, a
                    // new text sticker is added.
                    for (int i = 0; i < photoLayout.getChildCount(); i++) {
                        try {
                            if (photoLayout.getChildAt(i) instanceof StickerView) {
                                if (((StickerView) photoLayout.getChildAt(i)).isEditing()) {
                                    try {
                                        ((StickerView) photoLayout.getChildAt(i)).setEdit(false);
                                        ((StickerView) photoLayout.getChildAt(i)).setText(captionText);
                                        ((StickerView) photoLayout.getChildAt(i)).setColor(textColor);
                                        ((StickerView) photoLayout.getChildAt(i)).setFont(fontPath);
                                        ((StickerView) photoLayout.getChildAt(i)).setAlign((Integer) alignButtonView.getTag());
                                        ((StickerView) photoLayout.getChildAt(i)).setCircle((Integer) circleButtonView.getTag());
                                        ((StickerView) photoLayout.getChildAt(i)).setImage(bitmap, false);
                                        updatedExisting = true;
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("Photos to Collage", e.getMessage());
                        }
                    }

                    if (!updatedExisting) {
                        addTextSticker(bitmap);
                    }
                }
            } else if (itemId == android.R.id.home) {
                // Cancel drops the editing flag, so the sticker keeps its old content.
                clearEditing();
            }

            // Any item in mode 1 closes the panel, returns to mode 0, re-enables the controls and
            // hides the keyboard.
            textLayout.setVisibility(View.GONE);
            mode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setControlsClickable(true);
            hideKeyboard();
        } else if (mode == 3) {
            if (itemId == R.id.menu_crop) {
                // Done makes the live values the new baseline that later cancels restore.
                savedExposure = exposureValue;
                savedContrast = contrastValue;
                savedHighlight = highlightValue;
                savedShadow = shadowValue;
                savedSharpen = sharpenValue;
                savedTemperature = temperatureValue;
                savedVignette = vignetteValue;
            } else {
                // Any other item reverts to the baseline and re-renders the photo.
                exposureValue = savedExposure;
                contrastValue = savedContrast;
                highlightValue = savedHighlight;
                shadowValue = savedShadow;
                sharpenValue = savedSharpen;
                temperatureValue = savedTemperature;
                vignetteValue = savedVignette;
                applyFilters();
            }

            controlScroll.setVisibility(View.VISIBLE);
            selectList.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);
            mode = 0;
            adjustMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setControlsClickable(true);
        }

        cropMenuItem.setIcon(saveIcon);

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the two items shows: the loader while saving, the save action otherwise.
        menu.findItem(R.id.menu_crop).setVisible(!saving);
        menu.findItem(R.id.menu_loader).setVisible(saving);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 102) {
            // A grant retries the save. A denial or an empty result does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionAndSave();
            }
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Same steps as loadCuts for the scars folder.
     */
    public void loadScars() {
        try {
            assetNames = getAssets().list("scars");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            ArrayList<String> assetList = new ArrayList<>();
            for (String assetName : assetNames) {
                assetList.add("scars/" + assetName);
            }

            assetNames = assetList.toArray(new String[assetList.size()]);
            listAdapter = new StickerAdapter(assetNames, this);
            selectList.setAdapter(listAdapter);
            setupSelectionListener();
        }
    }

    /**
     * Same steps as loadCuts for the teeth folder.
     */
    public void loadTeeth() {
        try {
            assetNames = getAssets().list("teeth");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetNames != null) {
            ArrayList<String> assetList = new ArrayList<>();
            for (String assetName : assetNames) {
                assetList.add("teeth/" + assetName);
            }

            assetNames = assetList.toArray(new String[assetList.size()]);
            listAdapter = new StickerAdapter(assetNames, this);
            selectList.setAdapter(listAdapter);
            setupSelectionListener();
        }
    }

    /**
     * Lists the fonts asset folder, prefixes each entry with fonts/ so it can be passed to
     * Typeface.createFromAsset, and shows them in a new FontAdapter; a chosen font changes only
     * the preview font and fontPath.
     */
    public void loadFonts() {
        try {
            fontNames = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fontNames != null) {
            for (int i = 0; i < fontNames.length; i++) {
                fontNames[i] = "fonts/" + fontNames[i];
            }

            com.dx.fighteditor.a.FontAdapter adapter = new com.dx.fighteditor.a.FontAdapter(fontNames, this);
            textList.setAdapter(adapter);
            adapter.setClickListener(new com.dx.fighteditor.a.FontAdapter.FontClickListener() {
                public void onItemClick(View view, String fontName) {
                    applyTextStyle("", fontName, "");
                }
            });
        }
    }

    /**
     * Hides the keyboard using the window token of the focused view; with no focused view nothing
     * happens.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Rebuilds the whole filter group from the current values on each call. Only values away from
     * their neutral position add a filter. If none apply, a plain GPUImageFilter is set instead of
     * an empty group.
     */
    public void applyFilters() {
        try {
            Boolean isFilterApplied = false;
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

            // Exposure example: exposureValue 8 gives (8 - 6) * 0.1 + 1 = 1.2, then 2 - 1.2 = 0.8
            // is passed; exposureValue 4 gives 1.2. Each step away from 6 moves the passed value
            // by 0.1 in the opposite direction to the slider.
            if (exposureValue != 6) {
                isFilterApplied = true;
                float exposure = (exposureValue - 6) * 0.1f + 1.0f;
                GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                exposure = 2.0f - exposure;
                exposureFilter.setExposure(exposure);
                filterGroup.addFilter(exposureFilter);
            }
            if (contrastValue != 0) {
                isFilterApplied = true;
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                // Example: contrastValue 5 passes 1.5.
                float contrast = contrastValue * 0.1f + 1.0f;
                contrastFilter.setContrast(contrast);
                filterGroup.addFilter(contrastFilter);
            }
            if (sharpenValue != 0) {
                isFilterApplied = true;
                GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                // Sharpness is a tenth of the slider value, so 5 gives 0.5.
                float sharpenValueFloat = sharpenValue * 0.1f;
                sharpenFilter.setSharpness(sharpenValueFloat);
                filterGroup.addFilter(sharpenFilter);
            }
            // Highlights and shadows share one filter, added when either is nonzero. Each step is
            // 0.08: highlightValue 5 gives 1 - 0.4 = 0.6 and shadowValue 5 gives 0.4.
            if (highlightValue != 0 || shadowValue != 0) {
                isFilterApplied = true;
                GPUImageHighlightShadowFilter highlightShadowFilter = new GPUImageHighlightShadowFilter();
                float highlightSaveValue = 1.0f - highlightValue * 0.08f;
                float shadowSaveValue = shadowValue * 0.08f;
                highlightShadowFilter.setHighlights(highlightSaveValue);
                highlightShadowFilter.setShadows(shadowSaveValue);
                filterGroup.addFilter(highlightShadowFilter);
            }
            if (temperatureValue != 6) {
                isFilterApplied = true;
                float temperature;
                // Temperature is built around 5000: below 6 each step is 200, above it 400.
                // temperatureValue 3 gives 5000 - 600 = 4400 and 9 gives 5000 + 1200 = 6200.
                if (temperatureValue < 6) {
                    temperature = temperatureValue - 6;
                    temperature *= 200;
                } else {
                    temperature = temperatureValue - 6;
                    temperature *= 400;
                }
                GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                float finalTemperature = 5000 + temperature;
                whiteBalanceFilter.setTemperature(finalTemperature);
                filterGroup.addFilter(whiteBalanceFilter);
            }
            if (vignetteValue != 0) {
                isFilterApplied = true;
                PointF center = new PointF();
                center.x = 0.5f;
                center.y = 0.5f;
                // The vignette is centred at (0.5, 0.5) with color components 0, 0, 0, start 0.3
                // and end 1 - vignetteValue * 0.01, so vignetteValue 10 gives end 0.9.
                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(
                        center,
                        new float[]{0.0f, 0.0f, 0.0f},
                        0.3f,
                        1.0f - vignetteValue * 0.01f
                );

                filterGroup.addFilter(vignetteFilter);
            }

            if (!effectName.contains("thumb_effect_00001")) {
                isFilterApplied = true;
                GPUImageLookupFilter effectFilter = new GPUImageLookupFilter();
                // The lookup image is the effect asset with thumb_ removed and jpg replaced by
                // png, loaded within a 512 by 512 bound.
                effectFilter.setBitmap(BitmapLoader.loadAsset(this, new int[]{512, 512}, effectName.replace("thumb_", "").replace("jpg", "png")));
                filterGroup.addFilter(effectFilter);
            }

            // Filters in the group run in the order they were added above.
            if (isFilterApplied) {
                gpuView.setFilter(filterGroup);
                gpuView.requestRender();
            } else {
                gpuView.setFilter(new GPUImageFilter());
                gpuView.requestRender();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the toolbar title for the current adjustMode; 0 or any other value leaves the title
     * unchanged.
     */
    public void updateModeLabel() {
        try {
            if (adjustMode == 1) {
                titleView.setText(getResources().getString(R.string.editexposure));
            } else if (adjustMode == 2) {
                titleView.setText(getResources().getString(R.string.editcontrast));
            } else if (adjustMode == 3) {
                titleView.setText(getResources().getString(R.string.editsharpen));
            } else if (adjustMode == 4) {
                titleView.setText(getResources().getString(R.string.edithightlightsave));
            }  else if (adjustMode == 5) {
                titleView.setText(getResources().getString(R.string.editshadowsave));
            }
            else if (adjustMode == 6) {
                titleView.setText(getResources().getString(R.string.edittemperature));
            }
            else if (adjustMode == 7) {
                titleView.setText(getResources().getString(R.string.editvignette));
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * Runs a save: onPreExecute sets saving, doInBackground returns the empty string at once, and
     * onPostExecute on the main thread does the file work through openSaveScreen.
     */
    class SaveTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            saving = true;
        }

        @Override
        public String doInBackground(Void... params) {
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            openSaveScreen(result);
        }

        // the drawing cache is read here, on the main thread
        public void openSaveScreen(String result) {
            savedPath = saveBitmap();
            // saving is cleared whether or not the save succeeded.
            saving = false;

            // An empty path means saveBitmap failed; a toast is shown and the screen stays open.
            if (savedPath.equals("")) {
                Toast.makeText(EditActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                // On success SaveActivity opens after the interstitial closes or fails to load,
                // with the saved file path parsed as its data URI.
                AdManager.showInterstitial(new AdListener() {
                    public void onAdFailedToLoad(int errorCode) {
                        Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                        intent.setData(Uri.parse(savedPath));
                        startActivity(intent);
                    }

                    public void onAdClosed() {
                        Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                        intent.setData(Uri.parse(savedPath));
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
