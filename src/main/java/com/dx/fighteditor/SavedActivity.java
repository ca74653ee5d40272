package com.dx.fighteditor;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.dx.fighteditor.ads.AppController;
import com.dx.fighteditor.d.Constants;
import com.dx.fighteditor.d.DisplayUtils;

import fightbattle.fight.battle.fightphotoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of the saved photos. A tap opens SaveActivity on the photo, a long press selects it; the
 * menu shares the selection and selects all or clears.
 */
public class SavedActivity extends AppCompatActivity {
    private final List<String> paths = new ArrayList<>();
    private ImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Columns of AppController.cellSize fill the screen width.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, DisplayUtils.getScreenWidth(this) / AppController.cellSize));
        adapter = new ImageGridAdapter(this, paths);
        recyclerView.setAdapter(adapter);

        new LoadTask().execute(Constants.getSaveDirectory(this));
    }

    /**
     * The .jpg files of the folder, newest first (by date, then by name). An unreadable or
     * missing folder gives an empty list. SaveActivity pages through the same order.
     */
    static ArrayList<String> listPhotos(String directory) {
        ArrayList<String> list = new ArrayList<>();
        File[] files = new File(directory).listFiles();
        if (files == null)
            return list;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byDate = Long.compare(b.lastModified(), a.lastModified());
                return byDate != 0 ? byDate : b.getName().compareTo(a.getName());
            }
        });
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".jpg"))
                list.add(file.getAbsolutePath());
        }
        return list;
    }

    /**
     * While a selection exists a tap toggles; otherwise it opens the photo.
     */
    public void onItemClicked(int pos) {
        if (adapter.getSelectedCount() > 0) {
            toggleSelection(pos);
            return;
        }
        Intent intent = new Intent(this, SaveActivity.class);
        intent.setData(Uri.parse(paths.get(pos)));
        startActivity(intent);
    }

    public void toggleSelection(int pos) {
        adapter.toggleItemSelected(pos);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_saved, menu);
        return true;
    }

    /**
     * Share shows only with a selection; the select item reads "Clear" once all are selected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasSelection = adapter.getSelectedCount() > 0;
        menu.findItem(R.id.action_share).setVisible(hasSelection);
        menu.findItem(R.id.action_select).setTitle(hasSelection && adapter.isAllSelected()
                ? R.string.clear_selection : R.string.select_all);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : adapter.getSelectedPaths())
                uris.add(ShareUtils.scanMediaFile(this, path));
            ShareUtils.shareMultipleImages(this, uris, false);
            return true;
        } else if (item.getItemId() == R.id.action_select) {
            if (adapter.isAllSelected())
                adapter.clearSelection();
            else
                adapter.selectAll();
            supportInvalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the folder off the main thread, then ends the adapter's loading state.
     */
    private class LoadTask extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... directory) {
            return listPhotos(directory[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            paths.addAll(result);
            adapter.setLoading(false);
        }
    }
}
