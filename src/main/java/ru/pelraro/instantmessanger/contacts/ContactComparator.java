/*
 * Orders contacts for display: names whose first character is a letter come before all others,
 * then names compare case-insensitively, and contact ids break any remaining tie.
 */
package ru.pelraro.instantmessanger.contacts;

import java.util.Comparator;

/**
 * This is a raw Comparator, so both arguments must be IMContact or the casts throw
 * ClassCastException.
 */
public final class ContactComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        IMContact contactItem1 = (IMContact) o1;
        IMContact contactItem2 = (IMContact) o2;

        return compareContacts(contactItem1.getName(), contactItem1.getContactId(),
                contactItem2.getName(), contactItem2.getContactId());
    }

    public static int compareContacts(String name1, String contactId1,
                                      String name2, String contactId2) {

        int compare = 0;
        // Both names must be non-empty, because charAt(0) throws on an empty string. For example,
        // "zed" sorts before "1abc", since only "zed" starts with a letter.
        final char firstChar1 = name1.charAt(0);
        final char firstChar2 = name2.charAt(0);
        final boolean letter1 = Character.isLetter(firstChar1);
        final boolean letter2 = Character.isLetter(firstChar2);
        // Names starting with a letter sort before all others
        if (letter1 && !letter2) {
            compare = -1;
        } else if (!letter1 && letter2) {
            compare = 1;
        }

        if (compare == 0) {
            compare = name1.compareToIgnoreCase(name2);
            if (compare == 0) {
                compare = contactId1.compareToIgnoreCase(contactId2);
            }
        }
        return compare;
    }
}
