/*
 * Routes intents delivered to the main activity to the screens they ask for: contact-data intents
 * from the system address book, links and actions claimed by IntentInterceptor, outgoing shares,
 * and numbered "start for" requests that open chats, calls, pickers, profile, invite and settings
 * screens. handleIntent is the entry point; it consumes the "start for" extra, writes the intent
 * back to the activity and switches on that value. Shared content goes through buildSendData,
 * which turns a data URI, a URI list or text into send data. Along the way, resolveSendItem and
 * checkLocalPath refuse files inside the app's own data directory and copy path-less content URIs
 * into a cache. Fragments are shown through the chat controller, and the sidebar is closed or
 * refreshed afterwards.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.text.TextUtils;

import com.cyrevia.mobile.client.invite.InviteFragments;
import com.cyrevia.mobile.controller.ChatController;
import com.cyrevia.mobile.ui.send.SendActivity_;
import com.cyrevia.mobile.ui.send.SendFragments;
import com.cyrevia.mobile.ui.send.SendItem;
import com.cyrevia.mobile.ui.send.data.FileSendData;
import com.cyrevia.mobile.ui.send.data.SendData;
import com.cyrevia.mobile.ui.send.data.TextSendData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.core.AppComponents;
import ru.pelraro.contacts.SystemContacts;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.NoProfileException;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.event.OpenCloseChatEvent;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.flat.chat.QuickChatFragment;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListAction;
import ru.pelraro.instantmessanger.flat.contactpicker.ContactPickerFragment;
import ru.pelraro.instantmessanger.flat.location.ShareLocationFragment;
import ru.pelraro.instantmessanger.flat.summary.ProfileFragment;
import ru.pelraro.instantmessanger.flat.summary.ProfileFragments;
import ru.pelraro.instantmessanger.flat.voip.CallActivity_;
import ru.pelraro.instantmessanger.flat.voip.IncallActivity_;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusType;
import ru.pelraro.instantmessanger.modernui.chat.smart.SmartChats;
import ru.pelraro.instantmessanger.settings.BasePreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.CommonPreferenceFragment;
import ru.pelraro.instantmessanger.settings.GeneralPreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.MediaPreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.PinLockPreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.PrivacyPreferenceFragment;
import ru.pelraro.instantmessanger.settings.preferences.SoundsPreferenceFragment;
import ru.pelraro.statistics.StatValue;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.ContentCache;
import ru.pelraro.util.FileCaches;
import ru.pelraro.util.HashUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.util.UriUtils;
import ru.pelraro.util.concurrency.Task;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.util.mime.MimeTypes;

/**
 * Holds only the activity; each instance method acts on that activity's fragments, sidebar or
 * stored intent.
 */
public final class IntentHandler {

    final MainActivity activity;

    public IntentHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Turns one shared URI into a SendItem. A content URI that maps to a file path is sent as that
     * file; one that does not is first copied into the content cache and flagged with needCleanup
     * true. A file URI is passed through after the path check, and any other scheme throws.
     */
    private static SendItem resolveSendItem(final Uri uri, String contentTypeSpecified) throws InvalidDataException {
        final boolean needCleanup;
        final String contentType;

        // Refuse files from the application's private data directory
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            checkLocalPath(uri.getPath());
        }

        // The type falls back in order: the caller's non-empty type, the content resolver's
        // answer, a guess from the URI's file name, then the default binary type. For example, an
        // intent type of "image/jpeg" is used as is.
        if (!TextUtils.isEmpty(contentTypeSpecified)) {
            contentType = contentTypeSpecified;
        } else {
            final Context context = App.getInstance();
            final String resolvedType = context.getContentResolver().getType(uri);
            if (resolvedType == null) {
                final String urlType = MimeTypes.getMimeTypeFromFileName(uri.toString());
                contentType = urlType == null ? MimeTypes.getDefaultBinaryMimeType() : urlType;
            } else {
                contentType = resolvedType;
            }
        }

        // A content URI may resolve to a real path, and that path gets the same private-directory
        // check as a file URI.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String filePath = UriUtils.getPath(App.getInstance(), uri);
            if (filePath != null) {
                checkLocalPath(filePath);
            }
            if (filePath == null) {
                // Copy the content into the cache so it can be sent as a file
                final ContentCache fileCache = FileCaches.get(App.getInstance());
                final ContentResolver contentResolver = fileCache.context.getContentResolver();
                final String mimeType = contentTypeSpecified != null ? contentTypeSpecified : contentResolver.getType(uri);
                // The name is built from a prefix chosen by the MIME type, a hash of the URI and
                // an extension, so the same URI and type always map to the same cache file name.
                final String fileName = AndroidUtils.getFilePrefix(mimeType) + HashUtils.hash(uri.toString())
                        + ContentCache.getFileExtension(mimeType, MimeTypes.getFileExtension(uri.toString()));
                final File file = new File(fileCache.getCacheDir(), fileName);
                fileCache.copyUriToFile(uri, file);

                needCleanup = true;
                filePath = file.getAbsolutePath();
            } else {
                needCleanup = false;
            }
            //the path is local so we can send it directly
            if (filePath != null) {
                final Uri localFileUri = Uri.fromFile(new File(filePath));
                // Returns a file URI even for content input, so the SendItem always points at a
                // local file in this branch.
                return new SendItem(localFileUri, contentType, needCleanup);
            }
        }

        // Only a local file can be uploaded; any other scheme (a web address) is refused.
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // Content URIs have already returned above, so this is reached only for file URIs,
            // which pass, and other schemes such as http, which throw.
            throw new InvalidDataException("Illegal URI: " + uri);
        }
        return new SendItem(uri, contentType);
    }

    /**
     * Both paths are canonicalised first, so symlinks and ".." segments are resolved before
     * comparing; a path like dataDir + "/../x" is judged by where it really points. A path equal
     * to the data directory, below it, or matching the fixed /data pattern is refused. The
     * separator suffix keeps a sibling such as dataDir + "x" from matching. A failure to
     * canonicalise is also refused, wrapped in InvalidDataException.
     */
    private static void checkLocalPath(String path) throws InvalidDataException {
        final File file = new File(path);
        final boolean isPrivate;
        try {
            final String canonicalPath = file.getCanonicalPath();
            final String dataDir = new File(App.getInstance().getApplicationInfo().dataDir).getCanonicalPath();
            isPrivate = canonicalPath.equals(dataDir)
                    || canonicalPath.startsWith(dataDir + File.separator)
                    || canonicalPath.matches("/data/.*data/com\\.cyrevia\\.mobile\\.client.*");
        } catch (IOException e) {
            throw new InvalidDataException(e);
        }
        if (isPrivate) {
            throw new InvalidDataException("Bad local path: " + path);
        }
    }

    /**
     * Shows the fragment through the chat controller, then closes the sidebar only when the layout
     * is not multi-pane.
     */
    private void showFragment(Fragment fragment, boolean animated) {
        AppComponents.chatController.showFragment(activity, fragment, true, animated);
        // Only close sidebar if it's not multi-pane mode
        if (!AndroidUtils.isMultiPane(activity)) {
            closeSidebarOrBack();
        }
    }

    /**
     * A checked exception for unusable shared input; handleIntent catches it and only logs it.
     */
    public static final class InvalidDataException extends Exception {
        InvalidDataException(String message) {
            super(message);
        }

        InvalidDataException(Throwable ex) {
            super(ex);
        }
    }

    /**
     * Posts the open-chat event before showing the fragment and builds the chat fragment from all
     * of the intent's extras. Unlike showFragment, it closes the sidebar whatever the pane mode.
     */
    private void openChat(IMContact contact, Intent intent) {
        App.getEventBus().post(new OpenCloseChatEvent(contact));
        ChatFragment chatFragment = ChatFragment.newInstance(intent.getExtras());
        AppComponents.chatController.showFragment(activity, chatFragment, true, true);
        closeSidebarOrBack();
    }

    /**
     * A pinned sidebar is only refreshed. Otherwise the start-side drawer is closed when a drawer
     * layout exists, and onSidebarClosed is called even when it does not.
     */
    private void closeSidebarOrBack() {
        if (activity.isSidebarPinned()) {
            activity.sidebarManager.updatePinnedSidebar();
        } else {
            SidebarManager sidebarManager = activity.sidebarManager;
            if (sidebarManager.drawerLayout != null) {
                sidebarManager.drawerLayout.setDrawerClosed(GravityCompat.START);
            }
            activity.sidebarManager.onSidebarClosed();
        }
    }

    /**
     * Tries sources in a fixed order: the intent's data URI, a single EXTRA_STREAM URI, an
     * EXTRA_STREAM URI list, then shared text, and the first one found wins. An empty list, a null
     * entry in the list, a URI that resolveSendItem refuses, or no source at all throws. Unless
     * the data URI is set, the intent must carry extras.
     */
    public static SendData buildSendData(Intent intent) throws InvalidDataException {
        final Bundle extras = intent.getExtras();
        SendData itemToSend;

        Uri uri = intent.getData();
        if (uri == null) {
            uri = extras.getParcelable(Intent.EXTRA_STREAM);
        }

        if (uri != null) {
            itemToSend = new FileSendData(resolveSendItem(uri, intent.getType()));
        } else {
            itemToSend = null;
        }

        if (itemToSend == null) {
            // When EXTRA_STREAM holds a list, Bundle.getParcelable above returns null, so a
            // multi-file share falls through to this branch.
            ArrayList<Uri> uris = intent.getExtras().getParcelableArrayList(Intent.EXTRA_STREAM);
            if (uris != null) {
                if (!uris.isEmpty()) {
                    ArrayList<SendItem> sendData = new ArrayList<>(uris.size());
                    for (Uri u : uris) {
                        if (u == null) {
                            throw new InvalidDataException("Illegal URI: null");
                        }
                        // Every URI is resolved with the intent's single type, so when the intent
                        // gives one, all items in a mixed list get that same type.
                        sendData.add(resolveSendItem(u, intent.getType()));
                    }

                    itemToSend = new FileSendData(sendData);
                } else {
                    throw new InvalidDataException("Empty URI list");
                }
            }

            if (itemToSend == null) {
                final String text = extractSharedText(intent);
                if (text != null) {
                    itemToSend = new TextSendData(text, true);
                } else {
                    throw new InvalidDataException("Data not found in the Intent");
                }
            }
        }

        return itemToSend;
    }

    /**
     * Uses EXTRA_TEXT as one CharSequence when it is non-empty; otherwise it joins an EXTRA_TEXT
     * list with newlines, so ["a", "b"] gives "a\nb". A separator is added only after non-empty
     * text, so ["", "x"] gives "x". It returns null when neither yields text, which buildSendData
     * treats as no data.
     */
    private static String extractSharedText(Intent intent) {
        String sharedText = null;

        Bundle bundle = intent.getExtras();
        CharSequence text = bundle.getCharSequence(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            final ArrayList<CharSequence> charSequences = bundle.getCharSequenceArrayList(Intent.EXTRA_TEXT);
            if (charSequences != null) {
                final StringBuilder textBuilder = new StringBuilder();
                for (CharSequence charSequence : charSequences) {
                    if (textBuilder.length() > 0) {
                        textBuilder.append('\n');
                    }
                    textBuilder.append(charSequence);
                }

                final String textStr = textBuilder.toString();
                if (!textStr.isEmpty()) {
                    sharedText = textStr;
                }
            }
        } else {
            sharedText = text.toString();
        }
        return sharedText;
    }

    /**
     * Wraps the contact in a fresh intent so that openChat can build the chat fragment from its
     * extras.
     */
    public final void openChatWithContact(IMContact contact) {
        Intent intent = new Intent();
        PopupRequests.putContact(intent, contact);
        openChat(contact, intent);
    }

    /**
     * Handling stops early for system-contact intents, which finish asynchronously, and for
     * intents the interceptor claims as links or actions. Otherwise it reads and removes the
     * "start for" extra, stores the intent on the activity, and opens nothing for intents launched
     * from history.
     */
    final void handleIntent(final Intent intent) {
        boolean shouldReturn = false;
        final String type = intent.getType();
        if (SystemContacts.MIME_TYPE_CHAT.equals(type) || SystemContacts.MIME_TYPE_CALL.equals(type)) {
            shouldReturn = true;

            // The lookup runs on a short-task thread because it queries the content resolver and
            // then blocks in waitForDataLoaded; the UI step runs only after both.
            ThreadPool.getInstance().getShortTaskThreads().execute(new Task() {
                private String contactData;

                @Override
                protected void onExecuteBackground() {
                    final Uri contactDataUri = intent.getData();
                    // Reads only the phone number column of the first row, and that number is what
                    // the profile's contact lookup is matched against.
                    final Cursor cursor = App.getInstance().getContentResolver().query(contactDataUri, new String[]{Phone.NUMBER}, null, null, null);
                    try {
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                contactData = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                            }
                        }

                        try {
                            PopupRequests.waitForDataLoaded();
                        } catch (InterruptedException e) {
                            Logger.debug("AppData.waitForDataLoaded() caused {}", e);
                            // Restores the interrupt flag so the pool thread still sees the
                            // interruption; the lookup then continues with whatever number was
                            // already read.
                            Thread.currentThread().interrupt();
                        }
                    } finally {
                        // Closing in finally releases the cursor even if the wait or the read
                        // throws.
                        AndroidUtils.closeCursor(cursor);
                    }
                }

                @Override
                protected void onSuccessUi() {
                    if (contactData != null) {
                        final ICQProfile icqProfile = AppComponents.profileController.getCurrentProfile();
                        if (icqProfile != null) {
                            final ICQContact contact = icqProfile.findContact(contactData);
                            if (contact != null) {
                                // A manually offline profile is asked to go online first, and the
                                // chat or call is not started.
                                if (icqProfile.getStatus() == StatusType.OfflineManual) {
                                    ChatController.askToGoOnline(icqProfile, activity, null);
                                    return;
                                }

                                if (SystemContacts.MIME_TYPE_CHAT.equals(type)) {
                                    AppComponents.chatController.showChat(activity, contact, null);
                                } else {
                                    ContactPermissions.startCall(activity, contact, false, StatValue.CallSource.SysContact);
                                }

                            } else {
                                Logger.debug("Cant find contact in cl: {}", contactData);
                            }
                        }
                    }
                }

                @Override
                protected void onEndUi() {
                    // Clearing the type stops the stored intent from matching the contact MIME
                    // types if the activity handles it again.
                    intent.setType(null);
                    activity.setIntent(intent);
                }
            });
        }

        if (!shouldReturn) {
            // Link interception is tried before action interception, and the first one that
            // returns true ends handling.
            if (IntentInterceptor.interceptLink(activity, intent)) {
                shouldReturn = true;
            }

            if (!shouldReturn && IntentInterceptor.interceptAction(activity, intent)) {
                shouldReturn = true;
            }
        }

        if (shouldReturn) {
            return;
        }

        // Intents launched from history still have their "start for" extra removed and are stored,
        // but nothing is opened for them.
        boolean allowPopupWindows = ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0);
        int startFor = intent.getIntExtra("start for", 0);
        Logger.trace("IntentHandler startFor {} ", startFor);
        intent.removeExtra("start for");
        activity.setIntent(intent);
        if (!allowPopupWindows) {
            Logger.debug(" - aborted: fromHistory: {}", (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
            return;
        }

        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            intent.removeExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
        }

        // See if filesharing is being requested
        ContactListFragment contactListFragment = activity.contactListFragment;
        final String action = intent.getAction();
        final boolean isSharing = Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);

        boolean shouldStartFileSharing = false;
        if (isSharing) {
            // A share coming from this app itself is not handled; instead, the activity's intent
            // is replaced by a fresh chat-controller intent with no contact, so the share data
            // does not stay on it.
            if (!AndroidUtils.isFromSelf(intent)) {
                shouldStartFileSharing = true;
            } else {
                // Clear the data associated with the intent
                contactListFragment.activity.setIntent(ChatController.createIntent(contactListFragment.activity, null));
            }
        }

        // An intent that already carries "came_from" keeps its own start-for value. Otherwise a
        // share is forced to case 13 and tagged with the contact-list source and the file-sharing
        // mode.
        if (shouldStartFileSharing && !intent.hasExtra("came_from")) {
            startFor = 13;
            intent.putExtra("came_from", Statistics.FileSharing.Source.ContactList.name());
            intent.putExtra("mode", ContactListAction.FILE_SHARING.name());
        }

        // Links with the "preferences" scheme open the settings screens
        Uri data = intent.getData();
        if (data != null && startFor == 0) {
            final String scheme = data.getScheme();

            if (!TextUtils.isEmpty(scheme)) {
                if (scheme.equalsIgnoreCase("preferences")) {
                    startFor = 12;
                }
            }
        }

        boolean animated = true;

        // Cases that open a chat return early and skip the final setIntent; every path that breaks
        // stores the intent again.
        switch (startFor) {
            case 1: {
                try {
                    App.checkProfile();
                    // A NoProfileException from checkProfile is logged and falls through to break,
                    // and a contact that is not found likewise opens nothing.
                    ICQContact contact = PopupRequests.getProfileFromExtras(intent.getExtras())
                            .findContact(intent.getStringExtra("contact_id"));
                    if (contact != null) {
                        openChat(contact, intent);
                        return;
                    }
                } catch (NoProfileException e) {
                    DebugUtils.logException(e);
                }
                break;
            }
            case 2:
                CallActivity_.intentBuilder(activity).startForResult(-1);
                break;
            case 3:
                IncallActivity_.intentBuilder(activity).startForResult(-1);
                break;
            case 13: {
                try {
                    // Invalid shared data is only logged, and no screen opens. Multi-pane layouts
                    // show the send dialog as an embedded fragment; other layouts start the send
                    // activity with flags that clear the existing task.
                    SendData selection = buildSendData(intent);
                    if (AndroidUtils.isMultiPane(activity)) {
                        Fragment sendDialog = SendFragments.builder().sendData(selection).fullScreen(false).build();
                        showFragment(sendDialog, animated);
                    } else {
                        SendActivity_.intent(activity).sendData(selection).fromShare().flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).startForResult(-1);
                    }
                } catch (InvalidDataException e) {
                    DebugUtils.logException(e);
                }
                break;
            }
            case 4: {
                // The picker here and the location screen below each get a copy of all intent
                // extras as arguments.
                Fragment contactPickerFragment = new ContactPickerFragment();
                Bundle args = new Bundle();
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    args.putAll(extras);
                }
                contactPickerFragment.setArguments(args);
                showFragment(contactPickerFragment, animated);
                break;
            }
            case 11: {
                final Bundle extras = intent.getExtras();
                Fragment shareLocationFragment = new ShareLocationFragment();
                Bundle args = new Bundle();
                if (extras != null) {
                    args.putAll(extras);
                }
                shareLocationFragment.setArguments(args);
                showFragment(shareLocationFragment, animated);
                break;
            }
            case 9: {
                try {
                    App.checkProfile();
                    ICQProfile icqProfile = PopupRequests.getProfileFromExtras(intent.getExtras());
                    String contactId = intent.getStringExtra("contact_id");
                    ICQContact contact = icqProfile.findContact(contactId);
                    if (contact != null) {
                        App.getEventBus().post(new OpenCloseChatEvent(contact));
                        QuickChatFragment.Builder builder = QuickChatFragment.builder();
                        builder.args.putString("contactId", contactId);
                        final Fragment chatFragment = new QuickChatFragment();
                        chatFragment.setArguments(builder.args);
                        // Unlike the other screens, the quick chat animates only when the device
                        // has animations enabled, and the sidebar is left untouched.
                        animated = AndroidUtils.isAnimationEnabled(activity);
                        AppComponents.chatController.showFragment(activity, chatFragment, true, animated);
                        return;
                    }
                } catch (NoProfileException e) {
                    DebugUtils.logException(e);
                }
                break;
            }
            case 14: {
                final String contactId = intent.getStringExtra("contact_id");
                if (!TextUtils.isEmpty(contactId)) {
                    SmartChats.open(contactId, activity);
                }
                break;
            }
            case 5: {
                try {
                    App.checkProfile();
                    ICQProfile icqProfile = PopupRequests.getProfileFromExtras(intent.getExtras());
                    String aimId = intent.getStringExtra("contact_id");
                    ICQContact contact = icqProfile.findContact(aimId);
                    if (contact == null) {
                        // An unknown contact id falls back to the chats tab instead of opening a
                        // chat.
                        activity.selectTab(MainTabs.Tab.CHATS);
                    } else {
                        ChatController.openChat(activity, contact, intent.getExtras());
                    }
                } catch (NoProfileException e) {
                    DebugUtils.logException(e);
                }
                break;
            }
            case 6: {
                ProfileFragment profileFragment = ProfileFragments.builder().build();
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    profileFragment.setArguments(new Bundle(extras));
                }
                // The profile screen animates only when the manual-offline preference is unset.
                boolean isOnline = !App.getPrefs().getBoolean("manual_offline_flag", false);
                showFragment(profileFragment, isOnline);
                break;
            }
            case 15:
                Fragment sendInvite = InviteFragments.builder().build();
                showFragment(sendInvite, true);
                break;
            case 7:
                activity.clearFragments();
                activity.selectTab(MainTabs.Tab.CHATS);
                break;
            case 8:
            case 12: {
                final Bundle preferencesArgs = new Bundle();
                final BasePreferenceFragment preferenceFragment;
                final Uri prefsUri = intent.getData();
                if (prefsUri != null) {
                    final String uriStr = prefsUri.toString();
                    preferencesArgs.putString("extra_prefs_uri", uriStr);
                    // The data URI is cleared and the intent stored at once, so the stored intent
                    // no longer carries this preferences link.
                    intent.setData(null);
                    activity.setIntent(intent);

                    switch (uriStr) {
                        case "preferences://privacy":
                            preferenceFragment = new PrivacyPreferenceFragment();
                            break;
                        case "preferences://media":
                            preferenceFragment = new MediaPreferenceFragment();
                            break;
                        case "preferences://prefs":
                            preferenceFragment = new CommonPreferenceFragment();
                            break;
                        case "preferences://general":
                            preferenceFragment = new GeneralPreferenceFragment();
                            break;
                        case "preferences://notify":
                            preferenceFragment = new CommonPreferenceFragment();
                            break;
                        case "preferences://pinlock":
                            preferenceFragment = new PinLockPreferenceFragment();
                            break;
                        case "preferences://debug_log":
                            preferenceFragment = new CommonPreferenceFragment();
                            break;
                        case "preferences://sounds":
                            preferenceFragment = new SoundsPreferenceFragment();
                            break;
                        default:
                            preferenceFragment = null;
                            break;
                    }

                } else {
                    preferenceFragment = null;
                }

                if (preferenceFragment != null) {
                    preferenceFragment.setArguments(preferencesArgs);
                    AppComponents.chatController.showFragment(activity, preferenceFragment, true, true);
                } else {
                    if (startFor == 8) {
                        final MediaPreferenceFragment fragment = new MediaPreferenceFragment();
                        fragment.setArguments(preferencesArgs);
                        AppComponents.chatController.showFragment(activity, fragment, true, true);
                    } else {
                        final CommonPreferenceFragment fragment = new CommonPreferenceFragment();
                        fragment.setArguments(preferencesArgs);
                        AppComponents.chatController.showFragment(activity, fragment, true, true);
                    }
                }
                // Matches showFragment: the sidebar is closed only on single-pane layouts.
                if (!AndroidUtils.isMultiPane(activity)) {
                    closeSidebarOrBack();
                }
                break;
            }
            default:
                break;
        }
        // Stores the intent after all the edits above, such as removed extras and a cleared data
        // URI.
        activity.setIntent(intent);
    }

}
