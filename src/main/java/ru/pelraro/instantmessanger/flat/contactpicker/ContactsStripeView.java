/*
 * Shows a horizontal strip of picked contacts, optionally led by a preview cell for an item to
 * send, with a start button that is enabled once enough contacts are picked or a send item is set.
 * With a send item, adapter position 0 is the preview cell and contact i sits at position i + 1;
 * otherwise contact i sits at position i. Positions past the contacts, up to placeholderCount, are
 * empty placeholder cells. init reads recyclerView, startButton, itemPadding and itemRadius, so it
 * must run only after all four are assigned. Each mutator changes state, notifies the adapter and
 * re-evaluates the start button.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevia.mobile.controller.snap.SnapFileItem;
import com.cyrevia.mobile.controller.snap.SnapItem;
import com.cyrevia.mobile.controller.snap.SnapLinkItem;
import com.cyrevia.mobile.ui.ContactAvatarView;
import com.cyrevia.mobile.ui.message.RoundedBitmapView;
import com.cyrevia.mobile.ui.send.SnapSendItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.instantmessanger.sharing.IncomingMediaHelper;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ColorResolver;

public class ContactsStripeView extends RelativeLayout {

    // Views and resource values are filled in by ContactsStripeView_
    public RecyclerView recyclerView;
    public TextView startButton;

    /**
     * The adapter reads this list directly and getContacts returns this same instance, so changes
     * made through it are not shown until refreshAdapter runs.
     */
    public List<IMContact> contacts = new ArrayList<>();

    int itemPadding;
    int itemRadius;

    private SnapSendItem snapItem;
    private int minContacts = 2;
    /**
     * Minimum number of cells the strip shows, padded with placeholder cells when there are fewer
     * contacts plus preview cell.
     */
    public int placeholderCount = 2;

    public ContactsStripeView(Context context) {
        super(context);
    }

    public ContactsStripeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsStripeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void init() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new StripeAdapter());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new PaddingItemDecoration(itemPadding));

        final ColorStateList textColor = ColorResolver.colorStateListFor(startButton.getCurrentTextColor());
        startButton.setTextColor(textColor);

        updateStartButton();

        setBackgroundResource(ColorResolver.resolveResource(getContext(), 2130772205, 2130837612));
    }

    public final void addContact(IMContact contact) {
        // A contact already in the strip is not added twice.
        if (contacts.contains(contact)) {
            return;
        }
        final int oldSize = contacts.size();

        contacts.add(contact);

        // A present send item occupies position 0 and pushes the new contact one position right.
        final int snapCells = hasSnapItem() ? 1 : 0;
        int positionStart = contacts.size() - 1 + snapCells;

        // Example with placeholderCount 2 and no send item: adding the first contact gives oldSize
        // 0 and positionStart 0; 0 >= 2 fails, the count stays max(1, 2) = 2, and placeholder cell
        // 0 becomes a contact cell, so it is a change. Adding a third contact gives oldSize 2 >=
        // 2, so the count grows from 2 to 3, position 2 is inserted and scrolled into view.
        if (oldSize + snapCells >= placeholderCount) {
            recyclerView.getAdapter().notifyItemInserted(positionStart);
            recyclerView.scrollToPosition(positionStart);
        } else {
            recyclerView.getAdapter().notifyItemChanged(positionStart);
        }

        updateStartButton();
    }

    public final boolean hasSnapItem() {
        return snapItem != null;
    }

    public final void refreshAdapter() {
        recyclerView.getAdapter().notifyDataSetChanged();
        updateStartButton();
    }

    public final void updateStartButton() {
        // Example: with minContacts 2, one contact and no send item the button is disabled;
        // setting a send item enables it regardless of count.
        startButton.setEnabled(contacts.size() >= minContacts || hasSnapItem());
    }

    public List<IMContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<IMContact> contacts) {
        // The list is refilled in place so the reference from getContacts stays valid; passing
        // that same list here empties the strip, because clear runs before addAll.
        this.contacts.clear();
        this.contacts.addAll(contacts);

        refreshAdapter();
    }

    public void setMinContacts(int count) {
        minContacts = count;
        updateStartButton();
    }

    public void setPlaceholderCount(int placeholderCount) {
        // The adapter is not notified, so the new cell count only appears at the next refresh or
        // insertion.
        this.placeholderCount = placeholderCount;
    }

    public void setSnapItem(SnapSendItem item) {
        this.snapItem = item;

        refreshAdapter();
        updateStartButton();
    }

    public void setStartButtonText(int res) {
        // Zero or negative ids leave the current text unchanged.
        if (res > 0) {
            startButton.setText(res);
        }
    }

    public void setStartClickListener(OnClickListener onClickListener) {
        startButton.setOnClickListener(onClickListener);
    }

    private final class StripeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final int resId;

            switch (viewType) {
                case 0:
                    resId = 2130903305;
                    break;

                case 1:
                    resId = 2130903306;
                    break;

                case 2:
                    resId = 2130903307;
                    break;

                default:
                    throw new IllegalArgumentException();
            }

            final View view = inflater.inflate(resId, parent, false);

            switch (viewType) {
                case 0:
                case 1:
                    return new ContactViewHolder(view);

                case 2:
                    return new PhotoViewHolder(view, itemRadius);

                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Placeholder cells (type 1) fall through to default and get no binding.
            switch (getItemViewType(position)) {
                case 0:
                    ContactViewHolder viewHolder = (ContactViewHolder) holder;
                    int contactPosition = hasSnapItem() ? position - 1 : position;
                    IMContact contact = contacts.get(contactPosition);
                    AppComponents.avatarController.loadAvatar(contact, viewHolder.avatarView.getContactListener());
                    break;

                case 2:
                    PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                    ImageOptions.ImageOptionsBuilder optionsBuilder = ImageOptions.builder();
                    optionsBuilder.context = getContext();
                    optionsBuilder.placeholderResId = 2130837609;
                    ImageOptions options = optionsBuilder.build();
                    // Uri.EMPTY marks "no preview": a link item yields a preview URL built from
                    // its link code, a file item yields a file URI, and any other item type keeps
                    // EMPTY.
                    Uri imageUri = Uri.EMPTY;
                    if (snapItem != null) {
                        SnapItem item = snapItem.item;
                        if (item instanceof SnapLinkItem) {
                            SnapLinkItem urlItem = (SnapLinkItem) item;
                            imageUri = Uri.parse(IncomingMediaHelper.buildPreviewUrl(urlItem.getLinkCode()));

                        } else if (item instanceof SnapFileItem) {
                            imageUri = Uri.fromFile(new File(snapItem.getFilePath()));
                        }
                    }

                    // Clearing the loaded image keeps a recycled holder from showing an image
                    // loaded for an earlier bind.
                    if (imageUri.equals(Uri.EMPTY)) {
                        AndroidUtils.setVisibleOrGone(photoViewHolder.photoView, false);
                        AndroidUtils.setVisibleOrGone(photoViewHolder.placeholderView, true);

                        App.getImageLoader().clear(photoViewHolder.photoView);

                    } else {
                        AndroidUtils.setVisibleOrGone(photoViewHolder.photoView, true);
                        AndroidUtils.setVisibleOrGone(photoViewHolder.placeholderView, false);

                        App.getImageLoader().load(imageUri, photoViewHolder.photoView, options);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
        }

        @Override
        public int getItemCount() {
            // Examples: one contact plus a send item with placeholderCount 2 gives max(2, 2) = 2;
            // three contacts without one gives 3; no contacts gives 2 placeholder cells.
            return Math.max(contacts.size() + (hasSnapItem() ? 1 : 0), placeholderCount);
        }

        @Override
        public int getItemViewType(int position) {
            // Example with a send item, two contacts and placeholderCount 4: position 0 is type 2,
            // positions 1 and 2 are type 0, position 3 is type 1.
            if (position == 0 && hasSnapItem()) {
                return 2;

            } else if (hasSnapItem()) {
                return position >= contacts.size() + 1 ? 1 : 0;

            } else {
                return position >= contacts.size() ? 1 : 0;
            }
        }
    }

    private static final class ContactViewHolder extends RecyclerView.ViewHolder {
        private ContactAvatarView avatarView;

        ContactViewHolder(View view) {
            super(view);
            avatarView = (ContactAvatarView) view.findViewById(2131689629);
        }
    }

    /**
     * With offset p on both sides, adjacent cells end up 2p apart: the right offset of one plus
     * the left offset of the next.
     */
    private static final class PaddingItemDecoration extends RecyclerView.ItemDecoration {
        private int p;

        PaddingItemDecoration(int p) {
            this.p = p;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets no left padding
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = p;
            }
            outRect.right = p;
            outRect.bottom = p;
            outRect.top = p;
        }
    }

    private static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        private RoundedBitmapView photoView;
        private ImageView placeholderView;

        /**
         * The corner radius comes from the view's itemRadius at the time the holder is created.
         */
        PhotoViewHolder(View view, int cornerRadius) {
            super(view);
            photoView = (RoundedBitmapView) view.findViewById(2131689949);
            placeholderView = (ImageView) view.findViewById(2131689955);

            photoView.setCornerRadius(cornerRadius);
        }
    }

    public static ColorStateList getColorStateList(int defaultColor) {
        return ColorResolver.colorStateListFor(defaultColor);
    }
}
