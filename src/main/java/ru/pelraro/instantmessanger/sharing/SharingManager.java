/*
 * Keeps the list of known sharing apps, with their priorities and usage counts, stored as JSON in
 * the private "sharing" preferences. On first use that list is reconciled with a list bundled as a
 * raw resource. A lazily created singleton is reached only through static methods. getEnabledItems
 * marks each item available when its package is installed and enabled, and the filtered result
 * feeds both the top-three list and the bottom-sheet share dialog. Choosing a dialog entry that
 * matches a stored item raises that item's usage count and saves it before sharing.
 */
package ru.pelraro.instantmessanger.sharing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.stream.JsonReader;
import com.cyrevia.mobile.client.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.collections.CollectionUtils;
import ru.pelraro.toolkit.collections.Predicate;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.DebugUtils;

public class SharingManager {
    
    /**
     * Shows a toast and returns false when the profile is null or its connection state disables
     * network actions.
     */
    public static boolean checkNetworkEnabled(ICQProfile profile) {
        if (profile == null || !profile.getConnectionState().enableNetworkActions) {
            AndroidUtils.showToast(App.getInstance(), R.string.network_actions_disabled, true);
            return false;
        }
        return true;
    }

    /**
     * Each target carries the string resource used as the share dialog's title.
     */
    public enum ShareTarget {
        CONTACT(R.string.title_share_dialog),
        CHAT_LINK(R.string.title_share_chat_dialog),
        MEDIA(R.string.title_share_media_dialog),
        INVITE(R.string.title_share_invite_dialog),
        ;

        int titleId;

        ShareTarget(final int titleId) {
            this.titleId = titleId;
        }
    }

    /**
     * volatile, so the double-checked locking in getInstance() hands out a fully constructed
     * instance.
     */
    private volatile static SharingManager instance;

    private final SharedPreferences preferences;
    private final List<SharingItem> items;

    /**
     * If nothing is stored, or the force flag is set, the embedded list replaces the stored one.
     * The flag is cleared here once applied, so a set flag makes the embedded list win on the next
     * start only.
     */
    private SharingManager() {
        this.preferences = App.getInstance().getSharedPreferences("sharing", Context.MODE_PRIVATE);
        this.items = new ArrayList<>();
        // parseItems() returns null for missing or unparsable JSON, and the check below treats
        // that like an empty stored list.
        final SharingItem[] storedItems = parseItems(preferences.getString("items", null));
        Map<String, SharingItem> extraItems = loadEmbeddedItems();
        if (storedItems == null || storedItems.length == 0 || App.getPrefs().getBoolean("firebase_force_update", false)) {
            App.getPrefs().edit()
                    .putBoolean("firebase_force_update", false).apply();
            items.addAll(extraItems.values());
            Collections.sort(items);
            save();
        } else {
            // Otherwise the stored items are reconciled by name with the bundled ones.
            mergeItems(storedItems, extraItems);
        }
    }

    /**
     * Forces creation of the singleton, which reads preferences and parses the bundled list.
     */
    public static void warmUp() {
        getInstance();
    }

    private static SharingManager getInstance() {
        SharingManager instance = SharingManager.instance;
        if (instance == null) {
            synchronized (SharingManager.class) {
                instance = SharingManager.instance;
                if (instance == null) {
                    instance = new SharingManager();
                    SharingManager.instance = instance;
                }
            }
        }

        return instance;
    }

    /**
     * Rechecks every item against the package manager on each call: an item is available only if
     * its package exists and is enabled, and a missing package leaves it unavailable. Returns the
     * manager's own list, sorted in place, not a copy.
     */
    private static List<SharingItem> getEnabledItems() {
        synchronized (SharingManager.class) {
            final SharingManager sharingManager = getInstance();

            final PackageManager pm = App.getInstance().getPackageManager();
            for (final SharingItem item : sharingManager.items) {
                item.available = false;
                try {
                    final ApplicationInfo applicationInfo = pm.getApplicationInfo(item.package_name, 0);
                    if (applicationInfo.enabled) {
                        item.available = true;
                    }
                } catch (final PackageManager.NameNotFoundException e) {
                    // ignore
                }
            }
            Collections.sort(sharingManager.items);
            return sharingManager.items;
        }
    }

    public static List<SharingItem> getTopItems() {
        final List<SharingItem> items = getFilteredItems(true);
        // At most the first three filtered items, e.g. five matches give entries 0 to 2; subList
        // is a view over the filtered list.
        return items.size() <= 3 ? items : items.subList(0, 3);
    }

    /**
     * Removes one specific clipboard-copy activity of a document app, just before CHAT_LINK adds
     * this app's own clipboard entry.
     */
    private static void removeDriveClipboardItem(List<SharingItem> items) {
        final Iterator<SharingItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            final SharingItem item = iterator.next();
            if (("com.google.android.apps.docs".equals(item.package_name) &&
                    "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity".equals(item.activityName))) {
                iterator.remove();
            }
        }
    }

    /**
     * With no activity name, the intent is only restricted to the package; otherwise it targets
     * the exact component.
     */
    public static void setTarget(Intent intent, SharingItem item) {
        if (TextUtils.isEmpty(item.activityName)) {
            intent.setPackage(item.package_name);
            return;
        }
        intent.setComponent(new ComponentName(item.package_name, item.activityName));
    }

    /**
     * Only intents for packages other than this app get FLAG_ACTIVITY_NEW_TASK.
     */
    public static void addNewTaskFlag(Intent intent, SharingItem item) {
        if (!isIcqApp(item)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }


    public static boolean isIcqApp(SharingItem item) {
        return "com.cyrevia.mobile.client".equals(item.package_name);
    }

    public static boolean isWhatsApp(SharingItem item) {
        return "com.whatsapp".equals(item.package_name);
    }

    /**
     * The stream extra is added only for a non-null URI, and the type only for a non-empty MIME
     * type.
     */
    public static Intent createShareIntent(String mime, Uri uri) {
        final Intent intent = createSendIntent(mime);
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        return intent;
    }

    public static Intent createSendIntent(final String mime) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(mime)) {
            intent.setType(mime);
        }
        return intent;
    }

    /**
     * Unavailable items are always dropped; with onlyTop, this app's own package is dropped too.
     * Availability is refreshed on every call, because the list comes from getEnabledItems().
     */
    private static List<SharingItem> getFilteredItems(final boolean onlyTop) {
        return CollectionUtils.from(getEnabledItems()).filter(new Predicate<SharingItem>() {
            @Override
            public boolean invoke(SharingItem item) {
                return (!onlyTop || !isIcqApp(item)) && item.available;
            }
        }).toList();
    }

    public static void showShareDialog(final ShareSource source, final ShareTarget shareTarget) {
        showShareDialogWithListener(source, shareTarget, null);
    }

    /**
     * Maps the available stored items by package name, then lists the activities that accept a
     * send intent of the source's MIME type. For CHAT_LINK, a clipboard entry backed by
     * ShareToClipboardActivity goes in at index 2, or at the end when the list is shorter, e.g. a
     * single entry puts it at index 1.
     */
    public static void showShareDialogWithListener(final ShareSource source, final ShareTarget shareTarget, final DialogInterface.OnDismissListener listener) {
        final Activity activity = source.getActivity();
        final Map<String, SharingItem> map = new HashMap<>();

        // Several stored items with the same package collapse into one: the last one put wins.
        for (final SharingItem item : getFilteredItems(false)) {
            map.put(item.package_name, item);
        }

        final List<SharingItem> list = queryShareTargets(source, map);
        final Activity activity1 = source.getActivity();

        final boolean shareToClipboard = ShareTarget.CHAT_LINK == shareTarget;
        if (shareToClipboard) {
            removeDriveClipboardItem(list);
            SharingItem item = new SharingItem(activity1.getPackageName(), activity1.getString(R.string.clipboard));
            item.activityName = ShareToClipboardActivity.class.getName();
            item.icon = activity1.getResources().getDrawable(R.drawable.ic_content_copy_blue_24_headsup);
            list.add(list.size() > 2 ? 2 : list.size(), item);
        }
        final BottomSheetDialog dialog = ShareDialogs.createBottomSheet(activity,
                shareTarget.titleId,
                280);

        dialog.setOnDismissListener(listener);
        final RecyclerView shareItems = (RecyclerView) dialog.findViewById(R.id.share_items);

        shareItems.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ShareDialogs.ShareItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final ShareDialogs.ShareItemHolder itemHolder = (ShareDialogs.ShareItemHolder) holder;
                final SharingItem item = list.get(position);
                item.loadIcon(itemHolder.icon);
                itemHolder.title.setText(item.name);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the tapped package matches a stored item, that stored item is used,
                        // with the tapped activity name copied in, so the usage count lands on the
                        // persisted record. Otherwise the item built from the query is shared as
                        // is.
                        final SharingItem overriddenItem = map.get(item.package_name);
                        boolean isOverridden = false;
                        SharingItem selectedItem;
                        if (overriddenItem == null) {
                            selectedItem = item;
                        } else {
                            overriddenItem.activityName = item.activityName;
                            selectedItem = overriddenItem;
                            isOverridden = true;
                        }
                        shareWithItem(selectedItem, source, isOverridden);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        });

        dialog.show();
    }

    /**
     * Labels fall back from the activity label to the resolve-info label, then to the package
     * name. Each result becomes a new item that copies priority and usage count from a stored item
     * with the same package, and the list is then sorted with compareByPriority.
     */
    private static List<SharingItem> queryShareTargets(final ShareSource source, final Map<String, SharingItem> map) {
        final Intent intent = createSendIntent(source.getMimeType());
        final App app = App.getInstance();
        final PackageManager pm = app.getPackageManager();
        final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        final List<SharingItem> list = new ArrayList<>(resolveInfos.size());
        for (final ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo != null) {
                final String packageName = resolveInfo.activityInfo.packageName;
                CharSequence name = resolveInfo.activityInfo.loadLabel(pm);
                if (TextUtils.isEmpty(name)) {
                    name = resolveInfo.loadLabel(pm);
                    if (TextUtils.isEmpty(name)) {
                        name = resolveInfo.activityInfo.packageName;
                    }
                }
                final SharingItem sharingItem = new SharingItem(packageName, name.toString());
                sharingItem.activityName = resolveInfo.activityInfo.name;
                final SharingItem overriddenItem = map.get(resolveInfo.activityInfo.packageName);
                if (overriddenItem != null) {
                    sharingItem.priority = overriddenItem.priority;
                    sharingItem.usage_count = overriddenItem.usage_count;
                }

                list.add(sharingItem);
            }
        }
        Collections.sort(list, new Comparator<SharingItem>() {
            @Override
            public int compare(final SharingItem o1, final SharingItem o2) {
                return o1.compareByPriority(o2);
            }
        });
        return list;
    }

    /**
     * Matches stored and bundled items by name, removing each match from extraItems so that
     * whatever remains is new. A newer bundled version replaces the stored item but keeps its
     * usage count. A stored item with no bundled match is dropped, and otherwise the stored item
     * is kept. E.g. stored version 1 and bundled version 2 of one name yield the version 2 entry
     * carrying the stored count.
     */
    private void mergeItems(final SharingItem[] storedItems, final Map<String, SharingItem> extraItems) {
        boolean needSave = false;
        for (final SharingItem item : storedItems) {
            final SharingItem embeddedItem = extraItems.remove(item.name);
            final SharingItem actualItem;
            if (embeddedItem != null && embeddedItem.version > item.version) {
                actualItem = embeddedItem;
                actualItem.usage_count = item.usage_count;
                needSave = true;
            } else if (embeddedItem == null) {
                actualItem = null;
                needSave = true;
            } else {
                actualItem = item;
            }
            if (actualItem != null) {
                items.add(actualItem);
            }
        }

        if (!extraItems.isEmpty()) {
            for (final SharingItem item : extraItems.values()) {
                items.add(item);
            }
            needSave = true;
        }

        // Sorting and saving happen only when something changed; an unchanged merge keeps the
        // stored order.
        if (needSave) {
            Collections.sort(items);
            save();
        }
    }

    /**
     * Parses the bundled JSON array into a map keyed by item name, where a later duplicate name
     * replaces an earlier one. Any failure is logged, and whatever entries were added before it
     * are returned, possibly none.
     */
    private static Map<String, SharingItem> loadEmbeddedItems() {
        final Map<String, SharingItem> map = new HashMap<>();
        InputStream is = null;
        InputStreamReader in = null;
        JsonReader jsonReader = null;
        try {
            is = App.getInstance().getResources().openRawResource(R.raw.sharing_items);
            in = new InputStreamReader(is);
            jsonReader = new JsonReader(in);
            final SharingItem[] sharingItems = App.getGson().fromJson(jsonReader, SharingItem[].class);
            for (final SharingItem item : sharingItems) {
                map.put(item.name, item);
            }
        } catch (final Exception ex) {
            DebugUtils.logException(new RuntimeException("Failed to parse embedded sharing items", ex));
        } finally {
            // Closed from the outermost wrapper inward, whichever of them were opened.
            AndroidUtils.closeQuietly(jsonReader);
            AndroidUtils.closeQuietly(in);
            AndroidUtils.closeQuietly(is);
        }

        return map;
    }

    /**
     * Returns null for null or empty input and for JSON that Gson cannot parse.
     */
    private static SharingItem[] parseItems(final String storedItems) {
        if (TextUtils.isEmpty(storedItems)) {
            return null;
        }

        try {
            return App.getGson().fromJson(storedItems, SharingItem[].class);
        } catch (final Exception ignore) {
        }
        return null;
    }

    /**
     * Writes the whole current list as JSON; apply() commits to memory at once and to disk in the
     * background.
     */
    private void save() {
        final String serialize = App.getGson().toJson(items);
        preferences.edit().putString("items", serialize).apply();
    }

    /**
     * Only a stored item (isOverridden) gets its usage count raised and saved, and this happens
     * before the source performs the share. The class lock keeps that update from interleaving
     * with the list scans in getEnabledItems().
     */
    public static void shareWithItem(final SharingItem item, final ShareSource source, final boolean isOverridden) {
        synchronized (SharingManager.class) {
            if (isOverridden) {
                item.usage_count++;
                getInstance().save();
            }
            source.share(item);
        }
    }
}
