/*
 * Runs a contact picker screen: the list type taken from the mode argument fills the rows, and the
 * user either toggles contacts in a shared selection set or runs the mode's action on one contact.
 * The done action then edits a chat's members or creates a group chat from that set. onCreate
 * reads the mode, the chat and the initial contacts from the arguments. onActivityCreated seeds
 * the selection, onViewCreated wires the toolbar, search and adapter, and onViewStateRestored and
 * onResume reload the rows. While a conference's members are still loading, isReady holds reloads
 * back until ConferenceCallback reports success.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.core.AppComponents;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.callback.Callback;
import ru.pelraro.instantmessanger.contacts.ChatMemberSource;
import ru.pelraro.instantmessanger.contacts.ContactDescriptor;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.event.ContactChangedEvent;
import ru.pelraro.instantmessanger.event.ContactDeletedEvent;
import ru.pelraro.instantmessanger.flat.ContactItem;
import ru.pelraro.instantmessanger.flat.ContactListItem;
import ru.pelraro.instantmessanger.flat.ContactRowItem;
import ru.pelraro.instantmessanger.flat.CreateGroupChatItem;
import ru.pelraro.instantmessanger.flat.HeaderItem;
import ru.pelraro.instantmessanger.flat.ItemAdapter;
import ru.pelraro.instantmessanger.flat.ItemType;
import ru.pelraro.instantmessanger.flat.NonIcqContactItem;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListAction;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListType;
import ru.pelraro.instantmessanger.flat.menu.ContactMenuDialog;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.collections.CollectionUtils;
import ru.pelraro.toolkit.collections.Mapper;
import ru.pelraro.toolkit.eventbus.handlers.EventHandler;
import ru.pelraro.toolkit.observer.Observer;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.util.ui.SpacerView;
import ru.pelraro.widget.ClickableAdapter;
import ru.pelraro.widget.recycler.AddDecorationTask;
import ru.pelraro.widget.recycler.RecyclerFragment;

public class ContactPickerFragment extends RecyclerFragment {
    private final RecyclerView.OnScrollListener scrollListener;
    private final Observer profileListener;
    /**
     * Set to true only when the view is created without saved state, and cleared after the search
     * field has been expanded once in reloadContacts.
     */
    private boolean expandSearchOnStart;
    protected ICQProfile profile;
    /**
     * Armed by every search query change and consumed by ContactAdapter.notifyDataSetInvalidated,
     * which then picks the empty view and clears it.
     */
    boolean awaitingEmptyCheck;
    /**
     * True when the latest query is empty; notifyDataSetInvalidated then uses emptyView as the
     * empty view, otherwise chatEmptyView.
     */
    boolean emptyIsChatView;
    protected ChatMemberSource chat;
    /**
     * Read by the adapter to draw each row's checked state, and written by row clicks,
     * onActivityCreated, state restore and ConferenceCallback; as a HashSet it collapses equal
     * contacts.
     */
    final Set<IMContact> selectedContacts;
    ContactAdapter adapter;
    MenuItem searchMenuItem;
    ContactListAction mode;
    /**
     * Starts true and is false only while a conference's members load; reloadContacts returns at
     * once while it is false, and done returns in EDIT_CHAT mode.
     */
    private boolean isReady;
    private ViewGroup chatEmptyView;
    private ViewGroup emptyView;
    private Toolbar toolbar;
    private SearchView searchView;
    /**
     * When it holds exactly one contact, that contact is handed to the list type's fillList.
     */
    private List<IMContact> initialContacts;
    /**
     * Set from mode.getListType() in onCreate; it decides which rows are filled, the recents and
     * contact filters, and whether rows are selectable or checkable.
     */
    private ContactListType selectionPolicy;
    /**
     * Wraps reloadContacts so that the profile observer can hand the reload to TaskExecutor.
     */
    private final Runnable reloadTask;
    /**
     * Looks a descriptor up through the contact controller by its profile id and contact id.
     */
    private final Mapper<ContactDescriptor, IMContact> descriptorResolver;
    /**
     * Resolves an id against the current profile and yields null for an unknown id, which lets
     * filterNonNull in onCreate drop it.
     */
    private final Mapper<String, ContactDescriptor> contactIdResolver;

    /**
     * The listeners are built once and kept in final fields, so the same instances can later be
     * removed: the scroll listener in onPause, the profile listener by its subscription.
     */
    public ContactPickerFragment() {
        this.selectedContacts = new HashSet<>();
        this.emptyIsChatView = false;
        this.awaitingEmptyCheck = false;
        this.isReady = true;
        this.mode = ContactListAction.CREATE_CHAT;
        this.reloadTask = new Runnable() {
            
            @Override
            public final void run() {
                ContactPickerFragment.this.reloadContacts();
            }
        };
        this.scrollListener = new RecyclerView.OnScrollListener() {
            
            @Override
            public final void onScrollStateChanged(final RecyclerView recyclerView, final int n) {
                // Hide the keyboard as soon as the user starts dragging the list
                if (n == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AndroidUtils.hideSoftInput(ContactPickerFragment.this.searchView);
                }
            }
        };
        this.profileListener = new Observer() {
            
            @Override
            public final void call(final Object o, final Object o2) {
                // The observer does not reload directly; it hands reloadTask to TaskExecutor.
                TaskExecutor.execute(ContactPickerFragment.this.reloadTask);
            }
        };
        this.contactIdResolver = new Mapper<String, ContactDescriptor>() {
            
            @Override
            public final ContactDescriptor invoke(final String s) {
                // Depends on profile, which onCreate assigns before it resolves any ids.
                final IMContact contactById = ContactPickerFragment.this.profile.findContact(s);
                ContactDescriptor descriptor;
                if (contactById == null) {
                    descriptor = null;
                }
                else {
                    descriptor = contactById.getDescriptor();
                }
                return descriptor;
            }
        };
        this.descriptorResolver = new Mapper<ContactDescriptor, IMContact>() {
            
            @Override
            public final IMContact invoke(final ContactDescriptor contactDescriptor) {
                return AppComponents.contactController.getContact(contactDescriptor.profileId, contactDescriptor.contactId);
            }
        };
    }

    /**
     * Appends a section header row that carries the given text.
     */
    private static void addHeader(final FastArrayList<ContactListItem> fastArrayList, final String s) {
        fastArrayList.add(new HeaderItem(s));
    }

    private void attachScrollListener() {
        // Re-applies the current search query so that freshly set items are filtered the same way,
        // then adds the drag listener that onPause removes.
        filter(this.searchView.getQuery());
        this.listView.addOnScrollListener(this.scrollListener);
    }

    /**
     * Rebuilds the rows from a pooled list, hands them to the adapter, and every pooled list goes
     * back in a finally block.
     */
    private void reloadContacts() {
        if (!this.isReady) {
            return;
        }
        this.selectedContacts.size();
        IMContact imContact = null;
        // The single-contact hint is set only for a list of exactly one; zero contacts or two and
        // more leave it null.
        if (this.initialContacts != null) {
            if (this.initialContacts.size() == 1) {
                imContact = this.initialContacts.get(0);
            }
        }
        // Lists are borrowed from a shared pool and must be given back after use
        final FastArrayList filled = AppComponents.listPool.get();
        final boolean empty;
        try {
            // fillList writes the rows into filled, with the current selection, the chat and the
            // single-contact hint as inputs.
            this.selectionPolicy.fillList(filled, this.selectedContacts, this.chat, imContact);
            empty = filled.isEmpty();
            final Predicate<IMContact> recentsFilter = this.selectionPolicy.getRecentsFilter();
            // With no host, the adapter is left alone, but the pooled list still goes back in the
            // outer finally.
            if (this.getHost() != null) {
                if (recentsFilter == null) {
                    this.adapter.setItems(filled);
                }
                else {
                    final FastArrayList<ContactListItem> rows = AppComponents.listPool.get();
                    int createChatSlots;
                    if (this.mode == ContactListAction.CREATE_CHAT) {
                        createChatSlots = 1;
                    }
                    else {
                        createChatSlots = 0;
                    }
                    // The reserved capacity is one slot for the create-group row in CREATE_CHAT,
                    // two for headers, plus the filled rows; in CREATE_CHAT with 10 rows that is
                    // 13, and the recent rows appended later can grow the list further.
                    rows.ensureCapacity(createChatSlots + 2 + filled.size);
                    final FastArrayList recents = AppComponents.listPool.get();
                    try {
                        // Copies into recents only the items whose contact passes the recents
                        // filter; filled itself keeps every item.
                        filled.copyFiltered(new Predicate<ContactListItem>() {
                            @Override
                            public final boolean apply(final ContactListItem contactListItem) {
                                return recentsFilter.apply(contactListItem.getContact());
                            }
                        }, recents);
                        if (this.mode == ContactListAction.CREATE_CHAT) {
                            rows.add(new CreateGroupChatItem());
                        }
                        // Headers and the full section are added only when filled has items; with
                        // none, recents is empty too, so rows holds at most the create-group row.
                        if (filled.size > 0) {
                            addHeader(rows, this.getResources().getString(2131230922));
                            rows.addAll(AppComponents.contactListHelper.buildSection(filled));
                            addHeader(rows, this.getResources().getString(2131230928));
                        }
                        final FastArrayList recentRows = AppComponents.listPool.get();
                        // The second part is rebuilt only from the items that passed the recents
                        // filter, copied into recents above.
                        ContactListType.buildContactList(recents, recentRows);
                        rows.addAll(recentRows);
                        this.adapter.setItems(rows);
                        AppComponents.listPool.put(recentRows);
                    }
                    finally {
                        AppComponents.listPool.put(recents);
                        AppComponents.listPool.put(rows);
                    }
                }
                // createChatMode and manyRows are 0/1 flags; only their combination with
                // expandSearchOnStart matters.
                int createChatMode;
                if (this.mode == ContactListAction.CREATE_CHAT) {
                    createChatMode = 1;
                }
                else {
                    createChatMode = 0;
                }
                int manyRows;
                // The count covers every adapter row, headers and the create-group row included:
                // 51 rows enable the expansion, 50 do not.
                if (this.adapter.getCount() > 50) {
                    manyRows = 1;
                }
                else {
                    manyRows = 0;
                }
                // Open the search field right away when there are many contacts to pick from
                if (this.expandSearchOnStart && createChatMode != 0 && manyRows != 0) {
                    this.searchMenuItem.expandActionView();
                    // Clearing the flag limits the expansion to once per fresh view.
                    this.expandSearchOnStart = false;
                    AndroidUtils.showSoftInputSoon(this.searchView);
                }
                // Re-filters the new items by the current query.
                this.attachScrollListener();
            }
        }
        finally {
            // Goes back to the pool even when fillList or the adapter update throws.
            AppComponents.listPool.put(filled);
        }
        // Runs whether or not the adapter was updated; it hides any progress that onCreate showed
        // while members loaded.
        if (this.chatActivity != null) {
            this.chatActivity.hideProgress();
            this.selectedContacts.size();
            // When fillList produced no rows, chatEmptyView is hidden and emptyView becomes the
            // list's empty view.
            if (empty) {
                AndroidUtils.setVisibleOrGone(this.chatEmptyView, false);
                this.setEmptyView(this.emptyView);
            }
        }
    }

    /**
     * The done action: the chat's members become the picked contacts (EDIT_CHAT, once they are
     * loaded), or a group chat of the picked contacts is made and opened. Nothing picked or
     * changed does nothing.
     */
    final void done() {
        if (this.mode == ContactListAction.EDIT_CHAT) {
            // Collects the chat's current member ids; each picked id found here is removed, so the
            // ids left over are members to drop.
            final Set<String> members = new HashSet<>();
            for (final IMContact member : this.chat.getMembers()) {
                members.add(member.getContactId());
            }
            // Picked ids that are not current members become additions. With members {a, b} and
            // picked {b, c}, added is [c] and members is left as {a}.
            final List<String> added = new ArrayList<>();
            for (final IMContact contact : this.selectedContacts) {
                if (!members.remove(contact.getContactId())) {
                    added.add(contact.getContactId());
                }
            }
            // No additions and no removals means nothing to send; the isReady check also stops an
            // edit while members are still loading.
            if (!this.isReady || (added.isEmpty() && members.isEmpty())) {
                return;
            }
            AppComponents.groupController.editMembers(this.chat, added, members, new Callback<Object>() {
                @Override
                public void onSuccess(final Object result) {
                    // The fragment closes only if it is still attached when the edit succeeds.
                    if (ContactPickerFragment.this.isAdded()) {
                        ContactPickerFragment.this.finish();
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
        else if (!this.selectedContacts.isEmpty()) {
            // The whole selection goes to createChat; on success the new chat is opened through
            // the CREATE_CHAT action.
            AppComponents.groupController.createChat(this.profile, this.selectedContacts, new Callback<IMContact>() {
                @Override
                public void onSuccess(final IMContact chat) {
                    if (ContactPickerFragment.this.isAdded()) {
                        ContactListAction.CREATE_CHAT.performAction(chat, ContactPickerFragment.this.chatActivity);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    final void filter(final CharSequence charSequence) {
        // The query is handed to the adapter's filter.
        this.adapter.getFilter().filter(charSequence);
    }

    private void addSelectedContacts(final Collection<? extends IMContact> collection) {
        // Adds to the set, so contacts already picked are not counted twice.
        this.selectedContacts.addAll(collection);
    }

    @Override
    public final boolean isSearchEnabled() {
        return true;
    }

    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // The chat's members take precedence over the initial contacts; with neither, the
        // selection stays empty. If members are still loading, ConferenceCallback adds them later.
        if (this.chat != null) {
            this.addSelectedContacts(this.chat.getMembers());
        }
        else {
            if (this.initialContacts == null) {
                return;
            }
            this.addSelectedContacts(this.initialContacts);
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        try {
            // A missing or empty mode keeps CREATE_CHAT; an unknown name makes valueOf throw
            // IllegalArgumentException, which is caught, so the default also stays.
            final String modeName = this.getArguments().getString("mode");
            if (!TextUtils.isEmpty(modeName)) {
                this.mode = ContactListAction.valueOf(modeName);
            }
        }
        catch (IllegalArgumentException ex) {}
        final Bundle args = this.getArguments();
        // Every contact id in the arguments is resolved against this current profile.
        this.profile = AppComponents.profileController.getCurrentProfile();
        final String chatId = args.getString("chat_id");
        if (!TextUtils.isEmpty(chatId)) {
            this.chat = (ChatMemberSource)this.profile.findContact(chatId);
        }
        ArrayList<ContactDescriptor> list = new ArrayList<>();
        // A selected_contacts array takes precedence over a single contact_id, and unknown ids are
        // dropped; contact_id alone gives a list of one when it is found and an empty list
        // otherwise.
        if (args.containsKey("selected_contacts")) {
            list = (ArrayList<ContactDescriptor>)CollectionUtils.fromArray(args.getStringArray("selected_contacts")).map(this.contactIdResolver).filterNonNull().toList();
        }
        else {
            final String contactId = args.getString("contact_id");
            if (!TextUtils.isEmpty(contactId)) {
                final IMContact contactById = this.profile.findContact(contactId);
                if (contactById != null) {
                    list = new ArrayList<ContactDescriptor>(1);
                    list.add(contactById.getDescriptor());
                }
            }
        }
        // onViewCreated checks the same mode.getListType() value for null before it builds the
        // toolbar.
        this.selectionPolicy = this.mode.getListType();
        final ContactDescriptor contactDescriptor = this.getArguments().getParcelable("chat");
        // A chat descriptor in the arguments replaces any chat found from chat_id, but only when
        // it resolves to a conference; any other contact type is reported and the chat is left as
        // it was.
        if (contactDescriptor != null) {
            final IMContact contact = AppComponents.contactController.getContact(contactDescriptor.profileId, contactDescriptor.contactId);
            if (contact != null) {
                if (contact.isConference()) {
                    final ChatMemberSource chat = (ChatMemberSource)contact;
                    // With members not yet loaded, reloads are held back and progress is shown;
                    // ConferenceCallback restores isReady and reloads once loading succeeds.
                    if (!(this.chat = chat).isMembersLoaded()) {
                        this.isReady = false;
                        ((ChatActivity)this.getHostActivity()).showProgress(2131231464);
                        chat.getProfile().loadConference(chat.getContactId(), new ConferenceCallback(this));
                    }
                }
                else {
                    DebugUtils.report(new IllegalArgumentException("contact should be IMConference type, was " + contact.getClass()));
                }
            }
        }
        if (list != null) {
            // The initial contacts are the resolved descriptors, kept in the order of the
            // arguments.
            this.initialContacts = CollectionUtils.from(list).map(this.descriptorResolver).toList();
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(2130903232, viewGroup, false);
        // The root view's id is set to the list type's title resource id.
        view.setId(this.selectionPolicy.getTitleResId());
        return view;
    }

    @Override
    public final void onDestroyView() {
        // Drops the context menu listener that onViewCreated set on the recycler view.
        this.recyclerView.setOnCreateContextMenuListener(null);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Hides the keyboard and removes the scroll listener that attachScrollListener added.
        AndroidUtils.hideSoftInput(this.searchView);
        this.listView.removeOnScrollListener(this.scrollListener);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-adds the scroll listener and rebuilds the rows each time the fragment resumes.
        this.attachScrollListener();
        this.reloadContacts();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the selection as parcelable descriptors under selected_contacts;
        // onViewStateRestored reads them back from the saved state, while onCreate reads the same
        // key from the arguments as a string array.
        final ArrayList<ContactDescriptor> list = new ArrayList<>(this.selectedContacts.size());
        for (final IMContact contact : this.selectedContacts) {
            list.add(contact.getDescriptor());
        }
        bundle.putParcelableArrayList("selected_contacts", list);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A ContactChangedEvent redraws only when the changed contact passes the list type's
        // filter; a deleted contact reloads the list without it.
        this.eventBus.register(new EventHandler<ContactChangedEvent>(ContactChangedEvent.class) {
            @Override
            public final void handle(final ContactChangedEvent o) {
                if (ContactPickerFragment.this.selectionPolicy.getContactFilter().apply(o.contact)) {
                    ContactPickerFragment.this.adapter.notifyDataSetChanged();
                }
                return;
            }
        });
        this.eventBus.register(new EventHandler<ContactDeletedEvent>(ContactDeletedEvent.class) {
            @Override
            public final void handle(final ContactDeletedEvent o) {
                ContactPickerFragment.this.reloadContacts();
            }
        });
        // Only the ignore list observes profile events; wrapping the removal in a Subscription on
        // the event bus ties it to the bus's other registrations.
        if (this.mode == ContactListAction.IGNORE_LIST) {
            ICQProfile.profileEvents.addListener(this.profileListener);
            this.eventBus.add(new Subscription() {
                @Override
                public final void unregister() {
                    ICQProfile.profileEvents.removeListener(ContactPickerFragment.this.profileListener);
                }
            });
        }
    }

    @Override
    public final void onViewCreated(final View parent, final Bundle bundle) {
        super.onViewCreated(parent, bundle);
        // The toolbar, search field and menu are set up only when the mode has a list type.
        if (this.mode.getListType() != null) {
            this.toolbar = (Toolbar)parent.findViewById(2131689738);
            this.toolbar.inflateMenu(2131820546);
            this.searchMenuItem = this.toolbar.getMenu().findItem(2131689972);
            // Done shows where picked contacts make or change a chat.
            this.toolbar.getMenu().findItem(R.id.picker_done).setVisible(this.selectionPolicy.isSelectable());
            this.searchView = (SearchView)MenuItemCompat.getActionView(this.searchMenuItem);
            this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(final String s) {
                    return false;
                }

                @Override
                public final boolean onQueryTextChange(final String s) {
                    // Each change filters the list, records whether the query is now empty, and
                    // arms the empty-view choice made in notifyDataSetInvalidated.
                    ContactPickerFragment.this.filter(s);
                    ContactPickerFragment.this.emptyIsChatView = TextUtils.isEmpty(s);
                    ContactPickerFragment.this.awaitingEmptyCheck = true;
                    return true;
                }
            });
            // Pull the search field closer to the toolbar's left edge
            final View child = ((ViewGroup)this.searchView.getChildAt(0)).getChildAt(2);
            ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).leftMargin = -AndroidUtils.dpToPx(8);
            child.requestLayout();
            this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(final MenuItem menuItem) {
                    // The search item expands the search field, done runs done(), and any other
                    // item is reported as unhandled.
                    switch (menuItem.getItemId()) {
                        default: {
                            return false;
                        }
                        case 2131689972: {
                            return ContactPickerFragment.this.searchMenuItem.expandActionView();
                        }
                        case R.id.picker_done: {
                            ContactPickerFragment.this.done();
                            return true;
                        }
                    }
                }
            });
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    ContactPickerFragment.this.finish();
                }
            });
            // The ignore list gets its own title resource; every other mode shares one title.
            final boolean ignoreList = this.mode == ContactListAction.IGNORE_LIST;
            final Toolbar toolbar = this.toolbar;
            int titleResId;
            if (ignoreList) {
                titleResId = 2131231059;
            }
            else {
                titleResId = 2131230928;
            }
            toolbar.setTitle(titleResId);
        }
        final View recyclerView = this.recyclerView;
        // The adapter is kept across view recreation because the field outlives the view; only its
        // ClickableAdapter wrapper is new each time.
        if (this.adapter == null) {
            this.adapter = new ContactAdapter(this.getHostActivity());
        }
        this.recyclerView.setAdapter(new ClickableAdapter<>(this.adapter));
        final SpacerView spacerView = new SpacerView(this.getHostActivity(), AndroidUtils.dpToPx(8));
        // The spacer decoration is added through TaskExecutor.
        TaskExecutor.execute(new AddDecorationTask(this.listView, spacerView));
        recyclerView.setOnCreateContextMenuListener(this);
        this.listView.setOnItemLongClickListener(new ClickableAdapter.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(final int n) {
                // Positions past the adapter's count are not handled; rows without a contact, such
                // as headers, consume the long click but open no menu.
                if (n >= ContactPickerFragment.this.adapter.getCount()) {
                    return false;
                }
                final IMContact contact = ContactPickerFragment.this.adapter.getItem(n).getContact();
                if (contact != null) {
                    new ContactMenuDialog(ContactPickerFragment.this.chatActivity, contact).show();
                }
                return true;
            }
        });
        this.emptyView = (ViewGroup)parent.findViewById(2131690073);
        // Checkable list types get an empty emptyView; for the others, a tap on it lets the list
        // type launch a chat.
        if (this.selectionPolicy.isCheckable()) {
            this.emptyView.removeAllViews();
        }
        else {
            this.emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    ContactPickerFragment.this.selectionPolicy.launchChat(ContactPickerFragment.this.getHostActivity());
                }
            });
        }
        this.listView.setOnItemClickListener(new ClickableAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(final int n) {
                // Clicks that arrive after the fragment is detached are ignored.
                if (!ContactPickerFragment.this.isAdded()) {
                    return;
                }
                if (ContactPickerFragment.this.adapter.getItemViewType(n) == ItemType.Contact.ordinal()) {
                    final IMContact contact = ((ContactItem)ContactPickerFragment.this.adapter.getItem(n)).getContact();
                    // Selectable list types toggle the contact in the selection and redraw every
                    // row; the others run the mode's action on the contact.
                    if (ContactPickerFragment.this.selectionPolicy.isSelectable()) {
                        final ContactPickerFragment fragment = ContactPickerFragment.this;
                        final boolean select = !ContactPickerFragment.this.selectedContacts.contains(contact);
                        if (select) {
                            if (!fragment.selectedContacts.contains(contact)) {
                                fragment.selectedContacts.add(contact);
                            }
                        }
                        else {
                            fragment.selectedContacts.remove(Collections.singletonList(contact).get(0));
                        }
                        fragment.recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    else {
                        final ContactPickerFragment fragment = ContactPickerFragment.this;
                        fragment.mode.performAction(contact, fragment.chatActivity);
                    }
                }
                else if (ContactPickerFragment.this.adapter.getItemViewType(n) == ItemType.CreateGroupChatButton.ordinal()) {
                    final CreateGroupChatItem createGroupChatItem = (CreateGroupChatItem)ContactPickerFragment.this.adapter.getItem(n);
                    // The keyboard is hidden before the create-group item handles the click.
                    AndroidUtils.hideSoftInput(ContactPickerFragment.this.searchView);
                    createGroupChatItem.onClick(ContactPickerFragment.this.getHostActivity());
                }
                else if (ContactPickerFragment.this.adapter.getItemViewType(n) == ItemType.NonIcqContact.ordinal()) {
                    ((NonIcqContactItem)ContactPickerFragment.this.adapter.getItem(n)).onClick(ContactPickerFragment.this.getHostActivity());
                }
            }
        });
        // Both empty views start hidden; reloadContacts or notifyDataSetInvalidated later decides
        // which one becomes the empty view.
        this.chatEmptyView = (ViewGroup)parent.findViewById(2131690074);
        AndroidUtils.setVisibleOrGone(this.chatEmptyView, false);
        AndroidUtils.setVisibleOrGone(this.emptyView, false);
        // Only a fresh creation, without saved state, asks for the search field to be expanded.
        if (bundle == null) {
            this.expandSearchOnStart = true;
        }
    }

    @Override
    public final void onViewStateRestored(final Bundle bundle) {
        super.onViewStateRestored(bundle);
        if (bundle != null) {
            // With saved state, the selection seeded in onActivityCreated is replaced by the saved
            // descriptors, and those that no longer resolve to a contact are dropped.
            this.selectedContacts.clear();
            final ArrayList<ContactDescriptor> parcelableArrayList = bundle.getParcelableArrayList("selected_contacts");
            if (parcelableArrayList != null) {
                final ArrayList<IMContact> list = new ArrayList<IMContact>(parcelableArrayList.size());
                for (final ContactDescriptor contactDescriptor : parcelableArrayList) {
                    final IMContact contact = AppComponents.contactController.getContact(contactDescriptor.profileId, contactDescriptor.contactId);
                    if (contact != null) {
                        list.add(contact);
                    }
                }
                this.selectedContacts.addAll(list);
            }
        }
        // Rows are rebuilt whether or not there was saved state; onResume rebuilds them again
        // afterwards.
        this.reloadContacts();
    }

    /**
     * Serves ContactListItem rows, taking view types from each item's ItemType ordinal and stable
     * ids from the item's own id.
     */
    final class ContactAdapter extends ItemAdapter<ContactListItem>
    {
        public ContactAdapter(final Context context) {
            super(context);
        }
        
        @Override
        public final long getItemId(final int n) {
            return this.getItem(n).getId();
        }

        public final int getViewTypeCount() {
            return ItemType.getCount();
        }

        @Override
        public final int getItemViewType(final int n) {
            return this.getItem(n).getViewType().ordinal();
        }

        @Override
        public final View getView(final int n, View view, final ViewGroup viewGroup) {
            // Contact and NonIcqContact rows take the ContactRowItem path below; separator and
            // create-group rows use their item's generic holder; any other type returns the passed
            // view unchanged.
            final int itemViewType = this.getItemViewType(n);
            knownType: {
                if (itemViewType != ItemType.Contact.ordinal()) {
                    if (itemViewType != ItemType.NonIcqContact.ordinal()) {
                        if (itemViewType != ItemType.ContactListSeparator.ordinal()) {
                            if (itemViewType != ItemType.CreateGroupChatButton.ordinal()) {
                                break knownType;
                            }
                        }
                        final ContactListItem contactListItem = this.getItem(n);
                        boolean noView = true;
                        ContactListItem.Holder holder;
                        if (view != null) {
                            noView = false;
                        }
                        // A new holder is created only when there is no view to reuse; otherwise
                        // the item fetches the holder from the recycled view.
                        if (noView) {
                            holder = contactListItem.getViewType().createHolder(this.context, viewGroup);
                            view = holder.getView();
                        }
                        else {
                            holder = contactListItem.getHolder(view);
                        }
                        holder.bind(contactListItem);
                        return view;
                    }
                }
                final ContactRowItem contactRowItem = (ContactRowItem)this.getItem(n);
                final IMContact contact = contactRowItem.getContact();
                final ContactRowItem.Holder rowHolder;
                if (view == null) {
                    rowHolder = (ContactRowItem.Holder)contactRowItem.getViewType().createHolder(this.context, viewGroup);
                    view = rowHolder.view;
                }
                else {
                    rowHolder = (ContactRowItem.Holder)contactRowItem.getHolder(view);
                }
                // The checked state comes from selectedContacts, so notifyDataSetChanged after a
                // toggle redraws it.
                rowHolder.bind(contact, ContactPickerFragment.this.selectionPolicy.isSelectable(), ContactPickerFragment.this.selectedContacts.contains(contact));
                rowHolder.contactView.setOfficialAccount(contact.isOfficialAccount());
                this.bindHolder(rowHolder, n);
                return view;
            }
            return view;
        }
        
        @Override
        public final boolean hasStableIds() {
            return true;
        }
        
        @Override
        public final void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            // Acts once per search query change: an empty query shows emptyView as the empty view,
            // and any other query shows chatEmptyView, hiding the other view in both cases.
            if (ContactPickerFragment.this.awaitingEmptyCheck && ContactPickerFragment.this.isAdded()) {
                if (ContactPickerFragment.this.emptyIsChatView) {
                    AndroidUtils.setVisibleOrGone(ContactPickerFragment.this.chatEmptyView, false);
                    ContactPickerFragment.this.setEmptyView(ContactPickerFragment.this.emptyView);
                }
                else {
                    AndroidUtils.setVisibleOrGone(ContactPickerFragment.this.emptyView, false);
                    ContactPickerFragment.this.setEmptyView(ContactPickerFragment.this.chatEmptyView);
                }
                ContactPickerFragment.this.awaitingEmptyCheck = false;
            }
        }
    }
    
    /**
     * Holds the fragment weakly and does nothing when the fragment has been collected or is no
     * longer attached.
     */
    private static final class ConferenceCallback extends Callback
    {
        private final WeakReference<ContactPickerFragment> fragmentRef;
        
        ConferenceCallback(final ContactPickerFragment referent) {
            this.fragmentRef = new WeakReference<ContactPickerFragment>(referent);
        }
        
        @Override
        public final void onFailure() {
            final ContactPickerFragment contactPickerFragment = this.fragmentRef.get();
            if (contactPickerFragment != null && contactPickerFragment.isAdded()) {
                final ChatActivity chatActivity = (ChatActivity)contactPickerFragment.getHostActivity();
                chatActivity.hideProgress();
                AndroidUtils.showToast(chatActivity, 2131231011, true);
                chatActivity.finish();
            }
        }

        @Override
        public final void onSuccess(final Object o) {
            final ContactPickerFragment contactPickerFragment = this.fragmentRef.get();
            if (contactPickerFragment != null && contactPickerFragment.isAdded()) {
                contactPickerFragment.addSelectedContacts(contactPickerFragment.chat.getMembers());
                contactPickerFragment.isReady = true;
                contactPickerFragment.reloadContacts();
            }
        }
    }
}
