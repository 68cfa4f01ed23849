/*
 * Fills the album spinner from GalleryHelper, then loads the chosen album's media through loader
 * 0, restarting it whenever another album is selected. Each cell shows a thumbnail and either the
 * item's 1-based place in the selection or its duration text. The selected list outlives loader
 * restarts and is applied again to each loaded album by showSelection. In pick mode a tap returns
 * the item at once; otherwise the detail screen's answer adds, removes or sends the selection.
 */
package com.cyrevia.mobile.client.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrevia.mobile.client.gallery.loader.MediaBucket;
import com.cyrevia.mobile.client.gallery.loader.MediaItemsLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.libverify.R;

/**
 * The gallery's page: an album chooser over a grid of the album's media. A tap picks the item in
 * pick mode, else previews it in DetailViewActivity_, whose answer sends or (de)selects it.
 */
public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemClickListener {
    /**
     * Request code that marks the detail screen's answer in onActivityResult.
     */
    static final int REQUEST_DETAIL = 1;
    GalleryAdapter albums;
    ArrayAdapter<SelectableDataItem> items;
    /**
     * The selection, in the order chosen; an item's position here becomes the number on its cell.
     * It is kept across album changes, so items from other albums stay selected.
     */
    final List<SelectableDataItem> selected = new ArrayList<>();
    /**
     * Starts as "-1", the all-media bucket that loadAlbums puts first.
     */
    private String bucketId = "-1";

    private BaseGalleryActivity gallery() {
        return (BaseGalleryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_grid, container, false);
        albums = new GalleryAdapter(this);
        // Albums are read synchronously while the view is built; without the storage permission
        // the list is empty.
        albums.data = gallery().galleryHelper.loadAlbums(gallery().onlyImages);
        Spinner spinner = view.findViewById(R.id.albums);
        spinner.setAdapter(albums);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View row, int position, long id) {
                // The spinner also reports its first row once laid out, so the first album, all
                // media, triggers a restart too.
                bucketId = albums.getItemAt(position).bucketId;
                getLoaderManager().restartLoader(0, null, GalleryFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ImageOptions.ImageOptionsBuilder builder = ImageOptions.builder();
        builder.fragment = this;
        builder.scaleMode = ImageOptions.ImageScaleMode.THUMBNAIL;
        builder.type = ImageOptions.ImageOptionsType.THUMBNAIL;
        final ImageOptions thumbnails = builder.build();
        items = new ArrayAdapter<SelectableDataItem>(getContext(), R.layout.gallery_cell) {
            @Override
            public View getView(int position, View cell, ViewGroup parent) {
                // Cells are reused, so every field is set each time and a recycled cell keeps
                // nothing of its old item.
                if (cell == null) {
                    cell = LayoutInflater.from(getContext()).inflate(R.layout.gallery_cell, parent, false);
                }
                SelectableDataItem item = getItem(position);
                // Selected items show selectedIndex + 1 (index 0 shows "1"); the rest show their
                // duration text.
                App.getImageLoader().load(item.dataItem.uri, (ImageView) cell.findViewById(R.id.image), thumbnails);
                ((TextView) cell.findViewById(R.id.count)).setText(item.isSelected() ? String.valueOf(item.selectedIndex + 1) : item.dataItem.durationText);
                return cell;
            }
        };
        GridView grid = view.findViewById(R.id.grid);
        grid.setAdapter(items);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader 0 starts with bucketId "-1"; later album changes go through restartLoader with
        // the same id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // bucketId is read when the loader is created, which is why an album change restarts the
        // loader instead of reusing it.
        return new MediaItemsLoader(getContext(), bucketId, gallery().onlyImages);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Replaces the grid with the new album's items, then applies the selection numbers again.
        items.clear();
        for (DataItem item : ((MediaBucket) data).items) {
            items.add(new SelectableDataItem(item));
        }
        showSelection();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        items.clear();
    }

    private void showSelection() {
        for (int i = 0; i < items.getCount(); i++) {
            // indexOf gives -1 for unselected items; with selection [b, a], item a gets index 1
            // and shows "2".
            items.getItem(i).setSelectedIndex(selected.indexOf(items.getItem(i)));
        }
        items.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectableDataItem item = items.getItem(position);
        // Pick mode bypasses the selection, returns only this item and closes the gallery.
        if (gallery().pickMode != 0) {
            gallery().galleryHelper.returnItems(Collections.singletonList(item.dataItem));
            return;
        }
        // Passes the current selection state and count so the detail screen can show and update
        // them.
        DetailViewActivity_.builderForFragment(this).selected(item.isSelected()).selectedCount(selected.size())
                .extra("data_item", item.dataItem).startForResult(REQUEST_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers to other requests, or without data, are ignored.
        if (requestCode != REQUEST_DETAIL || data == null) {
            return;
        }
        // A fresh wrapper is built from the returned item, so remove and contains find the listed
        // one only through SelectableDataItem's equals.
        SelectableDataItem item = new SelectableDataItem((DataItem) data.getParcelableExtra("data_item"));
        boolean send = data.getBooleanExtra("send_item", false);
        // Neither selected nor sent: drop the item. Otherwise add it unless it is already listed
        // or the cap is reached; with the default 10 and 10 chosen, an eleventh is not added, even
        // when sending.
        if (!send && !data.getBooleanExtra("selected", false)) {
            selected.remove(item);
        } else if (!selected.contains(item) && selected.size() < gallery().maxGalleryPhoto) {
            selected.add(item);
        }
        if (send) {
            // Sending returns the whole selection in the order chosen; returnItems needs at least
            // one item in it.
            List<DataItem> chosen = new ArrayList<>();
            for (SelectableDataItem one : selected) {
                chosen.add(one.dataItem);
            }
            gallery().galleryHelper.returnItems(chosen);
            return;
        }
        showSelection();
    }
}
