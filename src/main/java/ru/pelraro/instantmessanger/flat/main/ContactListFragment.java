/*
 * On creation, starts connecting the current profile if it is offline; the view shows the contacts
 * through an ItemAdapter. Every start registers a contact-change handler and reloads. A reload
 * borrows a pooled list, fills it with all contacts, sorts it, turns the contacts into list items,
 * hands them to the adapter and returns the list to the pool. A tap opens the tapped contact's
 * chat.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import com.cyrevia.mobile.controller.ChatController;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.connection.ConnectionState;
import ru.pelraro.instantmessanger.contacts.ContactComparator;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.event.ContactChangedEvent;
import ru.pelraro.instantmessanger.flat.ContactListItem;
import ru.pelraro.instantmessanger.flat.ItemAdapter;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListType;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.eventbus.handlers.EventHandler;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.widget.ClickableAdapter;
import ru.pelraro.widget.recycler.RecyclerFragment;

/**
 * The main screen's list of the signed-in profile's contacts in ContactComparator order; it
 * connects the profile and redraws when a contact changes.
 */
public class ContactListFragment extends RecyclerFragment {
    /**
     * Set in onAttach, so the fragment works only inside MainActivity; any other host fails the
     * cast.
     */
    MainActivity activity;
    ItemAdapter<ContactListItem> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        // Only an OFFLINE profile is connected; a profile in any other state is left alone, and
        // with no profile nothing happens.
        if (profile != null && profile.getConnectionState() == ConnectionState.OFFLINE) {
            profile.connect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ClickableAdapter wraps the item adapter; the field keeps the inner adapter so reload and
        // the tap handler reach its items.
        adapter = new ItemAdapter<>(activity);
        recyclerView.setAdapter(new ClickableAdapter<>(adapter));
        // A tapped contact opens its chat on the main screen.
        listView.setOnItemClickListener(position -> {
            IMContact contact = adapter.getItem(position).getContact();
            // Rows without a contact ignore the tap.
            if (contact != null) {
                ChatController.openChat(getActivity(), contact, null);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any change to any contact rebuilds the whole list.
        eventBus.register(new EventHandler<ContactChangedEvent>(ContactChangedEvent.class) {
            @Override
            public void handle(ContactChangedEvent event) {
                reload();
            }
        });
        // Also reloads at once, so the list is current even if no change event came while the
        // fragment was stopped.
        reload();
    }

    @SuppressWarnings("unchecked")
    void reload() {
        // The list is borrowed from a shared pool and returned in finally, even if filling or
        // sorting throws. Because it can be handed out again after put, nothing may keep a
        // reference to this list object.
        FastArrayList list = AppComponents.listPool.get();
        try {
            AppComponents.contactListHelper.fill(list, ContactListType.ContactPredicates.allContactsFilter);
            // Sorting comes before transform, while the list still holds the filled contacts.
            Collections.sort(list, new ContactComparator());
            list.transform(ContactListType.TRANSFORMER);
            adapter.setItems(list);
        } finally {
            AppComponents.listPool.put(list);
        }
    }
}
