/*
 * Runs the app's start path in order: the launcher's saved-photos button starts SavedActivity, its
 * edit button sends an ACTION_GET_CONTENT picker intent, and a picked photo fed back as the
 * picker's result starts EditActivity. The editor is then built from that exact intent. Each click
 * is read back with getNextStartedActivity, which hands out started intents in order, so every
 * intent must be taken before the next click. Screens of the launcher and the loaded editor are
 * drawn to PNG files on the way.
 */
package com.dx.fighteditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import fightbattle.fight.battle.fightphotoeditor.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a user runs it: the launcher's two buttons, and "Edit photo" through the picker
 * into the editor. Also the README's start command: it writes target/launcher.png and
 * target/editor.png, on the photo given with -Dphoto=/path/to/photo.jpg or a made one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensPickerEditorAndSavedPhotos() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screenshot(main, "launcher.png");

        // The saved-photos intent is taken off the queue here; otherwise the picker intent read
        // below would be this one.
        main.findViewById(R.id.btnsaved).performClick();
        assertEquals(SavedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btnedit).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String given = System.getProperty("photo");
        // The -Dphoto system property picks a real file; without it, EditorTest.writePhoto makes a
        // 640 by 480 JPEG named picked.jpg.
        File photo = given != null ? new File(given) : EditorTest.writePhoto("picked.jpg", 640, 480);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor must get the photo as a file in the app's cache directory, not at the picked
        // path.
        assertEquals(main.getCacheDir(), new File(edit.getData().getPath()).getParentFile());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // Runs the work queued on the main looper, which the photoBitmap check below needs
        // finished.
        shadowOf(getMainLooper()).idle();
        assertNotNull(editor.photoBitmap);
        screenshot(editor, "editor.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out by setup().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        File file = new File("target", name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
