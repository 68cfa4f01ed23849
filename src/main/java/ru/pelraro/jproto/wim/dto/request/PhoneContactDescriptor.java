/*
 * An immutable-style value object pairing a contact name with its phone list, with value equality
 * and hashing over both fields.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Phone;

public class PhoneContactDescriptor {

	private final String name;
	private final List<Phone> phones;

	public PhoneContactDescriptor(final String name, final List<Phone> phones) {
		this.name = name;

		// Copies the caller's list so later changes to it do not leak in; null becomes an empty
		// list, so phones is never null and equals and hashCode can use it directly.
		this.phones = phones != null ? new ArrayList<Phone>(phones) : Collections.<Phone>emptyList();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof PhoneContactDescriptor)) return false;

		final PhoneContactDescriptor that = (PhoneContactDescriptor) o;

		// Name comparison is null-safe, so two descriptors with null names and equal phone lists
		// are equal.
		return !(name != null ? !name.equals(that.name) : that.name != null) && phones.equals(that.phones);
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored list itself rather than a copy.
	 */
	public List<Phone> getPhones() {
		return phones;
	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		// For a null name and no phones this gives 31 * 0 + 1 = 1, since an empty list hashes to
		// 1.
		result = 31 * result + phones.hashCode();
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("{name='").append(name).append('\'');
		sb.append(", phones=").append(phones);
		sb.append('}');
		return sb.toString();
	}
}
