/*
 * Robolectric tests that drive EditActivity the way a launch intent does: each test writes a
 * solid-blue JPEG into the cache directory, opens the activity on that file's Uri and idles the
 * main looper so posted work finishes before any assertion. The helpers click views, move the
 * slider, send the back key and read filter values, and each one idles the looper afterwards where
 * the activity may post follow-up work. The tests cover photo scaling and EXIF rotation, the
 * category buttons, the adjustment panel's done and cancel paths, how slider values map to
 * GPUImage filter values, the save flow with its permission dialog and its failure toast, back
 * handling and the ad container. The save tests poll, because the write finishes off the main
 * thread.
 */
package com.dx.fighteditor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dx.fighteditor.d.Constants;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import fightbattle.fight.battle.fightphotoeditor.R;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor screen opened from a photo file, as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Draws a one-colour bitmap of the given size and writes it as a quality-90 JPEG into the app
     * cache directory; calling it again with the same name overwrites the file.
     */
    static File writePhoto(String name, int width, int height) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return photo;
    }

    /**
     * Takes the caller's intent so extras can be added before launch, then sets the explicit class
     * and the file Uri on it; setup() carries the activity through create, start and resume.
     */
    static EditActivity open(File photo, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), EditActivity.class).setData(Uri.fromFile(photo));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Uses a 640x480 source, so tests expect a height of screenWidth*480/640; for example, a
     * screen 1080 wide gives 810.
     */
    private static EditActivity open() throws Exception {
        return open(writePhoto("photo.jpg", 640, 480), new Intent());
    }

    private static String title(EditActivity activity) {
        return activity.titleView.getText().toString();
    }

    /**
     * Idles after the click because handlers may post their UI changes instead of applying them at
     * once.
     */
    private static void click(EditActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Moves the slider to progress and lets go, as a drag would. */
    private static void slide(EditActivity activity, int progress) {
        // setProgress alone does not end a drag, so onStopTrackingTouch is called by hand to stand
        // in for the finger lifting.
        SeekBar seekBar = activity.findViewById(R.id.sbslider);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /**
     * This is the GPUImageView's current filter, which is a plain filter when no adjustment is set
     * and a group when several are.
     */
    private static GPUImageFilter filter(EditActivity activity) {
        return ((GPUImageView) activity.findViewById(R.id.gpuview)).getFilter();
    }

    private static List<GPUImageFilter> filters(EditActivity activity) {
        return ((GPUImageFilterGroup) filter(activity)).getFilters();
    }

    /**
     * GPUImage's filters keep their values in private fields.
     */
    private static float value(GPUImageFilter filter, String field) {
        // The field name must match GPUImage's private field exactly; the typed read fails if the
        // name is wrong or the field is not a Float.
        return ReflectionHelpers.<Float>getField(filter, field);
    }

    private static void back(EditActivity activity) {
        // Calls onKeyDown directly, so the activity's own back handling runs without dispatching
        // through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensPhotoScaledToScreenWidthWithCutsListed() throws Exception {
        EditActivity activity = open();
        assertEquals(activity.screenWidth, activity.photoBitmap.getWidth());
        assertEquals(activity.screenWidth * 480 / 640, activity.photoBitmap.getHeight());
        assertEquals("Edit photo", title(activity));
        // The default list is the "cuts" asset folder: the adapter count equals that folder's file
        // count, and each entry keeps its folder prefix.
        assertEquals(activity.getAssets().list("cuts").length, activity.selectList.getAdapter().getItemCount());
        assertTrue(activity.assetNames[0].startsWith("cuts/"));
        // the photo area keeps the photo's ratio
        assertEquals(activity.photoLayout.getWidth() * 480 / 640, activity.photoLayout.getHeight(), 1);
    }

    @Test
    public void photoFollowsExifAndTitleExtra() throws Exception {
        File photo = writePhoto("rotated.jpg", 200, 100);
        // EXIF orientation 6 makes the activity rotate the decoded photo a quarter turn, so a
        // 200x100 file is expected back as 100x200.
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The toolbar title comes from this string extra and replaces the default "Edit photo".
        EditActivity activity = open(photo, new Intent().putExtra("com.yalantis.ucrop.UcropToolbarTitleText", "Crop"));
        assertEquals(100, activity.photoBitmap.getWidth());
        assertEquals(200, activity.photoBitmap.getHeight());
        assertEquals("Crop", title(activity));
    }

    @Test
    public void unreadablePhotoShowsToastAndCloses() throws Exception {
        // The file is never written, so decoding fails; the activity then shows the size toast,
        // finishes and never builds photoBitmap or photoLayout.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg");
        EditActivity activity = open(photo, new Intent());
        assertNull(activity.photoBitmap);
        assertNull(activity.photoLayout);
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryButtonsRetitleAndListTheirFolder() throws Exception {
        EditActivity activity = open();
        // These are three parallel arrays, so index n pairs a button with its title and its asset
        // folder. The names need not match: the second button also titles itself Bloody, and the
        // brow button lists "bruise".
        int[] buttons = {R.id.icbloody, R.id.icteeth, R.id.icbrow, R.id.iccollection, R.id.icpiercing, R.id.icscar, R.id.iceyes};
        String[] titles = {"Bloody", "Bloody", "Brows", "Collection", "Piercing", "Scar", "Eyes"};
        String[] folders = {"cuts", "teeth", "bruise", "hairs", "kill", "scars", "eyes"};
        for (int n = 0; n < buttons.length; n++) {
            click(activity, buttons[n]);
            assertEquals(titles[n], title(activity));
            // The first name is the folder plus the first entry of AssetManager.list, so the list
            // keeps the order of the asset listing.
            assertEquals(folders[n] + "/" + activity.getAssets().list(folders[n])[0], activity.assetNames[0]);
            assertEquals(activity.assetNames.length, activity.selectList.getAdapter().getItemCount());
        }
    }

    @Test
    public void adjustDoneKeepsAndCancelRestores() throws Exception {
        EditActivity activity = open();
        // Opening the panel starts on Exposure; the contrast button retitles it.
        click(activity, R.id.icadjust);
        assertEquals(View.VISIBLE, activity.changeLayout.getVisibility());
        assertEquals("Exposure", title(activity));
        click(activity, R.id.ivchangecontrast);
        assertEquals("Contrast", title(activity));
        slide(activity, 5);
        // Progress 5 reads as a contrast of 1.5, and the contrast filter sits at index 0 because
        // it is the only non-zero adjustment.
        assertEquals(1.5f, value(filters(activity).get(0), "contrast"), 0.001f);
        // While the panel is open, the crop menu item acts as done: the panel hides and
        // contrastValue keeps the 5.
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        assertEquals(View.GONE, activity.changeLayout.getVisibility());
        assertEquals(5, activity.contrastValue);

        click(activity, R.id.icadjust);
        click(activity, R.id.ivchangevignette);
        assertEquals("Vignette", title(activity));
        slide(activity, 10);
        // The group holds only the non-zero adjustments, so contrast plus vignette gives two
        // filters.
        assertEquals(2, filters(activity).size());
        // Back cancels the open panel instead of closing the screen: the vignette returns to 0 and
        // drops out of the group, leaving one filter.
        back(activity);
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.changeLayout.getVisibility());
        assertEquals(0, activity.vignetteValue);
        assertEquals(1, filters(activity).size());

        click(activity, R.id.icadjust);
        click(activity, R.id.ivchangecontrast);
        slide(activity, 0);
        // Home also cancels: the contrast slid to 0 is restored to its last confirmed value of 5,
        // and the title goes back to the editor's.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(5, activity.contrastValue);
        assertEquals("Edit photo", title(activity));
    }

    @Test
    public void filterValuesFollowTheSliderPositions() throws Exception {
        EditActivity activity = open();
        activity.applyFilters();
        // When every value is zero, applyFilters sets a single filter rather than a group.
        assertFalse(filter(activity) instanceof GPUImageFilterGroup);

        // Contrast stays 0 here, so the group is, in order, exposure, sharpen, highlight,
        // temperature and vignette.
        activity.exposureValue = 8;
        activity.sharpenValue = 3;
        activity.highlightValue = 5;
        activity.temperatureValue = 3;
        activity.vignetteValue = 10;
        activity.applyFilters();
        List<GPUImageFilter> filters = filters(activity);
        assertEquals(0.8f, value(filters.get(0), "exposure"), 0.001f);
        assertEquals(0.3f, value(filters.get(1), "sharpness"), 0.001f);
        assertEquals(0.6f, value(filters.get(2), "highlights"), 0.001f);
        assertEquals(0.0f, value(filters.get(2), "shadows"), 0.001f);
        // Progress 3 gives 4400 and progress 9 gives 6200, so the 6 steps between them add 1800,
        // which is 300 per step.
        assertEquals(4400f, value(filters.get(3), "temperature"), 0.001f);
        assertEquals(0.9f, value(filters.get(4), "vignetteEnd"), 0.001f);

        activity.temperatureValue = 9;
        activity.applyFilters();
        assertEquals(6200f, value(filters(activity).get(3), "temperature"), 0.001f);
    }

    @Test
    public void saveAsksPermissionWithRationaleThenWritesAndOpensSaveScreen() throws Exception {
        EditActivity activity = open();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With the rationale flag set, tapping the crop item shows the explaining dialog before
        // any request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_write_storage_rationale),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The dialog's positive button is what sends the request, with code 102.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(permission);
        // The result is delivered by hand once the grant is in place; a grant value of 0 is
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(102, new String[]{permission}, new int[]{0});
        Intent next = waitForStart(activity);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getData().getPath());
        assertEquals(Constants.getSaveDirectory(activity), saved.getParent());
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // The saved JPEG has the photo area's width, which differs from the 640-pixel source.
        assertEquals(activity.photoLayout.getWidth(), bitmap.getWidth());
    }

    @Test
    public void failedSaveToasts() throws Exception {
        EditActivity activity = open();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file takes the save folder's path, so writing a file inside that folder fails.
        File folder = new File(Constants.getSaveDirectory(activity));
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        // Polls for up to 100 rounds of 20 ms while the background write fails and the toast is
        // posted.
        for (int n = 0; n < 100 && ShadowToast.getTextOfLatestToast() == null; n++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        // After a failed save, no next screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** SaveTask runs its background step off the main thread. */
    private static Intent waitForStart(EditActivity activity) throws InterruptedException {
        // Polls up to 100 times with 20 ms sleeps; if nothing starts in time it returns null, and
        // callers then fail on the first use of the intent.
        Intent next = null;
        for (int n = 0; n < 100 && next == null; n++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void backClosesPanelElseFinishesAfterInterstitial() throws Exception {
        EditActivity activity = open();
        click(activity, R.id.ictext);
        // The first back only hides the open text panel; the second back, with no panel open,
        // finishes the activity.
        back(activity);
        assertEquals(View.GONE, activity.textLayout.getVisibility());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());

        activity = open();
        // Home with no panel open finishes the activity as well.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerTakesOverWhenNativeAdHasNoFill() throws Exception {
        EditActivity activity = open();
        ViewGroup adContainer = activity.findViewById(R.id.adView);
        // In this environment the container is expected to hold exactly one child, the AdView
        // banner.
        assertEquals(1, adContainer.getChildCount());
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
    }
}
