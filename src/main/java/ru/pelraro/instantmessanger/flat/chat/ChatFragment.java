/*
 * Shows one chat in a ListView. onCreateView takes the contact from the current profile and builds
 * the list, input bar and sticker panel, then loadHistory adds stored messages on the database
 * thread before asking the network for newer ones. update() rebuilds the messages list from the
 * controller's MessageSet under that set's lock, refreshes the adapter and tells the content
 * listeners. The scroll listener records the top row so that rows arriving above it do not shift
 * the view, and reaching row 0 asks for the older block. The contact's change listener is
 * registered only between onResume and onPause, and a sidebar exists only inside a MainActivity
 * that has a drawer.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyrevia.mobile.controller.message.MessageController;
import com.cyrevia.mobile.ui.message.MessageRows;
import com.cyrevia.mobile.ui.message.MessageView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.background.Background;
import ru.pelraro.instantmessanger.background.BackgroundListActivity;
import ru.pelraro.instantmessanger.contacts.ContactStorage;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.chat.sidebar.ChatSidebar;
import ru.pelraro.instantmessanger.flat.chat.sidebar.ContactChatSidebar;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.fragment.ChatActivityHolder;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.permissions.PermissionRequest;
import ru.pelraro.toolkit.listeners.ChangeListener;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * The chat screen of one contact (argument contact_id of the current profile): its messages, the
 * input bar and, on the main screen, the chat's sidebar.
 */
public class ChatFragment extends ChatActivityHolder {
    /** The request code of the background chooser. */
    private static final int REQUEST_BACKGROUND = 9;
    /**
     * The contact is assigned in onCreateView from the contact_id argument, so it is null until
     * the view is created.
     */
    public IMContact contact;
    public ICQProfile profile;
    /** The main screen hosting the chat, or null in another screen. */
    public MainActivity hostActivity;
    /**
     * Panel state shared with the input bar and sticker panel through host; its panelListener is
     * set only while the view exists.
     */
    final ChatStateController stateController = new ChatStateController();
    /**
     * A copy of the set's visible messages, filled only on the UI thread by update; the adapter
     * and the scroll listener read it.
     */
    final List<IMMessage> messages = new ArrayList<>();
    private final List<ContentListener> contentListeners = new ArrayList<>();
    /**
     * Keyed by the request type's ordinal, which is also the request code passed to
     * requestPermissions. A second request of the same type replaces the first.
     */
    private final SparseArray<PermissionRequest> permissionRequests = new SparseArray<>();
    private MessageAdapter adapter;
    private ListView list;
    /** The oldest row whose older block was asked for. */
    private IMMessage olderAskedFor;
    /** Whether the block asked for is still coming. */
    private boolean loadingOlder;
    /** The row shown at the top, its position and its top edge. */
    private IMMessage topRow;
    private int topIndex;
    private int topOffset;
    private View attachMenu;
    private MessageInputBase input;
    private StickerPanel stickerPanel;
    private ChatSidebar sidebar;
    private Snackbar rationale;

    /** Hears when what the chat shows about its contact may have changed. */
    public interface ContentListener {
        void onContentChanged();
    }

    /** The positive button of the delete history question: clears the chat's history. */
    public static class ClearHistoryListener implements DialogInterface.OnClickListener {
        private final ChatFragment fragment;

        public ClearHistoryListener(ChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppComponents.messageController.clearChat(fragment.contact);
            fragment.update();
        }
    }

    /**
     * The view of this fragment that the input bar and sticker panel get; the context, activity
     * and host activity are all chatActivity.
     */
    final ChatHost host = new ChatHost() {
        @Override
        public Context getContext() {
            return chatActivity;
        }

        @Override
        public ICQProfile getProfile() {
            return profile;
        }

        @Override
        public IMContact getContact() {
            return contact;
        }

        @Override
        public ChatStateController getStateController() {
            return stateController;
        }

        @Override
        public ChatActivity getActivity() {
            return chatActivity;
        }

        @Override
        public Activity getHostActivity() {
            return chatActivity;
        }

        @Override
        public boolean isTypingNotificationEnabled() {
            // Read-only contacts get no typing notifications.
            return !contact.isReadOnly();
        }

        @Override
        public void prepareAttachments() {
            // This only clears the flag and leaves the attach menu's visibility as it is.
            stateController.attachMenuShown = false;
        }

        @Override
        public void showAttachMenu() {
            stateController.attachMenuShown = true;
            attachMenu.setVisibility(View.VISIBLE);
        }

        @Override
        public void resetInputState() {
            stateController.closeAll();
            attachMenu.setVisibility(View.GONE);
        }
    };

    private final ChangeListener<IMContact, Void> chatListener = new ChangeListener<IMContact, Void>() {
        @Override
        public void onChanged(IMContact changed, Void unused) {
            // Change callbacks can come from any thread (loadHistory calls this on the database
            // thread), so update is posted to the UI thread.
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    };

    /**
     * The arguments must hold "contact_id"; onCreateView reads it and also hands the whole bundle
     * to the input bar.
     */
    public static ChatFragment newInstance(Bundle args) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host is kept; in any other host, hostActivity stays null and no
        // sidebar is made.
        if (context instanceof MainActivity) {
            hostActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        hostActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A current profile must exist before the view is created, since it is dereferenced right
        // away.
        profile = AppComponents.profileController.getCurrentProfile();
        // The contact is found by id in the profile, or created there if missing.
        contact = profile.findOrCreateContact(getArguments().getString("contact_id"), null, true);
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        // The chat's background color comes from the background id stored on the contact.
        view.setBackgroundResource(Background.fromId(contact.getBackgroundId()).colorRes);
        attachMenu = view.findViewById(R.id.chat_attach_menu);
        adapter = new MessageAdapter();
        list = (ListView) view.findViewById(R.id.chat_messages);
        list.setAdapter(adapter);
        // The top row is kept in place when rows come above it; at the top of the chat the block
        // before its oldest row comes.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // topRow is null when the first visible position is past the end of messages, for
                // example when the list is empty.
                topRow = firstVisibleItem < messages.size() ? messages.get(firstVisibleItem) : null;
                topIndex = firstVisibleItem;
                // The top edge is negative when the first row is partly scrolled off; update uses
                // it to restore that exact position.
                topOffset = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
                // onScroll also fires on layout, so reaching row 0 asks for more every time, and
                // loadOlder's own guards keep that to a single request per oldest row.
                if (firstVisibleItem == 0 && topRow != null) {
                    loadOlder();
                }
            }
        });
        input = new ChatInputPanel();
        input.setHost(host);
        input.pendingArguments = getArguments();
        ((ViewGroup) view.findViewById(R.id.chat_input_container)).addView(input.createView(inflater, container));
        stickerPanel = new StickerPanel(host, inflater, (ViewGroup) view);
        ((ViewGroup) view).addView(stickerPanel.view);
        // The state controller runs this when the panels change; onDestroyView clears it before
        // destroying the sticker panel.
        stateController.panelListener = new Runnable() {
            @Override
            public void run() {
                stickerPanel.update();
            }
        };
        // By the time loadHistory's change callback reaches update, the adapter already exists, so
        // update does not return early.
        loadHistory();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sidebar is built only for a drawer-equipped MainActivity; onStart, onStop and
        // onDestroyView all check it for null.
        if (hostActivity != null && hostActivity.drawerLayout != null) {
            sidebar = new ContactChatSidebar(this, contact);
            sidebar.attachViews();
            view.findViewById(R.id.chat_sidebar_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sidebar.toggle();
                }
            });
        }
    }

    /**
     * The latest stored messages that are not deleted join the chat's messages in memory, then
     * the server's history after the newest stored id.
     */
    private void loadHistory() {
        // The contact is captured so that both background steps work on the chat this load was
        // started for.
        final IMContact chat = contact;
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                long newest = 0;
                // newest takes the largest history id among all returned rows, deleted ones
                // included; only the undeleted rows are added. For example, ids 10, 12 (deleted)
                // and 11 give 12, so loadNewer starts after 12.
                for (IMMessage message : AppComponents.messageHistory.queryMessages(chat, 50, true)) {
                    newest = Math.max(newest, message.getHistoryId());
                    if (!message.isDeleted()) {
                        AppComponents.messageController.addMessage(message);
                    }
                }
                // The change listener is called directly on the database thread; it posts update
                // to the UI thread.
                chatListener.onChanged(chat, null);
                final long stored = newest;
                // The network request is queued only after the stored rows are added, because it
                // is started from inside the database task.
                ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
                    @Override
                    public void run() {
                        AppComponents.historyController.loadNewer(chat, stored);
                    }
                });
            }
        });
    }

    /**
     * Asks once for the block before the oldest row, unless that row is the first of the history
     * or the block asked for before is still coming.
     */
    private void loadOlder() {
        // messages is not empty here, because the scroll listener calls this only when a row
        // exists at index 0.
        final IMMessage oldest = messages.get(0);
        final long before = oldest.getPrevHistoryId();
        // before <= 0 means the oldest row begins the history, for example a previous id of 0.
        // Asking again for the same oldest row, or while a request is in flight, returns without
        // doing anything.
        if (before <= 0 || oldest == olderAskedFor || loadingOlder) {
            return;
        }
        olderAskedFor = oldest;
        loadingOlder = true;
        final IMContact chat = contact;
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                AppComponents.historyController.loadOlder(chat, before);
                // loadingOlder is cleared on the UI thread, where it is read. olderAskedFor stays
                // set, so only a new oldest row from the arriving block allows the next request.
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingOlder = false;
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (sidebar != null) {
            sidebar.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes are listened for only while resumed; update below picks up anything that changed
        // while paused.
        contact.addChangeListener(chatListener);
        App.getTypingNotifier().setChat(contact);
        input.onResume();
        update();
    }

    @Override
    public void onPause() {
        input.onPause();
        // The typing notifier points at this chat only while the fragment is resumed.
        App.getTypingNotifier().setChat(null);
        contact.removeChangeListener(chatListener);
        super.onPause();
    }

    @Override
    public void onStop() {
        if (sidebar != null) {
            sidebar.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        input.onDestroy();
        stateController.panelListener = null;
        stickerPanel.destroy();
        if (sidebar != null) {
            // The sidebar's view is removed from the activity's drawer, which outlives this
            // fragment's view.
            sidebar.mediaExecutor.dismiss();
            sidebar.drawerLayout.removeView(sidebar.sidebarView);
            sidebar = null;
            contentListeners.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success, the result data is expected to carry the chosen Background under
        // EXTRA_CURRENT_BACKGROUND.
        if (requestCode == REQUEST_BACKGROUND && resultCode == Activity.RESULT_OK) {
            Background background = (Background) data.getSerializableExtra(BackgroundListActivity.EXTRA_CURRENT_BACKGROUND);
            // The id is stored on the contact and saved, so the next onCreateView picks this
            // background.
            contact.backgroundId = background.id;
            ContactStorage.saveContact(contact);
            getView().setBackgroundResource(background.colorRes);
            // This redraws the rows over the new background.
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows the chat's messages in memory again; rows that came above the top one keep it in place. */
    public void update() {
        // The adapter is null before onCreateView, so calls that arrive earlier, such as
        // ClearHistoryListener's, do nothing.
        if (adapter == null) {
            return;
        }
        messages.clear();
        MessageController.MessageSet set = AppComponents.messageController.messageSets.find(contact);
        if (set != null) {
            // The set is locked while its visible messages are copied, because messages reach the
            // controller from other threads, such as loadHistory's.
            synchronized (set) {
                messages.addAll(set.visibleMessages);
            }
        }
        adapter.notifyDataSetChanged();
        // For example, if the top row was at index 0 and a block of 30 older rows arrives, the row
        // is now at 30, so the list is moved to 30 at the same offset. A row that is gone (index
        // -1) or at an unchanged index leaves the scroll as it is.
        if (topRow != null && messages.indexOf(topRow) > topIndex) {
            list.setSelectionFromTop(messages.indexOf(topRow), topOffset);
        }
        refreshChatState();
    }

    public void addContentListener(ContentListener listener) {
        contentListeners.add(listener);
    }

    /** Tells the content listeners that the chat's state may have changed. */
    public void refreshChatState() {
        // This runs at the end of every update.
        for (ContentListener listener : contentListeners) {
            listener.onContentChanged();
        }
    }

    /** The request is run with the result of the permission it asks for. */
    public void registerPermissionRequest(PermissionRequest request) {
        permissionRequests.put(request.type.ordinal(), request);
    }

    /** Tells why the permission is needed, with an action to ask for it again. */
    public void showPermissionRationale(final PermissionRequest request, View anchor) {
        // The snackbar is kept so that onSidebarStop can dismiss it.
        rationale = Snackbar.make(anchor, R.string.chat2_permission_rationale, Snackbar.LENGTH_LONG)
                .setAction(R.string.chat2_permission_ask, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request code is the type ordinal, matching the key used in
                        // registerPermissionRequest.
                        requestPermissions(new String[] {request.permission}, request.type.ordinal());
                    }
                });
        rationale.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes with no registered request are ignored.
        PermissionRequest request = permissionRequests.get(requestCode);
        if (request != null) {
            // Only the first result is checked; an empty result, as with an interrupted request,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                request.onGranted();
            } else {
                request.onDenied();
            }
        }
    }

    /** The sidebar stopped: a rationale shown over it goes. */
    public void onSidebarStop() {
        if (rationale != null) {
            rationale.dismiss();
            rationale = null;
        }
    }

    /** The chat's input bar; push-to-talk needs voice support. */
    static final class ChatInputPanel extends MessageInputBase {
        @Override
        protected boolean isPttAvailable() {
            return AppComponents.featureSupport.isVoiceSupported();
        }
    }

    /** A MessageView row per message, of the message's kind, grouped with the one above. */
    private final class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public IMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // There is one view type per message kind, so the list recycles rows only between
            // messages of the same kind.
            return MessageRows.KIND_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return MessageRows.getKind(messages.get(position));
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is always a row of the same kind, because getItemViewType separates
            // kinds.
            MessageView<IMMessage, ?> row = (MessageView<IMMessage, ?>) convertView;
            if (row == null) {
                // New rows are told whether the chat has a non-default background.
                row = MessageRows.create(parent.getContext(), getItemViewType(position), Background.fromId(contact.getBackgroundId()) != Background.DEFAULT);
            } else {
                row.recycle();
            }
            // The previous message is passed so the row can group with it; the first row has none.
            row.bindMessage(messages.get(position), position == 0 ? null : messages.get(position - 1), false);
            return row;
        }
    }
}
