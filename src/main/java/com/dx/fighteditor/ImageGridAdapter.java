/*
 * Feeds a grid of image thumbnails, from a list of file paths, to a RecyclerView, and tracks which
 * positions the user has selected. Taps and long presses are passed to the owning `SavedActivity`,
 * which decides what to do and calls back into `toggleItemSelected`, `setItemSelected` or
 * `clearSelection`. Each of these calls redraws the whole grid with `notifyDataSetChanged`. When
 * the path list is empty, the grid shows one placeholder cell: a loading view while `loading` is
 * true, otherwise an empty-state view. Cell sizes come from `AppController` when the adapter is
 * built.
 */
package com.dx.fighteditor;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dx.fighteditor.ads.AppController;
import com.dx.fighteditor.imageloader.ImageLoader;

import fightbattle.fight.battle.fightphotoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list reference itself, so entries the caller adds later appear once a
     * notify method runs.
     */
    private final List<String> paths;
    /**
     * PROPERTIES
     */
    private boolean loading = false;
    /**
     * Keyed by adapter position and holding only `true` entries, because deselecting deletes the
     * key. This keeps `size()` equal to the number of selected items.
     */
    private SparseBooleanArray selectedItems;
    /**
     * ITEM CLICK LISTENER
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the position written in `onBindViewHolder`, so it follows whichever row
            // the recycled view last showed.
            int pos = (Integer) v.getTag();

            activity.onItemClicked(pos);
        }
    };
    /**
     * ITEM LONG CLICK LISTENER
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int pos = (Integer) v.getTag();
            activity.toggleSelection(pos);
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }
    };
    private LayoutInflater inflater;
    private SavedActivity activity;
    private int cellSize = 200;
    private int placeholderSize = 400;

    public ImageGridAdapter(SavedActivity activity, List<String> paths) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.paths = paths;
        // Starts in the loading state so an empty list shows the loading cell until
        // `setLoading(false)` is called.
        this.loading = true;

        this.selectedItems = new SparseBooleanArray();
        this.cellSize = AppController.cellSize;
        this.placeholderSize = AppController.placeholderSize;
    }

    public void clearSelection() {
        this.selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void setItemSelected(int pos, boolean selected) {
        if (selected)
            selectedItems.put(pos, selected);
        else
            selectedItems.delete(pos);
        notifyDataSetChanged();
    }

    public void setLoading(boolean value) {
        this.loading = value;
        notifyDataSetChanged();
    }

    public boolean toggleItemSelected(int pos) {
        // `get` returns false for a missing key, so a never-touched position counts as unselected.
        boolean isSelected = selectedItems.get(pos);
        setItemSelected(pos, !isSelected);
        // Returns the state before the toggle. For example, an unselected item returns false and
        // becomes selected.
        return isSelected;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selected = new ArrayList<>();
        // Walks positions in order, so the returned paths keep grid order whatever order they were
        // selected in.
        for (int i = 0; i < paths.size(); i++) {
            if (selectedItems.get(i))
                selected.add(paths.get(i));
        }
        return selected;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void selectAll() {
        for (int i = 0; i < paths.size(); i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // An empty path list has nothing to fail, so this returns true.
        for (int i = 0; i < paths.size(); i++) {
            if (selectedItems.get(i) == false) {
                return false;
            }
        }
        return true;
    }

    public int getPathCount() {
        return paths.size();
    }

    /**
     * ADAPTER METHODS
     **/
    @Override
    public int getItemCount() {
        // Reports one row when empty so the loading or empty placeholder has a slot to appear in.
        return paths.size() == 0 ? 1 : paths.size();
    }

    private static int VIEW_TYPE_LOADING = 0, VIEW_TYPE_EMPTY = 2;
    private static int VIEW_TYPE_IMAGE = 1;

    @Override
    public int getItemViewType(int position) {
        if (paths == null) {
            return VIEW_TYPE_LOADING;
        }

        // Every position gets the same type, decided only by list size and `loading`; with any
        // paths present, every row is an image.
        if (loading && paths.size() == 0) {
            return VIEW_TYPE_LOADING;
        } else if (paths.size() == 0) {
            return VIEW_TYPE_EMPTY;
        }

        return VIEW_TYPE_IMAGE;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // Placeholder rows need no binding; only image rows get a tag, a selection badge and a
        // thumbnail load.
        if (viewType == VIEW_TYPE_IMAGE) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;

            String path = paths.get(position);
            imageHolder.itemRoot.setTag(position);
            imageHolder.selectIcon.setVisibility(selectedItems.get(position) ? View.VISIBLE : View.INVISIBLE);

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(path, imageHolder.thumbnail);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        if (viewType == VIEW_TYPE_IMAGE) {
            View v = inflater.inflate(R.layout.row_grid_image, parent, false);
            // The cast expects the RecyclerView to use a `GridLayoutManager`; the cell is then
            // forced to a square of `cellSize`.
            GridLayoutManager.LayoutParams gridLayoutParams = (GridLayoutManager.LayoutParams) v.getLayoutParams();
            gridLayoutParams.width = cellSize;
            gridLayoutParams.height = cellSize;
            v.setLayoutParams(gridLayoutParams);

            ImageViewHolder holder = new ImageViewHolder(v);
            holder.itemRoot.setOnClickListener(itemClickListener);
            holder.itemRoot.setLongClickable(true);
            holder.itemRoot.setOnLongClickListener(itemLongClickListener);
            return holder;

        } else {
            View v;
            if (viewType == VIEW_TYPE_LOADING) {
                v = inflater.inflate(R.layout.layout_row_image, parent, false);
            } else {
                v = inflater.inflate(R.layout.layout_empty, parent, false);
            }

            // Loading and empty cells share one square size, `placeholderSize`, unlike image
            // cells.
            GridLayoutManager.LayoutParams gridLayoutParams = (GridLayoutManager.LayoutParams) v.getLayoutParams();
            gridLayoutParams.width = placeholderSize;
            gridLayoutParams.height = placeholderSize;
            v.setLayoutParams(gridLayoutParams);

            PlaceholderViewHolder holder = new PlaceholderViewHolder(v);
            return holder;
        }
    }

    /**
     * IMAGE HOLDER
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        final View thumbnail;
        final ImageView selectIcon;
        final View itemRoot;

        public ImageViewHolder(View view) {
            super(view);

            this.thumbnail = view.findViewById(R.id.vs_image);
            this.selectIcon = view.findViewById(R.id.imgSelect);
            this.itemRoot = view.findViewById(android.support.design.R.id.image);
        }
    }

    /**
     * PLACEHOLDER VIEW HOLDER
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View view) {
            super(view);
        }
    }
}
