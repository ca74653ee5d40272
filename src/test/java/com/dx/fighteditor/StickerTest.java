/*
 * Drives the real EditActivity on a plain grey photo to check stickers and text. Each test starts
 * from a fresh editor made in openEditor, and the helpers go through the activity as a user would:
 * touch turns a point in a view's own coordinates into a screen event, tap is a down and an up,
 * click and tapItem press buttons and list rows, and done confirms the text panel. The main looper
 * is idled after every step, so each step's posted work is finished before the next step reads
 * state. Selection is read from isFocusable and the stacking order from the child order of
 * photoLayout.
 */
package com.dx.fighteditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dx.fighteditor.a.ColorAdapter;
import com.dx.fighteditor.d.DisplayUtils;
import com.dx.fighteditor.d.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fightbattle.fight.battle.fightphotoeditor.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stickers and text on the photo, driven through the real EditActivity. NATIVE graphics,
 * since LEGACY does not draw a bitmap through a matrix.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private EditActivity activity;
    /**
     * Frame padding in pixels between a sticker's content and its border. The tests find the edit
     * handle at the content's top-left corner and the move handle at its bottom-right corner, each
     * pad further out.
     */
    private float pad;

    @Before
    public void openEditor() throws Exception {
        // A solid grey 320 by 200 JPEG in the app cache gives the editor a known photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .setData(Uri.fromFile(photo));
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Lets the editor finish any work it posted while loading before a test touches
        // photoLayout.
        idle();
        // At mdpi this is 10, the value the hit-test example below relies on.
        pad = DisplayUtils.dpToPx(activity, 10.0F);
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** One touch at (x, y) in view `in`, through the activity. */
    private void touch(int action, View in, float x, float y) {
        int[] at = new int[2];
        in.getLocationOnScreen(at);
        // Adding the view's screen offset lets the activity route the event from the window's top,
        // so real dispatch decides which view or sticker gets it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        // Idling after each event lets tap and double-tap handling run before the next event
        // arrives.
        idle();
    }

    private void tap(View in, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, in, x, y);
        touch(MotionEvent.ACTION_UP, in, x, y);
    }

    private void tapPhoto(float x, float y) {
        tap(activity.photoLayout, x, y);
    }

    private void tapItem(int listId, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen; the click before it idles so the list can lay out first.
        View item = ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
        tap(item, item.getWidth() / 2f, item.getHeight() / 2f);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens a category and taps its thumbnail `name`; returns the sticker added on top. */
    private StickerView addFrom(int category, String name) {
        click(category);
        // A name missing from assetNames gives index -1, which finds no holder and fails the test.
        tapItem(R.id.rvselect, Arrays.asList(activity.assetNames).indexOf(name));
        return top();
    }

    /**
     * Keeps only StickerView children, in child order; later children draw above earlier ones, so
     * the last one is the topmost.
     */
    private List<StickerView> stickers() {
        List<StickerView> list = new ArrayList<>();
        for (int i = 0; i < activity.photoLayout.getChildCount(); i++) {
            if (activity.photoLayout.getChildAt(i) instanceof StickerView) {
                list.add((StickerView) activity.photoLayout.getChildAt(i));
            }
        }
        return list;
    }

    private StickerView top() {
        // With no stickers this calls get(-1) and throws.
        return stickers().get(stickers().size() - 1);
    }

    private void done() {
        // The menu_crop item confirms the open text panel: after it the tests find the panel GONE
        // and a sticker added or updated.
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        idle();
    }

    private void openText(String caption) {
        click(R.id.ictext);
        activity.textInput.setText(caption);
        idle();
    }

    /** The pixel of the drawn sticker at its content's centre. */
    private int centrePixel(StickerView sticker) {
        // The sticker draws in its own coordinates, but getContentRect is in photoLayout's
        // coordinates, so the sticker's left and top are subtracted. For a sticker laid out at
        // (30, 40) with its content centred on (180, 140), the pixel read is (150, 100).
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        RectF rect = sticker.getContentRect();
        return drawn.getPixel((int) rect.centerX() - sticker.getLeft(), (int) rect.centerY() - sticker.getTop());
    }

    @Test
    public void thumbnailTapAddsCentredStickerOfHalfScreenWidth() {
        // Only the scar asset, index 1, is text art, which is what the isTextSticker check
        // expects.
        int[] categories = {R.id.icbloody, R.id.icscar, R.id.icteeth};
        String[] names = {"cuts/cuts_01.png", "scars/text_01.png", "teeth/snap_01.png"};
        for (int i = 0; i < 3; i++) {
            StickerView sticker = addFrom(categories[i], names[i]);
            RectF rect = sticker.getContentRect();
            assertEquals(names[i], sticker.getTag());
            assertEquals(i == 1, sticker.isTextSticker());
            // The longer side of the content is half the screen width, within 1 px, so wide and
            // tall art get the same size.
            assertEquals(activity.screenWidth / 2f, Math.max(rect.width(), rect.height()), 1);
            assertEquals(activity.photoLayout.getWidth() / 2f, rect.centerX(), 1);
            assertEquals(activity.photoLayout.getHeight() / 2f, rect.centerY(), 1);
            assertTrue(Color.alpha(centrePixel(sticker)) > 0);
        }
    }

    @Test
    public void touchSelectsMovesScalesRotatesAndTapElsewhereDeselects() {
        StickerView a = addFrom(R.id.icbloody, "cuts/cuts_01.png");
        RectF rect = a.getContentRect();
        tapPhoto(rect.centerX(), rect.centerY());
        assertTrue(a.isFocusable());

        // A drag of 100 px to the left must move the content by exactly that much and change
        // nothing else.
        touch(MotionEvent.ACTION_DOWN, activity.photoLayout, rect.centerX(), rect.centerY());
        touch(MotionEvent.ACTION_MOVE, activity.photoLayout, rect.centerX() - 100, rect.centerY());
        touch(MotionEvent.ACTION_UP, activity.photoLayout, rect.centerX() - 100, rect.centerY());
        rect.offset(-100, 0);
        assertEquals(rect, a.getContentRect());

        // Move handle dragged to half its distance from the centre, a quarter turn on.
        float dx = rect.width() / 2 + pad, dy = rect.height() / 2 + pad;
        touch(MotionEvent.ACTION_DOWN, activity.photoLayout, rect.centerX() + dx, rect.centerY() + dy);
        touch(MotionEvent.ACTION_MOVE, activity.photoLayout, rect.centerX() - dy / 2, rect.centerY() + dx / 2);
        touch(MotionEvent.ACTION_UP, activity.photoLayout, rect.centerX() - dy / 2, rect.centerY() + dx / 2);
        RectF turned = a.getContentRect();
        assertEquals(rect.height() / 2, turned.width(), 0.5);
        assertEquals(rect.width() / 2, turned.height(), 0.5);
        assertEquals(rect.centerX(), turned.centerX(), 0.5);

        // A new sticker comes in unselected.
        StickerView b = addFrom(R.id.icbloody, "cuts/cuts_02.png");
        assertFalse(b.isFocusable());
        tapPhoto(b.getContentRect().centerX(), b.getContentRect().centerY());
        assertTrue(b.isFocusable());
        assertFalse(a.isFocusable());
        // Tapping a sticker selects it, clears the others and raises it to the top of photoLayout.
        tapPhoto(turned.centerX(), turned.centerY());
        assertTrue(a.isFocusable());
        assertFalse(b.isFocusable());
        assertSame(a, top());

        // Over another sticker, the topmost one under the touch takes it.
        StickerView c = addFrom(R.id.icbloody, "cuts/cuts_01.png");
        tapPhoto(c.getContentRect().centerX(), c.getContentRect().centerY());
        assertTrue(c.isFocusable() && !b.isFocusable());
        assertSame(c, top());

        // A point 2 px from the top-right corner lies on no sticker.
        tapPhoto(activity.photoLayout.getWidth() - 2, 2);
        assertFalse(a.isFocusable() || b.isFocusable() || c.isFocusable());
    }

    @Test
    public void textPanelDoneAddsTextStickerWithItsValuesCancelBackAndEmptyAddNone() {
        openText("Hi");
        assertEquals("Hi", activity.captionView.getText().toString());
        click(R.id.ivchangefont);
        // Clearing the typeface first makes the check below prove that the font row sets one.
        activity.captionView.setTypeface(null);
        tapItem(R.id.rvtext, 0);
        assertTrue(activity.captionView.getTypeface() != null);
        click(R.id.ivchangecolor);
        tapItem(R.id.rvtext, 4);
        assertEquals(Color.parseColor("#873600"), activity.captionView.getCurrentTextColor());
        // Each press of the align button steps the tag 1, 2, 3 and back to 1, so four presses
        // leave it at 2.
        for (int align : new int[]{2, 3, 1, 2}) {
            click(R.id.ivalign);
            assertEquals(align, activity.alignButtonView.getTag());
        }
        // The circle option gives the caption a shadow, which the sticker keeps as circle 1.
        click(R.id.ivcircle);
        assertTrue(activity.captionView.getShadowRadius() > 0);
        done();

        assertEquals(View.GONE, activity.textLayout.getVisibility());
        assertEquals(1, stickers().size());
        StickerView sticker = stickers().get(0);
        assertTrue(sticker.isTextSticker());
        // The expected values come from the panel choices above: the first font row, colour row 4,
        // align 2 after four presses, and circle on.
        assertEquals("Hi #873600 fonts/Bloody.ttf 2 1", sticker.getText() + " " + sticker.getColor() + " "
                + sticker.getFont() + " " + sticker.getAlign() + " " + sticker.getCircle());

        openText("No");
        // Home and Back each close the panel without adding; then done with empty text adds
        // nothing, so the count stays 1.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        openText("Back");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        openText("");
        done();
        assertEquals(View.GONE, activity.textLayout.getVisibility());
        assertEquals(1, stickers().size());
    }

    @Test
    public void doubleTapOrEditHandleReopensPanelAndDoneUpdatesInPlace() {
        openText("Hi");
        done();
        StickerView sticker = stickers().get(0);
        RectF rect = sticker.getContentRect();
        // Two taps on the same point form a double tap, which reopens the panel with the sticker's
        // current text.
        tapPhoto(rect.centerX(), rect.centerY());
        tapPhoto(rect.centerX(), rect.centerY());
        assertEquals(View.VISIBLE, activity.textLayout.getVisibility());
        assertEquals("Hi", activity.captionView.getText().toString());
        activity.textInput.setText("Bye");
        done();

        assertEquals(1, stickers().size());
        assertEquals("Bye", sticker.getText());
        // Done ends the sticker's editing state and keeps its centre, even though the new text
        // changes its size.
        assertFalse(sticker.isEditing());
        assertEquals(rect.centerX(), sticker.getContentRect().centerX(), 0.5);
        assertEquals(rect.centerY(), sticker.getContentRect().centerY(), 0.5);

        rect = sticker.getContentRect();
        // The edit handle sits one pad outside the content's top-left corner.
        tapPhoto(rect.left - pad, rect.top - pad);
        assertEquals(View.VISIBLE, activity.textLayout.getVisibility());
        assertEquals("Bye", activity.captionView.getText().toString());
        activity.textInput.setText("Again");
        done();
        assertEquals(1, stickers().size());
        assertEquals("Again", sticker.getText());

        // Cleared text leaves the sticker as it was; the next text is a new sticker.
        rect = sticker.getContentRect();
        tapPhoto(rect.left - pad, rect.top - pad);
        activity.textInput.setText("");
        done();
        openText("New");
        done();
        assertEquals(2, stickers().size());
        // The cleared edit did not wipe the first sticker's text.
        assertEquals("Again", sticker.getText());
    }

    @Test
    public void editHandleOfTextArtOpensColourRowAndColourTintsIt() {
        StickerView art = addFrom(R.id.icscar, "scars/text_01.png");
        RectF rect = art.getContentRect();
        tapPhoto(rect.centerX(), rect.centerY());
        // On text art the edit handle does not open the text panel; selectList switches to the
        // ColorAdapter rows instead, and the art stays selected.
        tapPhoto(rect.left - pad, rect.top - pad);
        assertEquals(View.GONE, activity.textLayout.getVisibility());
        assertTrue(activity.selectList.getAdapter() instanceof ColorAdapter);
        assertTrue(art.isFocusable());

        tapItem(R.id.rvselect, 1);
        // Only the RGB bits are compared, since the tint leaves the art's alpha as drawn.
        assertEquals(Color.parseColor("#515A5A") & 0xFFFFFF, centrePixel(art) & 0xFFFFFF);
    }

    @Test
    public void hitTestsAnswerOnlyTheirOwnRegionOfSelectedStickerAndMatrixKeepsPlace() {
        StickerView text = new StickerView(activity, true);
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x80FFFFFF);
        text.setImage(bitmap, true);
        // A 300 by 200 view at (30, 40) centres the 100 by 50 content on (180, 140), giving
        // 130..230 by 115..165.
        text.layout(30, 40, 330, 240);
        assertEquals(new RectF(130, 115, 230, 165), text.getContentRect());
        assertEquals(0x80FFFFFF, centrePixel(text));

        // Content 130..230 x 115..165; mdpi: frame padding 10, handle radius 12. Each digit sums the
        // tests that answer: 1 text body, 2 border, 4 edit handle, 8 move handle.
        float[][] points = {{180, 140}, {130, 115}, {125, 140}, {115, 140}, {180, 100}, {120, 105}, {240, 175},
                {90, 140}};
        // An unselected sticker answers no hit test at any of the points.
        assertEquals("00000000", regions(text, points));
        text.setFocusable(true);
        // Selected text: the centre and the content corner answer nothing, (125, 140) inside the
        // padding is the body, the points 15 px out are the border, and the top-left and
        // bottom-right handle centres answer edit and move.
        assertEquals("00122480", regions(text, points));
        StickerView image = new StickerView(activity, false);
        image.setImage(bitmap, true);
        image.layout(30, 40, 330, 240);
        image.setFocusable(true);
        // An image sticker answers border where text had body and at the edit handle point, so it
        // has no body and no edit handle.
        assertEquals("00222280", regions(image, points));
        image.setImage(Bitmap.createBitmap(300, 10, Bitmap.Config.ARGB_8888), true);
        // The content shrinks by a pad plus a handle radius on each side, 300 - 2 * 22 = 256, so
        // the handles fit inside the view.
        assertEquals(300 - 2 * (pad + 12), image.getContentRect().width(), 0.01); // narrowed for its handles

        text.setImage(Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888), false);
        assertEquals(new RectF(80, 125, 280, 155), text.getContentRect());
        text.setImage(bitmap, false);
        text.setTextColor(Color.RED);
        // Setting a text colour recolours the drawn pixels and keeps their 0x80 alpha.
        assertEquals(0x80FF0000, centrePixel(text));
    }

    private static String regions(StickerView sticker, float[][] points) {
        String found = "";
        for (float[] p : points) {
            // Each point adds the sum of its hits as a decimal number; a sum of 10 or more would
            // add two characters and shift every later digit.
            found += (sticker.hitsTextBody(p[0], p[1]) ? 1 : 0) + (sticker.hitsBorder(p[0], p[1]) ? 2 : 0)
                    + (sticker.hitsEditHandle(p[0], p[1]) ? 4 : 0) + (sticker.hitsMoveHandle(p[0], p[1]) ? 8 : 0);
        }
        return found;
    }
}
