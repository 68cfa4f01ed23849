/*
 * Builds the sticker panel from a layout and toggles it with the host's panel state. update shows
 * the panel and starts a load when it turns visible. A load fetches the account's pack list on a
 * network thread, hands it to the Store, then rebuilds the pack rows and the sticker grid on the
 * UI thread. Every store event except PENDING starts another load, so rows change after a buy or
 * remove only through such a reload. destroy must be called to unregister from the event bus.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppPreferences;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.dao.persist.store.ItemData;
import ru.pelraro.instantmessanger.dao.persist.store.Sticker;
import ru.pelraro.instantmessanger.dao.persist.store.StickerPack;
import ru.pelraro.instantmessanger.dao.persist.store.StickersAnswer;
import ru.pelraro.instantmessanger.dao.persist.store.StoreEvent;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.networking.store.StickersRequest;
import ru.pelraro.networking.store.StoreApi;
import ru.pelraro.networking.store.StoreRequestBuilder;
import ru.pelraro.toolkit.eventbus.handlers.EventHandler;
import ru.pelraro.toolkit.eventbus.handlers.HandlerGroup;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * The emoji and sticker panel under the chat input, shown while the input's state is EMOJI: the
 * stickers of the account's installed packs (a tap sends one) and the store's packs, each with
 * its buy or remove action. Showing it reads the store's list anew.
 */
final class StickerPanel {
    final View view;
    private final ChatHost host;
    private final GridLayout stickers;
    private final ViewGroup packs;
    /**
     * Groups this panel's bus handlers so destroy can drop them all at once.
     */
    private final HandlerGroup events = new HandlerGroup(App.getEventBus());
    /** Counts the loads; only the latest one is shown. */
    private int loads;

    /**
     * The grid's column count is read from preferences once, here at construction.
     */
    StickerPanel(ChatHost host, LayoutInflater inflater, ViewGroup parent) {
        this.host = host;
        view = inflater.inflate(R.layout.chat_sticker_panel, parent, false);
        stickers = view.findViewById(R.id.sticker_panel_stickers);
        stickers.setColumnCount(AppPreferences.stickerGridColumns);
        packs = view.findViewById(R.id.sticker_panel_packs);
        // The handler moves to the UI thread before touching any view, whatever thread the bus
        // delivers on.
        events.register(new EventHandler<StoreEvent>(StoreEvent.class) {
            @Override
            public void handle(final StoreEvent event) {
                // PENDING events are ignored. Any other type reloads the list; ERROR also shows a
                // refusal toast first.
                if (event.type != StoreEvent.Type.PENDING) {
                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (event.type == StoreEvent.Type.ERROR) {
                                AndroidUtils.showToast(view.getContext(), R.string.sticker_pack_refused, false);
                            }
                            load();
                        }
                    });
                }
            }
        });
    }

    /** Shows the panel while the emoji panel is the open one. */
    void update() {
        boolean shown = host.getStateController().isEmojiShown();
        // Loads only on the change from hidden to visible, so repeated update calls while the
        // panel is open do not refetch. The rows from the last load stay until the new one
        // arrives.
        if (shown && view.getVisibility() != View.VISIBLE) {
            load();
        }
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Reads the store's list of packs for the account, keeps it in the Store and shows it. */
    private void load() {
        // Each load takes a number, and its result is shown only if no later load has started. For
        // example, with loads 1 and 2 in flight, if 1 finishes last then load (1) != loads (2) and
        // its list is dropped. Both the increment and the check run on the UI thread.
        final int load = ++loads;
        // Captured on the UI thread, so the request and the rows' buy and remove actions use the
        // account this load began with.
        final ICQProfile profile = host.getProfile();
        final String url = StoreApi.buildUrl("openstore/contentlist", new StoreRequestBuilder(profile.uin).build());
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking request, run on a network thread. The answer goes to the Store
                    // even when a later load will replace what is shown.
                    final StickersAnswer answer = new StickersRequest<>(url, StickersAnswer.class).executeSync().result;
                    App.getStore().updateStickers(answer, url);
                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load == loads) {
                                show(profile, answer.stickers.sets);
                            }
                        }
                    });
                } catch (IOException e) {
                    Logger.log("sticker list failed: {}", e.getMessage());
                }
            }
        });
    }

    /**
     * Rebuilds both views from scratch. Every pack gets a row with its name and a buy or remove
     * action, and only purchased packs add their stickers to the grid. A tap changes nothing on
     * the row itself; the row changes only when a later load redraws.
     */
    private void show(final ICQProfile profile, List<StickerPack> sets) {
        stickers.removeAllViews();
        packs.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (final StickerPack pack : sets) {
            View row = inflater.inflate(R.layout.chat_sticker_pack, packs, false);
            ((TextView) row.findViewById(R.id.sticker_pack_name)).setText(view.getContext().getString(R.string.sticker_pack_name, pack.id));
            TextView action = row.findViewById(R.id.sticker_pack_action);
            action.setText(pack.purchased ? R.string.sticker_pack_remove : R.string.sticker_pack_buy);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal needs only the pack id, wrapped in an ItemData, while a buy passes
                    // the whole showcase pack.
                    if (pack.purchased) {
                        ItemData item = new ItemData();
                        item.id = pack.id;
                        App.getStore().uninstallPack(profile, item);
                    } else {
                        App.getStore().installPackFromShowcase(profile, pack);
                    }
                }
            });
            packs.addView(row);
            if (pack.purchased) {
                for (Sticker sticker : pack.content) {
                    stickers.addView(stickerView(new StickerDescription(pack.id, sticker.id)));
                }
            }
        }
    }

    /**
     * Each sticker is an image loaded from the Store's preview URL, with a placeholder until the
     * image arrives. A tap sends that sticker's content to the host's contact as read at tap time.
     */
    private View stickerView(final StickerDescription sticker) {
        ImageView image = new ImageView(view.getContext());
        ImageOptions.ImageOptionsBuilder options = ImageOptions.builder();
        options.placeholderResId = R.drawable.anisance_bl;
        App.getImageLoader().load(App.getStore().getStickerPreviewUrl(sticker.packId, sticker.stickerId), image, options.build());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactPermissions.sendSticker(host.getContact(), sticker.getContent(), null);
            }
        });
        return image;
    }

    /**
     * Unregisters the store handler; otherwise it stays registered and keeps reloading this panel.
     */
    void destroy() {
        events.unregister();
    }
}
