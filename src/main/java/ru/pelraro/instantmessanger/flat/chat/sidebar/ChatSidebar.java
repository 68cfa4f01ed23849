/*
 * Builds and runs the right-edge drawer of a chat screen. The constructor inflates the drawer view
 * into the host activity's DrawerLayout, prepares a drawer listener, a background shared-media
 * query and a call permission request, and registers as a content listener on the fragment.
 * attachViews later fills the drawer's list with a spacer, the subclass's sidebar layout (four
 * media thumbnails and a settings button) and the options layout (mute, background, history, call,
 * members, title), then sets sidebarReady. onStart and onStop are a pair that subscribe to and
 * unsubscribe from media, contact and mute events and install and remove the drawer listener.
 * Callbacks check sidebarReady because they can fire before attachViews has bound any views.
 */
package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevia.mobile.controller.GalleryLauncher;
import com.cyrevia.mobile.ui.thumbnail.MediaThumbnail;
import com.cyrevia.mobile.ui.thumbnail.MessageThumbnailLoader;
import com.cyrevia.mobile.ui.thumbnail.ThumbnailSize;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.contacts.ChatMemberSource;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.event.GlobalChatMuteChangeEvent;
import ru.pelraro.instantmessanger.event.MediaDownloadedEvent;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListAction;
import ru.pelraro.instantmessanger.flat.contactpicker.ContactPickerFragment;
import ru.pelraro.instantmessanger.flat.gallery.SharedMediaTask;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.sharing.BaseMessage;
import ru.pelraro.permissions.PermissionType;
import ru.pelraro.statistics.EventBuilder;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.statistics.StatValue;
import ru.pelraro.util.ActivityUtils;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.PlatformInfo;
import ru.pelraro.util.concurrency.BackgroundSparseExecutor;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.widget.drawerlayout.DrawerLayout;

/**
 * Subclasses supply the two layout ids and openSettings. They may adjust the inflated layouts in
 * the two view-created hooks, which run before the base class looks up its own views in them, so
 * every id looked up here must stay in those layouts.
 */
public abstract class ChatSidebar {
    public final ChatFragment chatFragment;
    final IMContact contact;
    final ICQProfile profile;
    public final MainActivity activity;
    public final DrawerLayout drawerLayout;
    public final View sidebarView;
    public final ChatFragment.ContentListener contentListener = new ChatFragment.ContentListener() {
        @Override
        public final void onContentChanged() {
            // Until attachViews sets sidebarReady, settingsButton and titleContainer are null, so
            // touching them here would throw.
            if (!sidebarReady) {
                return;
            }
            ChatFragment fragment = chatFragment;
            // Settings show only when every condition holds: the contact is permanent, not a
            // service contact, not ignored, authorized and not the user's own entry, and, for a
            // conference, the user is a member. The cast to ChatMemberSource is reached only for
            // conferences.
            boolean settingsAvailable = !fragment.contact.isTemporary() && !fragment.contact.isServiceContact()
                    && !fragment.contact.isIgnored() && fragment.contact.isAuthorized()
                    && !fragment.profile.isSelf(fragment.contact)
                    && (!fragment.contact.isConference() || ((ChatMemberSource) fragment.contact).isMember());
            AndroidUtils.setVisibleOrGone(settingsButton, settingsAvailable);
            updateTitle();
        }
    };
    /**
     * The drawer child that opens and closes. It is null when the activity has no drawer layout,
     * and then attachViews, toggle and closeIfOpen all do nothing.
     */
    final FrameLayout sidebarContainer;
    public SidebarDrawerListener drawerListener;
    /**
     * Runs the shared-media query off the UI thread. execute is called when a drawer opens, at the
     * end of attachViews, from reloadMedia, and when media for this contact finishes downloading.
     */
    public final BackgroundSparseExecutor mediaExecutor;
    /**
     * Four slots, index-aligned with thumbnailLoaders: the callback at index i draws into the view
     * at index i. bindThumbnails fills both lists.
     */
    final List<ImageView> thumbnailViews = new ArrayList<>(4);
    final List<MediaThumbnail.Callback<?>> thumbnailLoaders = new ArrayList<>(4);
    View thumbnailsContainer;
    /**
     * Set to true at the end of attachViews and never cleared in this class. It gates every
     * callback that uses views bound there.
     */
    boolean sidebarReady;
    ListView sidebarList;
    View settingsButton;
    private TextView muteLabel;
    View titleContainer;
    /**
     * Collects the handlers added in onStart, so the single unregister call in onStop drops all of
     * them.
     */
    final ru.pelraro.toolkit.eventbus.handlers.HandlerGroup busRegistry = new ru.pelraro.toolkit.eventbus.handlers.HandlerGroup(App.getEventBus());
    private Subscription mediaSubscription;
    private SwitchCompat muteSwitch;
    /** Asked for by the call row: the call starts once audio recording is granted. */
    private final ru.pelraro.permissions.PermissionRequest callRequest;

    protected abstract int getSidebarLayoutId();

    protected abstract int getOptionsLayoutId();

    protected void onSidebarViewCreated(View sidebarView) {
    }

    protected void onOptionsViewCreated(View optionsView) {
    }

    /**
     * Precondition: the fragment must already have its view, or this throws. When the activity has
     * no drawer layout, the sidebar view is inflated but never attached, and sidebarContainer
     * stays null.
     */
    ChatSidebar(ChatFragment f, final IMContact contact) {
        chatFragment = f;
        this.contact = contact;
        profile = contact.getProfile();
        if (f.getView() == null) {
            throw new NullPointerException("chatFragment.getView() returns null");
        }
        activity = f.hostActivity;
        drawerLayout = activity.drawerLayout;
        // Inflated against drawerLayout for its layout params but not attached here. addView below
        // attaches it with a fixed width at the end gravity.
        sidebarView = LayoutInflater.from(activity).inflate(2130903108, drawerLayout, false);
        if (drawerLayout != null) {
            int dpWidth = activity.getResources().getDimensionPixelSize(2131296501);
            drawerLayout.addView(sidebarView, new DrawerLayout.LayoutParams(dpWidth, Gravity.END));
            drawerLayout.setEdgeSize(f.getResources().getDimensionPixelSize(2131296493));
            drawerLayout.setPeekEnabled(false);
            if (!PlatformInfo.hasTranslucentStatusBar()) {
                drawerLayout.setDrawerShadow(2130838153, Gravity.END);
            }
            // Looked up after addView, so the search also covers the view that was just added.
            sidebarContainer = (FrameLayout) drawerLayout.findViewById(2131689787);
            ActivityUtils.updateScreenMetrics(activity);
            ViewConfiguration conf = ViewConfiguration.get(activity);
            // Passes three times the system touch slop to the drawer. For example, a scaled slop
            // of 8 px becomes 24 px.
            drawerLayout.setTouchSlop(conf.getScaledTouchSlop() * 3);
        } else {
            sidebarContainer = null;
        }
        // Opening any drawer reloads media. The statistics event is sent only when the opened view
        // is this sidebar's container.
        drawerListener = new SidebarDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mediaExecutor.execute();
                if (drawerView == sidebarContainer) {
                    EventBuilder statEvent = new EventBuilder(StatEvent.Navigation_chatSidebarOpen);
                    statEvent.send();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

                // The list renders into a hardware layer while the drawer moves or settles, and
                // the layer is dropped once the drawer is idle again. sidebarList is null before
                // attachViews.
                if (sidebarList != null) {
                    if (newState == DrawerLayout.STATE_IDLE) {
                        sidebarList.setLayerType(View.LAYER_TYPE_NONE, null);
                    } else {
                        sidebarList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }
            }
        };

        mediaExecutor = new BackgroundSparseExecutor(1000, ThreadPool.getInstance().getDatabaseTasksThread(),
                new SharedMediaTask(contact, 4, false) {
                    @Override
                    protected void onMessagesLoaded(List<BaseMessage> data) {
                        // Results are ignored until the views exist, and after the executor has
                        // been dismissed.
                        if (!sidebarReady || mediaExecutor.isDismissed()) {
                            return;
                        }

                        // An empty result hides the whole thumbnail strip instead of showing four
                        // empty slots.
                        if (data.isEmpty()) {
                            hideThumbnails();
                            return;
                        }
                        thumbnailsContainer.setVisibility(View.VISIBLE);
                        // Slot i shows message i when the list has one and is hidden otherwise.
                        // For example, with two messages, slots 0 and 1 load and slots 2 and 3 are
                        // gone. Each shown slot gets a new click listener bound to its current
                        // message and reuses its own callback from thumbnailLoaders.
                        for (int i = 0; i < thumbnailViews.size(); i++) {
                            BaseMessage message = data.size() > i
                                    ? data.get(i)
                                    : null;
                            if (message != null) {
                                final ImageView thumbnailView = thumbnailViews.get(i);
                                MediaThumbnail.Callback mediaThumbnailCallback = thumbnailLoaders.get(i);
                                AndroidUtils.setVisibleOrGone(thumbnailView, true);
                                thumbnailView.setOnClickListener(new ThumbnailClickListener(ChatSidebar.this, message, thumbnailView));
                                MessageThumbnailLoader.getInstance(thumbnailView.getContext()).loadThumbnail(message, mediaThumbnailCallback);
                            } else {
                                AndroidUtils.setVisibleOrGone(thumbnailViews.get(i), false);
                            }
                        }
                    }

                    @Override
                    protected void onFailUi(Throwable throwable) {
                        // A failed query hides the strip, but only once the views exist.
                        if (!sidebarReady) {
                            return;
                        }
                        hideThumbnails();
                    }
                });

        // Registered at construction, so onContentChanged can arrive before attachViews. The
        // sidebarReady check covers that case.
        f.addContentListener(contentListener);

        // When granted, a call to the contact starts with the LongTap source. When denied, the
        // fragment shows a rationale anchored on the drawer layout. Both outcomes are registered
        // with the fragment just below.
        callRequest = new ru.pelraro.permissions.PermissionRequest(PermissionType.CHAT_SIDEBAR_CALL, "android.permission.RECORD_AUDIO") {
            @Override
            public void onGranted() {
                ContactPermissions.callContact(chatFragment.hostActivity, contact, false, StatValue.CallSource.LongTap);
            }

            @Override
            public void onDenied() {
                f.showPermissionRationale(this, drawerLayout);
            }
        };
        f.registerPermissionRequest(callRequest);
    }

    protected abstract void openSettings();

    public final void addDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        this.drawerListener.addListener(drawerListener);
    }

    /**
     * attachViews calls this once, behind its sidebarReady guard. Calling it again would append a
     * second set of views and callbacks to both lists.
     */
    private void bindThumbnails(View sidebarView) {
        sidebarView.findViewById(2131689806).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only while the fragment still has a host activity.
                // GalleryLauncher is initialized each time, just before it is used.
                final ChatActivity activity = chatFragment.hostActivity;
                if (activity != null) {
                    GalleryLauncher.init(App.getInstance());
                    GalleryLauncher.openGallery(activity, contact);
                    Statistics.ChatStats.GalleryStats.trackGalleryOpen(StatValue.GallerySource.Sidebar);
                }
            }
        });

        thumbnailsContainer = sidebarView.findViewById(2131689821);
        thumbnailViews.add((ImageView) thumbnailsContainer.findViewById(2131689822));
        thumbnailViews.add((ImageView) thumbnailsContainer.findViewById(2131689823));
        thumbnailViews.add((ImageView) thumbnailsContainer.findViewById(2131689824));
        thumbnailViews.add((ImageView) thumbnailsContainer.findViewById(2131689825));
        for (final ImageView thumbnailView : thumbnailViews) {
            // Each callback is bound to one view. onStart hides the view while loading, and
            // onLoaded shows it with the bitmap. onLoaded casts every result to BitmapThumbnail.
            thumbnailLoaders.add(new MediaThumbnail.Callback() {
                @Override
                public void onLoaded(MediaThumbnail.Thumbnail item, ThumbnailSize size) {
                    MediaThumbnail.BitmapThumbnail bitmapItem = (MediaThumbnail.BitmapThumbnail) item;
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailView.setImageBitmap(bitmapItem.bitmap);
                }

                @Override
                public void onStart() {
                    thumbnailView.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldLoad() {
                    return true;
                }

                @Override
                public ThumbnailSize getSize() {
                    return ThumbnailSize.MAX_THUMBNAIL;
                }

                @Override
                public void onCancelled() {
                }
            });
        }
        // The strip stays hidden until the first non-empty media result makes it visible.
        hideThumbnails();
    }

    /**
     * Needs titleContainer, so it only works after attachViews. It shows one of two strings
     * depending on whether the contact is in the contact list. Subclasses may override it.
     */
    protected void updateTitle() {
        TextView title = (TextView) titleContainer.findViewById(ru.pelraro.libverify.R.id.title);
        if (title != null) {
            title.setText(contact.isInContactList()
                    ? 2131231416
                    : 2131230835);
        }
    }

    /**
     * Reruns the same query that a drawer opening triggers.
     */
    public final void reloadMedia() {
        mediaExecutor.execute();
    }

    final void hideThumbnails() {
        AndroidUtils.setVisibleOrGone(thumbnailsContainer, false);
    }

    /**
     * Runs at most once: it returns at once after a successful call, and also when there is no
     * drawer. The spacer is added first, then the sidebar layout as a header and the options
     * layout as a footer, so they stack in that order.
     */
    public final void attachViews() {
        if (sidebarReady || drawerLayout == null || sidebarContainer == null) {
            return;
        }

        sidebarList = (ListView) drawerLayout.findViewById(2131689788);
        sidebarList.setScrollingCacheEnabled(false);

        final int statusBarHeight;
        if (PlatformInfo.hasTranslucentStatusBar()) {
            statusBarHeight = ActivityUtils.getDimensionByName("status_bar_height");
        } else {
            statusBarHeight = 0;
        }
        // This header spacer is as tall as the status bar when the bar is translucent, and 0
        // otherwise.
        Space spaceTile = new Space(sidebarContainer.getContext());
        spaceTile.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        sidebarList.addHeaderView(spaceTile);

        Context context = sidebarContainer.getContext();

        final View settingsLayout = AndroidUtils.inflateLayout(context, getSidebarLayoutId());
        // The subclass hook runs before bindThumbnails and the settings lookup, so it can change
        // the layout, but the ids used below must still be present.
        onSidebarViewCreated(settingsLayout);
        bindThumbnails(settingsLayout);
        settingsButton = settingsLayout.findViewById(2131689805);
        settingsButton.setOnClickListener(new SettingsClickListener(this));

        final View optionsLayout = AndroidUtils.inflateLayout(context, getOptionsLayoutId());
        onOptionsViewCreated(optionsLayout);
        muteSwitch = (SwitchCompat) optionsLayout.findViewById(2131689790);
        // The switch shows "not muted" as checked. MuteSwitchTouchListener takes over all touch
        // handling for it.
        muteSwitch.setOnTouchListener(new MuteSwitchTouchListener(this));
        muteSwitch.setChecked(!contact.isMuted());

        optionsLayout.findViewById(2131689789).setOnClickListener(new MuteClickListener(this));
        muteLabel = (TextView) optionsLayout.findViewById(2131689791);
        // Both muteLabel and muteSwitch are set at this point, so updateMuteState actually syncs
        // the icon and the switch instead of returning early.
        updateMuteState();

        optionsLayout.findViewById(2131689792).setOnClickListener(new BackgroundClickListener(this));
        optionsLayout.findViewById(2131689793).setOnClickListener(new DeleteHistoryClickListener(this));
        optionsLayout.findViewById(R.id.chat_sidebar_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatFragment.requestPermissions(new String[] {callRequest.permission}, callRequest.type.ordinal());
            }
        });
        // Members opens the picker on a group chat's members, or on a new group chat with the
        // contact.
        TextView members = (TextView) optionsLayout.findViewById(R.id.chat_sidebar_members);
        members.setText(contact.isConference() ? R.string.chat2_sidebar_members : R.string.create_group_chat);
        members.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                if (contact.isConference()) {
                    args.putString("mode", ContactListAction.EDIT_CHAT.name());
                    args.putParcelable("chat", contact.getDescriptor());
                } else {
                    args.putString("mode", ContactListAction.CREATE_CHAT_WITH_CONTACT.name());
                    args.putString("contact_id", contact.getContactId());
                }
                ContactPickerFragment picker = new ContactPickerFragment();
                picker.setArguments(args);
                // Closes the drawer first, so the picker is not shown under an open drawer.
                closeIfOpen();
                AppComponents.chatController.showFragment(activity, picker, true, true);
            }
        });
        // Bound before sidebarReady becomes true, which lets contentListener and updateTitle use
        // it.
        titleContainer = optionsLayout.findViewById(2131689794);
        titleContainer.setOnClickListener(new ContactInfoClickListener(this));

        sidebarList.addHeaderView(settingsLayout);
        sidebarList.addFooterView(optionsLayout);

        // The list wraps its headers and footers when an adapter is set. With a null adapter,
        // those are all it shows.
        sidebarList.setAdapter(null);
        mediaExecutor.execute();
        // Set only after every view field is bound, so any callback that checks it can use them.
        // refreshChatState then runs against a fully built sidebar.
        sidebarReady = true;
        chatFragment.refreshChatState();
    }

    /**
     * Does nothing before attachViews. It is called from the mute click and touch listeners, the
     * global mute event and the mute controller. For example, a muted contact gets the first icon
     * and an unchecked switch.
     */
    final void updateMuteState() {
        if (muteLabel == null || muteSwitch == null) {
            return;
        }

        final boolean isMuted = contact.isMuted();

        if (PlatformInfo.supportsRelativeDrawables()) {
            muteLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(isMuted ? 2130837880 : 2130837882, 0, 0, 0);
        } else {
            muteLabel.setCompoundDrawablesWithIntrinsicBounds(isMuted ? 2130837880 : 2130837882, 0, 0, 0);
        }

        muteSwitch.setChecked(!isMuted);
    }

    /**
     * Must be paired with onStop, which removes everything added here. Only media downloads whose
     * contact id matches this contact rerun the query.
     */
    public void onStart() {
        mediaSubscription = App.getEventBus().subscribe(new ru.pelraro.toolkit.eventbus.handlers.EventHandler(MediaDownloadedEvent.class) {
            @Override
            public void handle(Object data) {
                MediaDownloadedEvent event = (MediaDownloadedEvent) data;
                if (contact.getContactId().equals(event.contactId)) {
                    mediaExecutor.execute();
                }
            }
        });
        contact.addChangeListener(contactChangeListener);
        busRegistry.register(muteChangeHandler);
        // The subscription goes into busRegistry, so its single unregister in onStop ends this
        // subscription too. onAllChanged is ignored. onChanged resyncs whatever contact it
        // reports, because updateMuteState always reads this sidebar's contact.
        busRegistry.add(AppComponents.chatMuteController.subscribe(new com.cyrevia.mobile.controller.chats.mute.MuteStateListener() {
            @Override
            public void onAllChanged() {
            }

            @Override
            public void onChanged(IMContact contact) {
                updateMuteState();
            }
        }));
        if (drawerLayout != null) {
            drawerLayout.setDrawerListener(drawerListener);
        }
        chatFragment.refreshChatState();
    }

    /**
     * Undoes onStart. If unregistering the media subscription throws IllegalStateException, the
     * exception is reported and the rest of the teardown still runs.
     */
    public void onStop() {
        contact.removeChangeListener(contactChangeListener);
        try {
            mediaSubscription.unregister();
        } catch (IllegalStateException e) {
            DebugUtils.reportException(new Exception("Resolved in IMA-9339", e));
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerListener(null);
        }
        chatFragment.onSidebarStop();
        busRegistry.unregister();
    }

    /**
     * Does nothing until attachViews has found the list. Otherwise it opens the drawer when closed
     * and closes it when open.
     */
    public final void toggle() {
        if (sidebarList == null || drawerLayout == null || sidebarContainer == null) {
            return;
        }

        boolean opened = drawerLayout.isDrawerOpen(sidebarContainer);
        if (!opened) {
            drawerLayout.openDrawer(sidebarContainer);
        } else {
            drawerLayout.closeDrawer(sidebarContainer);
        }
    }

    /**
     * Checks visibility, not the open state that toggle uses. It returns true only when it found
     * the drawer visible and closed it, and false before attachViews.
     */
    public final boolean closeIfOpen() {
        boolean opened = false;
        if (sidebarList != null && drawerLayout != null && sidebarContainer != null) {
            opened = drawerLayout.isDrawerVisible(sidebarContainer);
            if (opened) {
                drawerLayout.closeDrawer(sidebarContainer);
            }
        }
        return opened;
    }

    /**
     * Any change to the contact refreshes the fragment's chat state. It is added in onStart and
     * removed in onStop.
     */
    private final ru.pelraro.toolkit.listeners.ChangeListener<IMContact, Void> contactChangeListener = new ru.pelraro.toolkit.listeners.ChangeListener() {
        @Override
        public final void onChanged(Object first, Object second) {
            chatFragment.refreshChatState();
        }
    };

    /**
     * Registered through busRegistry in onStart. A global mute change resyncs this contact's mute
     * icon and switch.
     */
    private final ru.pelraro.toolkit.eventbus.handlers.EventHandler<GlobalChatMuteChangeEvent> muteChangeHandler =
            new ru.pelraro.toolkit.eventbus.handlers.EventHandler<GlobalChatMuteChangeEvent>(GlobalChatMuteChangeEvent.class) {
                @Override
                public void handle(GlobalChatMuteChangeEvent data) {
                    updateMuteState();
                }
            };
}
