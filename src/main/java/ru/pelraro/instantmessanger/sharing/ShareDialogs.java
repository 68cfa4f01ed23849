/*
 * Builds the bottom sheet for picking a share target and the holder for each grid cell. No adapter
 * is set here, so the caller attaches one to the list.
 */
package ru.pelraro.instantmessanger.sharing;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.util.AndroidUtils;

/**
 * The share dialog: a bottom sheet with a title and a grid of targets.
 */
public final class ShareDialogs {
    /**
     * Number of targets per grid row.
     */
    private static final int COLUMNS = 4;

    private ShareDialogs() {
    }

    /** The grid of targets is listHeightDp high and scrolls. */
    public static BottomSheetDialog createBottomSheet(Activity activity, int titleId, int listHeightDp) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // The content view must be set first, because the findViewById calls below look inside
        // this layout.
        dialog.setContentView(R.layout.sharing_dialog);
        ((TextView) dialog.findViewById(R.id.share_dialog_title)).setText(titleId);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.share_items);
        list.setLayoutManager(new GridLayoutManager(activity, COLUMNS));
        // dp is converted to pixels for the device, e.g. 200 dp at density 2.0 gives 400 px. It is
        // written into the list's existing layout params.
        list.getLayoutParams().height = AndroidUtils.dpToPx(listHeightDp);
        return dialog;
    }

    /**
     * Caches the icon and title views of one target cell so binding need not look them up again.
     */
    public static final class ShareItemHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public ShareItemHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.share_item_icon);
            title = (TextView) view.findViewById(R.id.share_item_title);
        }
    }
}
