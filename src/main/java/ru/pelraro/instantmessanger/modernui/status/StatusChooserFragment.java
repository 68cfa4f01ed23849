/*
 * Shows a list of presence choices: two fixed rows, Online and Invisible, followed by one row per
 * saved status message slot. onCreate fills both lists from the current profile and the app's
 * message history, and the adapter shows them as one sequence, status rows first. Tapping a plain
 * row sets that status, saves the profile and closes the screen. Tapping a message row applies
 * that slot's stored text as an Extended status through applyStatus. Its edit icon opens
 * StatusEditFragment, which later calls applyStatus back on this fragment with the edited text.
 */
package ru.pelraro.instantmessanger.modernui.status;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.fragment.BaseFragment;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusType;
import ru.pelraro.instantmessanger.icq.status.MessageHistory;
import ru.pelraro.instantmessanger.icq.status.MessageState;
import ru.pelraro.libverify.R;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.PlatformInfo;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.util.ui.SpacerView;

public final class StatusChooserFragment extends BaseFragment {
    /**
     * Fixed status rows; their count is the offset at which message rows start in the adapter.
     */
    private final List<StatusItem> statusItems = new ArrayList<>();
    /**
     * One row per message history slot, in slot order, so row i holds index "i".
     */
    private final List<StatusItem> messageItems = new ArrayList<>();

    /**
     * Combined adapter position of the row matching the current state: a status row, or
     * statusItems.size() plus the message slot; it falls back to 0.
     */
    private int selectedIndex;
    private ICQProfile profile;

    public static void show(FragmentActivity activity) {
        final StatusChooserFragment fragment = new StatusChooserFragment();
        AppComponents.chatController.showFragment(activity, fragment, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no current profile both lists stay empty, so the list shows only its header.
        profile = AppComponents.profileController.getCurrentProfile();
        if (profile == null) {
            return;
        }
        StatusType curStatus = profile.getStatus();
        // Any offline state is folded into OfflineManual, which matches neither fixed row, so the
        // message state is checked instead.
        if (curStatus.isOffline()) {
            curStatus = StatusType.OfflineManual;
        }
        selectedIndex = -1;

        final Resources res = getResources();

        statusItems.add(new StatusItem(getString(2131231374), null, StatusType.Online, res.getDrawable(2130838040)));
        statusItems.add(new StatusItem(getString(2131231371), null, StatusType.Invisible, res.getDrawable(2130838036)));

        for (int cnt = 0; cnt < statusItems.size(); ++cnt) {
            final StatusType statusType = statusItems.get(cnt).statusType;
            if (curStatus == statusType) {
                selectedIndex = cnt;
            }
        }

        if (profile != null) {
            final MessageHistory messages = App.getAppState().messageHistory;
            if (messages != null) {
                final StatusType messageType = StatusType.Extended;
                MessageState messageInfo = null;
                // The saved message slot is only consulted when no plain status matched. For
                // example, with two status rows and messageIndex 3 the selection becomes 2 + 3 =
                // 5.
                if (selectedIndex == -1) {
                    messageInfo = profile.messageState;
                }
                for (int i = 0; i < messages.messages.size(); i++) {
                    if (messageInfo != null && messageInfo.messageIndex == i) {
                        selectedIndex = statusItems.size() + i;
                    }
                    // The slot number is stored as a string; applyStatus and the edit screen parse
                    // it back, and a non-empty value marks the row as a message row.
                    StatusItem item = new StatusItem(messages.getMessage(i), String.valueOf(i), messageType, res.getDrawable(App.getAppState().statusIcons.getIconResId(i)));
                    messageItems.add(item);
                }
            }

        }
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2130903296, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setVerticalFadingEdgeEnabled(false);
        // The spacer header is added with isSelectable false, so it takes no taps; it shifts
        // ListView positions by one, but the adapter's positions still start at 0.
        listView.addHeaderView(new SpacerView(getActivity(), AndroidUtils.dpToPx(8)), null, false);
        listView.setAdapter(new StatusAdapter(getActivity()));

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(2131231134);
    }

    /**
     * Presents statusItems and messageItems as one list without copying them, so both lists must
     * be filled before the adapter is set.
     */
    private final class StatusAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public StatusAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Positions below the status count map to status rows, the rest are shifted. For example,
         * with two status rows, position 4 is messageItems.get(2).
         */
        private StatusItem getItemAt(int position) {
            if (position < statusItems.size()) {
                return statusItems.get(position);
            } else {
                return messageItems.get(position - statusItems.size());
            }
        }

        @Override
        public final int getCount() {
            return statusItems.size() + messageItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the listeners below are set again on every bind; otherwise a
            // reused row would act for the item it showed before.
            if (convertView == null) {
                convertView = inflater.inflate(2130903297, parent, false);
            }

            final TextView textView = (TextView) convertView.findViewById(R.id.text);
            final StatusItem statusItem = getItemAt(position);
            textView.setText(statusItem.text);
            if (PlatformInfo.supportsRelativeDrawables()) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(statusItem.icon, null, null, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(statusItem.icon, null, null, null);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's code is mapped back to a StatusType, and any unknown code is
                    // treated as Extended.
                    final StatusType statusType = StatusType.fromCode(statusItem.statusType.code, StatusType.Extended);
                    if (statusType == StatusType.Extended) {
                        Statistics.Status.StatusStats.trackStatusSet("additional");
                        // An empty text makes applyStatus take the slot's stored history message.
                        applyStatus(statusItem, "");
                    } else {
                        Statistics.Status.StatusStats.trackStatusSet("normal");
                        profile.setStatus(statusType);
                        AppComponents.profileController.saveProfile(profile);
                        finish();
                    }
                }
            });

            final ImageView imageView = (ImageView) convertView.findViewById(R.id.checker);
            // Only message rows carry an index, so plain status rows hide the edit icon.
            if (TextUtils.isEmpty(statusItem.index)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final StatusType statusType = StatusType.fromCode(statusItem.statusType.code, StatusType.Extended);
                        if (statusType == StatusType.Extended) {
                            if (!TextUtils.isEmpty(statusItem.index)) {
                                final Bundle bundle = new Bundle();
                                // The item is passed as a Serializable argument. The target link
                                // is what lets the edit screen call applyStatus on this fragment.
                                bundle.putSerializable("status", statusItem);
                                StatusEditFragment fragment = new StatusEditFragment();
                                fragment.setArguments(bundle);

                                fragment.setTarget(StatusChooserFragment.this);
                                AppComponents.chatController.showFragment(getActivity(), fragment, true, true);
                            }
                        } else {
                            Statistics.Status.StatusStats.trackStatusSet("normal");
                            profile.setStatus(statusType);
                            AppComponents.profileController.saveProfile(profile);
                            finish();
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }

    /**
     * Sets an Extended status from a message row. An empty statusText means "use the slot's stored
     * text"; a non-empty one replaces that slot's text. An Extended item without an index is
     * ignored, and the index must otherwise parse as an integer.
     */
    public void applyStatus(StatusItem statusItem, String statusText) {
        final int statusCode = statusItem.statusType.code;
        final String statusIndex = statusItem.index;
        if (statusCode == StatusType.Extended.code && TextUtils.isEmpty(statusIndex)) {
            return;
        }
        int index = Integer.valueOf(statusIndex);

        final MessageHistory messages = App.getAppState().messageHistory;
        // Supplied text, or a missing history, is counted as a typed status. With no history and
        // no text, the message stays empty.
        if (!TextUtils.isEmpty(statusText) || messages == null) {
            Statistics.Status.StatusStats.trackStatusSet("text");
        } else {
            statusText = messages.getMessage(index);
        }

        profile.setStatusMessage(index, statusText);

        // keep the edited text for this message slot and store it in the background
        if (messages != null && index < messages.messages.size()) {
            messages.messages.set(index, statusText);
            ThreadPool.getInstance().getDatabaseTasksThread().execute(new MessageHistory.SaveMessageTask(messages, index, statusText));
        }

        // The profile is saved and the chooser closed only after the message is set, so the saved
        // profile carries both the Extended status and its text.
        profile.setStatus(StatusType.Extended);
        AppComponents.profileController.saveProfile(profile);
        finish();
    }

    /**
     * One row of the chooser. It is Serializable so it can travel in a fragment's argument Bundle;
     * the icon is transient and is not serialized with it. index is null for plain status rows.
     */
    final static class StatusItem implements Serializable {
        public final String text;
        public final String index;
        public final StatusType statusType;
        public final transient Drawable icon;

        public StatusItem(String text, String index, StatusType statusType, Drawable icon) {
            this.text = text;
            this.index = index;
            this.statusType = statusType;
            this.icon = icon;
        }
    }

}
