/*
 * Carries a contact's profile and contact ids through a Parcel so screens can pass a contact in an
 * Intent or Bundle.
 */
package ru.pelraro.instantmessanger.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names a contact by its profile and contact ids; travels in a Bundle.
 */
public final class ContactDescriptor implements Parcelable {
    public final String profileId;
    public final String contactId;

    public ContactDescriptor(String profileId, String contactId) {
        this.profileId = profileId;
        this.contactId = contactId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel.
        dest.writeString(profileId);
        dest.writeString(contactId);
    }

    public static final Creator<ContactDescriptor> CREATOR = new Creator<ContactDescriptor>() {
        @Override
        public ContactDescriptor createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes profileId.
            return new ContactDescriptor(in.readString(), in.readString());
        }

        @Override
        public ContactDescriptor[] newArray(int size) {
            return new ContactDescriptor[size];
        }
    };
}
