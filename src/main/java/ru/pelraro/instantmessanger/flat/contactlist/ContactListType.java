/*
 * Describes each contact picker list: the predicate that picks its contacts, an optional recents
 * predicate, whether rows are selectable or checkable, its title resource and how the list gets
 * filled. fillList is the main path. filterAvailableContacts prunes the caller's set,
 * contactListHelper fills the list through the chosen predicate, and sortItems wraps each contact
 * in a row item and sorts the rows. The static buildContactList splits finished items into groups
 * in an output list, borrowing scratch lists from the shared listPool and returning them
 * afterwards. The ContactPredicates filters are static and shared by all constants.
 */
package ru.pelraro.instantmessanger.flat.contactlist;

import android.app.Activity;

import com.google.common.base.Predicate;
import com.cyrevia.mobile.controller.ChatController;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.pelraro.instantmessanger.contacts.ChatMemberSource;
import ru.pelraro.instantmessanger.contacts.ContactComparator;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.ContactItem;
import ru.pelraro.instantmessanger.flat.ContactListItem;
import ru.pelraro.instantmessanger.flat.ListItem;
import ru.pelraro.instantmessanger.flat.PhoneContactItem;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.FastArrayList;

public enum ContactListType {
    ACTIVE {
        public final Predicate<IMContact> getContactFilter() {
            return ContactPredicates.activeFilter;
        }

        public final Predicate<IMContact> getRecentsFilter() {
            return ContactPredicates.recentsFilter;
        }

        public final boolean isSelectable() {
            return true;
        }

        public final int getTitleResId() {
            return 2131689479;
        }

        // ACTIVE and CHAT_MEMBERS_FOR_CREATION prune contacts unknown to the first profile from
        // the caller's set; every other constant keeps the default no-op.
        protected final void filterAvailableContacts(Set<IMContact> set) {
            removeUnknownContacts(set);
        }

        // Only ACTIVE overrides launchChat; for every other constant it does nothing.
        public final void launchChat(Activity activity) {
            ChatController.openGroupChatCreation(activity);
        }
    },

    CHAT_MEMBERS_FOR_EDIT {
        public final void fillList(FastArrayList<ListItem> list, Set<IMContact> set, final ChatMemberSource chatMemberSource, IMContact imContact) {
            // CHAT_MEMBERS_FOR_EDIT doesn't override filterAvailableContacts, so this call leaves
            // the set unchanged; the narrowing happens in the predicate below instead.
            filterAvailableContacts(set);

            ru.pelraro.core.AppComponents.contactListHelper.fill(list, new Predicate<IMContact>() {
                @Override
                public boolean apply(IMContact imContact) {
                    return ContactPredicates.activeFilter.apply(imContact)
                            && !chatMemberSource.hasMember(imContact.getContactId())
                            && !imContact.getProfile().isBlocked(imContact);
                }
            });

            sortItems(list);
        }

        public final Predicate<IMContact> getContactFilter() {
            return ContactPredicates.activeFilter;
        }

        public final Predicate<IMContact> getRecentsFilter() {
            return ContactPredicates.recentsFilter;
        }

        public final boolean isSelectable() {
            return true;
        }

        public final int getTitleResId() {
            return 2131689488;
        }

        public final boolean isCheckable() {
            return true;
        }
    },

    CHAT_MEMBERS_FOR_CREATION {
        public final void fillList(FastArrayList<ListItem> list, Set<IMContact> set, final ChatMemberSource chatMemberSource, final IMContact selfItem) {
            // The caller's set is trimmed twice: first to contacts the first profile knows, then
            // to contacts that also ended up in the list.
            removeUnknownContacts(set);

            ru.pelraro.core.AppComponents.contactListHelper.fill(list, ContactPredicates.activeFilter);
            ((FastArrayList) list).addIfAbsent(selfItem, new ContactComparator());

            // Copies the set, then strips every list entry from the copy, leaving the entries the
            // list lacks. Example: set {A, B, C} and list {A, C, self} leave {B}, and removeAll
            // then shrinks the set to {A, C}.
            Set<IMContact> intersection = new HashSet<>(set);
            for (int i = list.size - 1; i >= 0; i--) {
                intersection.remove(list.get(i));
            }
            set.removeAll(intersection);
            
            sortItems(list);
        }

        public final Predicate<IMContact> getContactFilter() {
            return ContactPredicates.activeFilter;
        }

        public final Predicate<IMContact> getRecentsFilter() {
            return ContactPredicates.recentsFilter;
        }

        public final boolean isSelectable() {
            return true;
        }

        public final int getTitleResId() {
            return 2131689487;
        }

        protected final void filterAvailableContacts(Set<IMContact> set) {
            removeUnknownContacts(set);
        }

        public final boolean isCheckable() {
            return true;
        }
    },

    IGNORED {
        public final Predicate<IMContact> getContactFilter() {
            return ContactPredicates.ignoredFilter;
        }

        public final boolean isSelectable() {
            return false;
        }

        public final int getTitleResId() {
            return 2131689511;
        }

        public final boolean isCheckable() {
            return true;
        }
    },

    ALL_CONTACTS {
        public final Predicate<IMContact> getContactFilter() {
            return ContactPredicates.allContactsFilter;
        }

        public final boolean isSelectable() {
            return false;
        }

        public final int getTitleResId() {
            return 2131689483;
        }
    },

    ALL_CONTACTS_WITH_RECENTS {
        public final Predicate<IMContact> getContactFilter() {
            return ContactPredicates.allContactsFilter;
        }

        public final Predicate<IMContact> getRecentsFilter() {
            return ContactPredicates.recentsFilter;
        }

        public final boolean isSelectable() {
            return false;
        }

        public final int getTitleResId() {
            return 2131689483;
        }
    },

    FILESHARING_ALL_CONTACTS {
        public final Predicate<IMContact> getContactFilter() {
            return ContactPredicates.fileSharingFilter;
        }

        public final Predicate<IMContact> getRecentsFilter() {
            return ContactPredicates.recentsFilter;
        }

        public final boolean isSelectable() {
            return false;
        }

        public final int getTitleResId() {
            return 2131689483;
        }
    };

    /**
     * Only the first profile, cast to ICQProfile, is consulted. Temporary contacts are always
     * kept, and any other contact this profile can't find by id is removed through the iterator,
     * which allows removal during the loop. With no profiles the set stays as it is.
     */
    protected static void removeUnknownContacts(Set<IMContact> contacts) {
        List<?> profiles = ru.pelraro.core.AppComponents.profileController.profiles;
        int size = profiles.size();
        if (size > 0) {
            ICQProfile icqProfile = (ICQProfile) profiles.get(0);
            Iterator<IMContact> it = contacts.iterator();
            while (it.hasNext()) {
                IMContact contact = it.next();
                if (!contact.isTemporary()) {
                    if (icqProfile.findContact(contact.getContactId()) == null) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Two items with contacts are ordered by ContactComparator.compareContacts on name and contact
     * id. An item without a contact sorts before one with a contact, and two contactless items
     * compare equal. Example: a contact item against a contactless one returns 1, so the
     * contactless item comes first.
     */
    static final Comparator<ListItem> CONTACTS_ITEM_COMPARATOR = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem item1, ListItem item2) {
            IMContact contact1 = item1.getContact();
            IMContact contact2 = item2.getContact();

            if (contact1 != null && contact2 != null) {
                return ContactComparator.compareContacts(item1.getName(), contact1.getContactId(), item2.getName(), contact2.getContactId());
            }

            if (contact1 != null) {
                return 1;
            }

            if (contact2 != null) {
                return -1;
            }

            return 0;
        }
    };

    /**
     * Phone contacts become PhoneContactItem rows; every other contact becomes a ContactItem.
     */
    public static final com.google.common.base.Function<IMContact, ContactListItem> TRANSFORMER = new com.google.common.base.Function<IMContact, ContactListItem>() {
        @Override
        public ContactListItem apply(IMContact imContact) {
            return imContact.isPhoneContact() ? new PhoneContactItem(imContact) : new ContactItem(imContact);
        }
    };

    /**
     * CHAT_MEMBERS_FOR_EDIT and CHAT_MEMBERS_FOR_CREATION override this. Only the edit variant
     * reads chatMemberSource, and only the creation variant reads the last argument.
     */
    public void fillList(FastArrayList<ListItem> list, Set<IMContact> set, ChatMemberSource chatMemberSource, IMContact imContact) {
        filterAvailableContacts(set);

        ru.pelraro.core.AppComponents.contactListHelper.fill(list, getContactFilter());

        sortItems(list);
    }

    protected void filterAvailableContacts(final Set<IMContact> set) {
        // do nothing by default
    }

    /**
     * The transform has to run first, because the comparator calls getContact and getName on
     * ListItems.
     */
    private static void sortItems(FastArrayList<ListItem> list) {
        list.transform(TRANSFORMER);
        list.sort(CONTACTS_ITEM_COMPARATOR);
    }

    public abstract Predicate<IMContact> getContactFilter();

    /**
     * Null for IGNORED and ALL_CONTACTS, which don't override it; every other constant returns
     * recentsFilter.
     */
    public Predicate<IMContact> getRecentsFilter() {
        return null;
    }

    /**
     * True only for ACTIVE and the two chat-member lists.
     */
    public abstract boolean isSelectable();

    public abstract int getTitleResId();

    /**
     * True for CHAT_MEMBERS_FOR_EDIT, CHAT_MEMBERS_FOR_CREATION and IGNORED; false for the rest.
     */
    public boolean isCheckable() {
        return false;
    }

    public void launchChat(Activity activity) {

    }

    /*
     * Splits the items into groups and writes them to out in this order: self contacts,
     * favorite contacts, other contacts that are not phone contacts, phone contacts.
     * Every group is sorted with CONTACTS_ITEM_COMPARATOR.
     */
    public static void buildContactList(FastArrayList<ListItem> in, FastArrayList<ListItem> out) {
        Comparator<ListItem> comparator = CONTACTS_ITEM_COMPARATOR;

        // Each scratch list comes from listPool and goes back with put once its items are copied
        // to out. The list passed as in belongs to the caller and is partitioned and sorted in
        // place.
        FastArrayList<ListItem> selfList = ru.pelraro.core.AppComponents.listPool.get();
        in.partition(new Predicate<ListItem>() {
            @Override
            public boolean apply(ListItem item) {
                IMContact imContact = item.getContact();
                return imContact != null && AndroidUtils.isSelfContact(imContact);
            }
        }, selfList);

        in.sort(comparator);
        // setItems starts out with the first group, and each later group is appended with
        // addItems, so the order of these calls fixes the order of the groups.
        out.setItems(in);

        FastArrayList<ListItem> temporaryContact = ru.pelraro.core.AppComponents.listPool.get();
        selfList.partition(new Predicate<ListItem>() {
            @Override
            public boolean apply(ListItem input) {
                IMContact imContact = input.getContact();
                return imContact != null && imContact.isFavorite() && !AndroidUtils.isSelfContact(imContact);
            }
        }, temporaryContact);

        selfList.sort(comparator);
        out.addItems(selfList);
        ru.pelraro.core.AppComponents.listPool.put(selfList);

        FastArrayList<ListItem> nonEditableContacts = ru.pelraro.core.AppComponents.listPool.get();
        temporaryContact.partition(new Predicate<ListItem>() {
            @Override
            public boolean apply(ListItem item) {
                IMContact imContact = item.getContact();
                return imContact != null && !imContact.isPhoneContact();
            }
        }, nonEditableContacts);

        temporaryContact.sort(comparator);
        out.addItems(temporaryContact);
        ru.pelraro.core.AppComponents.listPool.put(temporaryContact);

        // The last scratch list is sorted and appended like the others and is only returned to the
        // pool after that copy.
        nonEditableContacts.sort(comparator);
        out.addItems(nonEditableContacts);
        ru.pelraro.core.AppComponents.listPool.put(nonEditableContacts);
    }

    public static final class ContactPredicates {
        /**
         * Passes only authorized, visible, non-temporary contacts that are not chats, phone or
         * service contacts, ignored, deleted or the profile's own account, found by comparing
         * profileId with the contact id.
         */
        public static final Predicate<IMContact> activeFilter = new Predicate<IMContact>() {
            @Override
            public boolean apply(IMContact imContact) {
                return !imContact.isChat()
                        && !imContact.isPhoneContact()
                        && !imContact.isServiceContact()
                        && imContact.isAuthorized()
                        && !imContact.isTemporary()
                        && !imContact.isIgnored()
                        && !imContact.isDeleted()
                        && !imContact.getProfile().profileData.profileId.equals(imContact.getContactId())
                        && imContact.isVisible();
            }
        };

        /**
         * Runs the same checks as activeFilter except that chats may pass, though a chat still
         * fails when it is closed, read-only or locked.
         */
        public static final Predicate<IMContact> activeEditableFilter = new Predicate<IMContact>() {
            @Override
            public boolean apply(IMContact imContact) {
                boolean result = !imContact.isPhoneContact()
                        && !imContact.isServiceContact()
                        && imContact.isAuthorized()
                        && !imContact.isTemporary()
                        && !imContact.isIgnored()
                        && !imContact.isDeleted()
                        && !imContact.getProfile().profileData.profileId.equals(imContact.getContactId())
                        && imContact.isVisible();

                if (result && imContact.isChat()) {
                    // The cast holds only if every contact whose isChat returns true is a
                    // ChatMemberSource.
                    ChatMemberSource chatContact = (ChatMemberSource) imContact;
                    result = !chatContact.isClosed()
                            && !chatContact.isReadOnly()
                            && !chatContact.chatInfo.locked;
                }

                return result;
            }
        };

        public static final Predicate<IMContact> ignoredFilter = new Predicate<IMContact>() {
            @Override
            public boolean apply(IMContact imContact) {
                // Checks only the ignored and deleted flags; visibility and temporary status don't
                // matter here.
                return imContact.isIgnored() && !imContact.isDeleted();
            }
        };

        public static final Predicate<IMContact> allContactsFilter = new Predicate<IMContact>() {
            @Override
            public boolean apply(IMContact input) {
                // Unlike activeFilter, this lets chats and phone, service and unauthorized
                // contacts through; it drops only temporary, ignored, deleted and invisible ones.
                return !input.isTemporary()
                        && !input.isIgnored()
                        && !input.isDeleted()
                        && input.isVisible();
            }
        };

        public static final Predicate<IMContact> recentsFilter = new Predicate<IMContact>() {
            @Override
            public boolean apply(IMContact imContact) {
                return imContact.isRecent();
            }
        };

        public static final Predicate<IMContact> fileSharingFilter = new Predicate<IMContact>() {
            @Override
            public boolean apply(IMContact input) {
                // Same as allContactsFilter, except that phone contacts are dropped as well.
                return !input.isPhoneContact()
                        && !input.isTemporary()
                        && !input.isIgnored()
                        && !input.isDeleted()
                        && input.isVisible();
            }
        };
    }
}
