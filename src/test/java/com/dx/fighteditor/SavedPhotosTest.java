/*
 * Robolectric tests for the saved-photos grid, the thumbnail loader and the full-screen pager.
 * Every AsyncTask is parked in a list instead of running, so each test decides when background
 * work happens: runBackground drains that list and then idles the main looper, which delivers the
 * onPostExecute results. Test photos are small one-colour JPEGs with set modification times, and
 * dominant reads a view's centre pixel to tell which file it shows. The tests check that the grid
 * is ordered newest first, that stale thumbnails are dropped, the selection rules, sharing, and
 * the pager's start page and page transform.
 */
package com.dx.fighteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dx.fighteditor.d.Constants;
import com.dx.fighteditor.imageloader.ImageLoader;

import fightbattle.fight.battle.fightphotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SavedPhotosTest {
    /**
     * Holds queued tasks in the order they were executed, so index 0 is the first task started.
     */
    private final List<Runnable> background = new ArrayList<>();
    private File dir;
    /**
     * Set by threePhotos. The file times run red, green, blue, but the names run a.jpg for green,
     * b.jpg for red and c.jpg for blue, so a sort by name would give a different order from the
     * newest-first order expected.
     */
    private String red, green, blue; // oldest to newest

    @Before
    public void setUp() {
        // Every AsyncTask executed from here on is added to the list instead of running;
        // ImageLoader's executeOnExecutor calls are parked too.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The directory SavedActivity scans and SaveActivity pages through.
        dir = new File(Constants.getSaveDirectory(RuntimeEnvironment.getApplication()));
    }

    private String jpeg(String name, int color, long time) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The modification time set here is what fixes the grid's order.
        file.setLastModified(time);
        return file.getAbsolutePath();
    }

    private void threePhotos() throws Exception {
        red = jpeg("b.jpg", Color.RED, 1000000);
        green = jpeg("a.jpg", Color.GREEN, 2000000);
        blue = jpeg("c.jpg", Color.BLUE, 3000000);
        // This file is not a JPEG; the grid is still expected to show exactly three cells.
        new File(dir, "note.txt").createNewFile();
    }

    /** Runs queued background work, then the main looper. */
    private void runBackground() {
        // Keeps running until the list is empty, so a task queued by another task also runs in the
        // same call.
        while (!background.isEmpty())
            background.remove(0).run();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int dominant(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // JPEG compression shifts the colours slightly, so the pixel is tested against a threshold
        // of 200 instead of compared exactly; anything neither red nor green counts as blue.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(c) > 200 ? Color.RED : Color.green(c) > 200 ? Color.GREEN : Color.BLUE;
    }

    private SavedActivity startSaved() {
        // setup() queues the directory scan without running it; runBackground then completes it.
        SavedActivity activity = Robolectric.buildActivity(SavedActivity.class).setup().get();
        runBackground();
        return activity;
    }

    private static RecyclerView grid(SavedActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static View cell(SavedActivity activity, int pos) {
        // Counts children in layout order, which matches adapter order while every cell is on
        // screen.
        return grid(activity).getChildAt(pos);
    }

    @Test
    public void gridShowsLoadingThenEmptyCellOrPhotosNewestFirst() throws Exception {
        // Before the scan runs, the grid shows one loading cell; once it has run on an empty
        // folder, that cell turns into the empty message.
        SavedActivity empty = Robolectric.buildActivity(SavedActivity.class).setup().get();
        assertNotNull(cell(empty, 0).findViewById(R.id.progressLoading));
        runBackground();
        assertNotNull(cell(empty, 0).findViewById(R.id.txtEmpty));

        threePhotos();
        SavedActivity activity = startSaved();
        assertEquals(3, grid(activity).getChildCount());
        // The first drain only listed the files; binding the cells queued new thumbnail tasks, and
        // this second drain runs them.
        runBackground(); // thumbnails
        int[] expected = {Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < 3; i++)
            assertEquals(expected[i], dominant(cell(activity, i).findViewById(R.id.vs_image)));
    }

    @Test
    public void imageLoaderSpinsUntilDecodedAndDropsStaleResults() throws Exception {
        threePhotos();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance().loadImage(red, view);
        ArcSpinnerDrawable first = (ArcSpinnerDrawable) view.getDrawable();
        assertTrue(first.isRunning());

        // A new path stops the old spinner and installs a new one; the queue now holds the red
        // task at index 0 and the blue task at index 1.
        ImageLoader.getInstance().loadImage(blue, view); // recycled for another path
        ArcSpinnerDrawable second = (ArcSpinnerDrawable) view.getDrawable();
        assertFalse(first.isRunning());
        assertTrue(second.isRunning());

        // Runs the blue task before the red one, so the newer path finishes first.
        background.remove(1).run();
        idle();
        assertEquals(Color.BLUE, dominant(view));
        assertFalse(second.isRunning());
        // The red task finishes late; onPostExecute sees that the tag now holds blue, so it
        // returns and the view keeps the blue image.
        runBackground(); // the late red result is dropped
        assertEquals(Color.BLUE, dominant(view));
    }

    @Test
    public void longPressSelectsSelectAllClearsShareSendsSelection() throws Exception {
        threePhotos();
        SavedActivity activity = startSaved();
        cell(activity, 2).performLongClick();
        // Once a selection exists, a tap toggles the cell instead of opening it, so no activity is
        // started.
        cell(activity, 0).performClick(); // toggles while a selection exists
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSelected(activity, true, false, true);

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared file Uris follow grid order, position 0 (blue) before position 2 (red).
        assertEquals(Arrays.asList(Uri.fromFile(new File(blue)), Uri.fromFile(new File(red))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        shadowOf(activity).clickMenuItem(R.id.action_select);
        idle();
        assertSelected(activity, true, true, true);
        // The same menu item selects everything when anything is unselected, and clears everything
        // when all cells are already selected.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        idle();
        assertSelected(activity, false, false, false);
    }

    private static void assertSelected(SavedActivity activity, boolean... selected) {
        for (int i = 0; i < selected.length; i++)
            assertEquals(selected[i], cell(activity, i).findViewById(R.id.imgSelect).getVisibility() == View.VISIBLE);
    }

    @Test
    public void adapterSelectionRules() throws Exception {
        threePhotos();
        ImageGridAdapter adapter = (ImageGridAdapter) grid(startSaved()).getAdapter();
        assertFalse(adapter.toggleItemSelected(1));
        // The same index returns false and then true, so the value matches the selection before
        // the toggle.
        assertTrue(adapter.toggleItemSelected(1));
        adapter.toggleItemSelected(2);
        adapter.toggleItemSelected(0);
        assertFalse(adapter.isAllSelected());
        // Paths come back in position order, not toggle order: index 2 was toggled before index 0,
        // yet blue comes first.
        assertEquals(Arrays.asList(blue, red), adapter.getSelectedPaths());
        adapter.selectAll();
        assertTrue(adapter.isAllSelected());
        assertEquals(Arrays.asList(blue, green, red), adapter.getSelectedPaths());
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedCount());
    }

    private SaveActivity startSave(Intent intent) {
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    /** The page offset pages from the shown one, with the pager at rest. */
    private static ImageView page(ViewPager pager, int offset) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // At rest, the page at a given offset sits that many pager widths right of the scroll
            // position.
            if (pager.getChildAt(i).getLeft() - pager.getScrollX() == offset * pager.getWidth())
                return (ImageView) pager.getChildAt(i);
        }
        throw new AssertionError("no page at " + offset);
    }

    @Test
    public void tapOpensThePhotoInThePagerAtThatPhoto() throws Exception {
        threePhotos();
        SavedActivity saved = startSaved();
        cell(saved, 1).performClick();
        Intent intent = shadowOf(saved).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), intent.getComponent().getClassName());

        ViewPager pager = startSave(intent).findViewById(R.id.viewPager);
        // Tapping cell 1 passes that photo along, and the pager opens at item 1, the green photo.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.GREEN, dominant(page(pager, 0)));
    }

    @Test
    public void swipingPagesRunsTheTransformer() throws Exception {
        threePhotos();
        // The data is a bare path parsed as a Uri; blue is the newest photo, so it is item 0 and
        // green is the next page.
        ViewPager pager = startSave(new Intent().setData(Uri.parse(blue))).findViewById(R.id.viewPager);
        ImageView next = page(pager, 1);
        // A neighbour at rest is scaled to 0.75; halfway through the drag it reaches 0.875, midway
        // between 0.75 and 1, with alpha 0.5.
        assertEquals(0.75f, next.getScaleX(), 0.01f);
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(-pager.getWidth() / 2f); // halfway to the next page
        assertEquals(0.875f, next.getScaleX(), 0.01f);
        assertEquals(0.5f, next.getAlpha(), 0.01f);
    }

    @Test
    public void eachShareButtonSendsTheShownPhoto() throws Exception {
        threePhotos();
        SaveActivity activity = startSave(new Intent().setData(Uri.parse(green)));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2, false);

        activity.findViewById(R.id.btnShare).performClick();
        // After setCurrentItem(2) the shown photo is red, b.jpg, and the general share button
        // wraps the send in a chooser with a provider content Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("fightbattle.fight.battle.fightphotoeditor.provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/b.jpg"));

        activity.findViewById(R.id.btnWhatsapp).performClick();
        // The next button targets a fixed package and sends the same content Uri.
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(shared, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.btnInstagram).performClick();
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        // The last button sends a plain file Uri instead of the provider Uri.
        assertEquals(Uri.fromFile(new File(red)), instagram.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
