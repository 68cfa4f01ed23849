/*
 * Shows a stripe of app icons to share to, plus a gallery button, and loads the current share
 * source before anything is sent. Clicking an icon or the gallery button sets mode and calls
 * ShareContentLoader.load with a callback. The returned handle goes into eventListener, which is
 * unregistered when the view leaves the window. Callbacks show and hide progress on a ChatActivity
 * host and store the loaded Uri into a UriShareSource. They then either share straight to the
 * clicked app or open the share dialog. Mode and the clicked item's link and package survive
 * view-state saving, so a pending load can be reattached after recreation.
 */
package ru.pelraro.instantmessanger.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;

public class ExternalAppStripeView extends RelativeLayout {

    /**
     * Supplies the profile used for the network check before a gallery share; set by the subclass
     * constructor.
     */
    com.cyrevia.mobile.controller.account.AccountController accountController;

    /**
     * Starts content loads for a share source and reattaches to loads already running; results
     * arrive through the Callback classes below.
     */
    ShareContentLoader shareManager;

    /* Margin and size of the thumbnails in pixels, set from resources by the generated subclass. */
    int thumbnailMargin, thumbnailSize;

    /**
     * Receives one ImageView per item in addItems, so it must be bound before addItems runs.
     */
    LinearLayout container;

    // 1 - nothing pending, 2 - share dialog requested, 3 - item from the stripe selected
    int mode = 1;

    /** Used in mode "item is selected", just to restore previous state. */
    private String lastPackageName = "", lastLink = "";

    /**
     * Collects the handles returned by load and reattach so onDetachedFromWindow can unregister
     * them together.
     */
    ru.pelraro.event.listener.ListenerCollection eventListener = new ru.pelraro.event.listener.ListenerCollection();

    /** Where from we send data, source of shared data. */
    public ShareSource shareSource;
    /** Where to send data, chosen app to share data to. */
    public SharingManager.ShareTarget selection;


    public ExternalAppStripeView(Context context) {
        super(context);
    }

    public ExternalAppStripeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For each item, in list order, appends a square ImageView of thumbnailSize with
     * thumbnailMargin to its right, starts loading its icon and binds a click listener to that
     * item. It touches views, so the subclass runs it on the main thread.
     */
    void addItems(Activity activity, List<SharingItem> items) {
        for (final SharingItem item : items) {
            final ImageView iv = new ImageView(activity);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
            params.rightMargin = thumbnailMargin;
            iv.setLayoutParams(params);

            container.addView(iv);

            item.loadIcon(iv);

            iv.setOnClickListener(new ItemClickListener(item));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        eventListener.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state was produced by onSaveInstanceState; any other Parcelable type fails
        // the cast.
        ViewState viewState = (ViewState) state;
        super.onRestoreInstanceState(viewState.getSuperState());

        // Saved fields are restored before the checks below, so mode and the last item survive
        // even when nothing can be reattached yet.
        mode = viewState.mode;
        lastLink = viewState.link;
        lastPackageName = viewState.packageName;

        // No callback is built without both shareSource and selection, and this check applies to
        // mode 3 as well, although ItemCallback never uses selection.
        if (mode == 1 || shareSource == null || selection == null) {
            return;
        }

        // Mode 2 means a gallery share was loading, so the share dialog appears once that earlier
        // load finishes.
        if (mode == 2) {
            eventListener.add(shareManager.reattach(shareSource, new SelectionCallback(shareSource, selection)));
        } else if (mode == 3 && !TextUtils.isEmpty(lastLink) && !TextUtils.isEmpty(lastPackageName)) {
            // Rebuilds the clicked item from only the saved link and package name; its other
            // fields keep their defaults.
            SharingItem item = new SharingItem();
            item.link = lastLink;
            item.package_name = lastPackageName;

            eventListener.add(shareManager.reattach(shareSource, new ItemCallback(shareSource, item)));
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stores mode and the last clicked item alongside the parent state; ViewState writes them
        // after the super state.
        return new ViewState(super.onSaveInstanceState(), mode, lastLink, lastPackageName);
    }

    public void showItems(Activity activity) {
        // The subclass runs this off the main thread and posts addItems back to the main looper.
        addItems(activity, SharingManager.getTopItems());
    }

    /** Called when the gallery button is clicked. */
    void onShareGallery() {
        // Without a shareSource, or when the network check fails for the current profile, nothing
        // happens and mode stays unchanged.
        if (shareSource != null && SharingManager.checkNetworkEnabled(accountController.getProfile())) {
            mode = 2;
            eventListener.add(shareManager.load(shareSource, new SelectionCallback(shareSource, selection)));
        }
    }

    /**
     * Parcelable snapshot of the pending-share state; the int and two strings are written after
     * the super state and read back in the same order.
     */
    private static class ViewState extends BaseSavedState {

        /**
         * Required by Parcelable to rebuild the state from a Parcel and to allocate arrays of it.
         */
        public static final Parcelable.Creator<ViewState> CREATOR = new Parcelable.Creator<ViewState>() {
            public ViewState createFromParcel(Parcel inb) {
                return new ViewState(inb);
            }

            public ViewState[] newArray(int size) {
                return new ViewState[size];
            }
        };

        private int mode;
        private String link;
        private String packageName;

        ViewState(Parcel parcel) {
            super(parcel);

            // Read order must mirror writeToParcel, or the fields shift into each other.
            mode = parcel.readInt();
            link = parcel.readString();
            packageName = parcel.readString();
        }

        ViewState(Parcelable superState, int mode, String link, String packageName) {
            super(superState);

            this.mode = mode;
            this.link = link;
            this.packageName = packageName;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mode);
            out.writeString(link);
            out.writeString(packageName);
        }
    }

    // Listeners

    private final class ItemClickListener implements OnClickListener {
        private final SharingItem item;

        ItemClickListener(SharingItem item) {
            this.item = item;
        }

        @Override
        public final void onClick(View v) {

            // Mode and the item are recorded before the load starts, so state saved while loading
            // can reattach with this item.
            mode = 3;
            lastPackageName = item.package_name;
            lastLink = item.link;

            eventListener.add(shareManager.load(shareSource, new ItemCallback(shareSource, item)));
        }
    }

    private final class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public final void onDismiss(DialogInterface dialog) {
            // Closing the share dialog returns to mode 1, so a later restore does not reattach a
            // finished gallery share.
            mode = 1;
        }
    }

    // Callbacks

    /** Shows the share dialog for the selected target once loading has finished. */
    private final class SelectionCallback extends BaseCallback {
        private final SharingManager.ShareTarget selection;

        SelectionCallback(ShareSource source, ru.pelraro.instantmessanger.sharing.SharingManager.ShareTarget selection) {
            super(source);
            this.selection = selection;
        }

        @Override
        public final void onError() {
            super.onError();
            // Even after an error the dialog is shown, with the source as it was before the load.
            SharingManager.showShareDialogWithListener(source, selection, new DismissListener());
        }

        @Override
        public final void onSuccess(Uri uri) {
            super.onSuccess(uri);

            // Only a UriShareSource receives the loaded Uri; other sources are shared unchanged.
            if (source instanceof UriShareSource) {
                ((UriShareSource) source).uri = uri;
            }

            SharingManager.showShareDialogWithListener(source, selection, new DismissListener());
        }
    }

    /** Shares the loaded content to the app of the given item. */
    private final class ItemCallback extends BaseCallback {
        private final SharingItem item;

        ItemCallback(ShareSource source, SharingItem item) {
            super(source);
            this.item = item;
        }

        @Override
        public final void onError() {
            super.onError();
            // On error, the share to the item's app still goes ahead with the unchanged source.
            SharingManager.shareWithItem(item, source, true);
        }

        @Override
        public final void onSuccess(Uri uri) {
            super.onSuccess(uri);

            if (source instanceof UriShareSource) {
                ((UriShareSource) source).uri = uri;
            }

            SharingManager.shareWithItem(item, source, true);
        }
    }

    /** Shows "loading" while the content is prepared (through {@link ChatActivity#showProgress(int)}),
     *  then hides it (through {@link ChatActivity#hideProgress()}). */
    private abstract class BaseCallback implements ShareContentLoader.Callback {
        protected final ShareSource source;

        BaseCallback(ShareSource source) {
            this.source = source;
        }

        @Override
        public final void onLoadStarted() {
            // Progress is shown only when the source's activity is a ChatActivity; otherwise the
            // load runs without an indicator.
            Activity activity = source.getActivity();
            if (activity instanceof ChatActivity) {
                ((ChatActivity) activity).showProgress(R.string.inproggress_title); // loading...
            }
        }

        @Override
        public void onError() { // default implementation, may be overriden for more specific behaviour
            Activity activity = source.getActivity();
            if (activity instanceof ChatActivity) {
                ((ChatActivity) activity).hideProgress();
            }
        }

        @Override
        public void onSuccess(Uri uri) { // default implementation, may be overriden for more specific behaviour
            Activity activity = source.getActivity();
            if (activity instanceof ChatActivity) {
                ((ChatActivity) activity).hideProgress();
            }
        }
    }
}
