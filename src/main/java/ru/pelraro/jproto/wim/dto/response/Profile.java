/*
 * Holds a user profile as raw strings, numbers and flags, and converts some of them at the
 * accessors. birthDate is kept in seconds but returned as a Date, and gender is kept as a name but
 * returned as a Gender. Only the first homeAddress entry is read or written. newEncodedProfile
 * builds a separate copy whose text fields pass through Util.encode, leaving the source untouched.
 * Most setters return this, so calls can be chained.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.pelraro.jproto.wim.parser.SectionName;
import ru.pelraro.jproto.wim.dto.request.Address;
import ru.pelraro.toolkit.Util;

@SectionName("profile")
public class Profile {

    private String gender;
    private String aimId;
    private String firstName;
    private String lastName;
    /**
     * Seconds since the epoch; getBirthDate and setBirthDate convert to and from milliseconds.
     */
    private Long birthDate;
    private String aboutMe;
    private String validatedEmail;
    private String friendlyName;
    private String displayId;
    private String privateKey;
    private String hideLevel;
    private Integer children;
    private String religion;
    private String sexualOrientation;
    private Boolean smoking;
    private String hairColor;
    private Boolean photo;
    private Integer tz;
    private String userType;
    private List<Address> homeAddress;
    private Integer betaFlag;
    private Integer webAware;
    private Integer authRequired;

    /**
     * Names getGender accepts; the stored string must match a constant name exactly, case
     * included.
     */
    public enum Gender {
        male,
        female,
        unknown
    }

    public enum Religion {
        unknown,
        noAnswer,
        agnostic,
        atheist,
        bahai,
        buddhist,
        christian,
        hindu,
        jain,
        jewish,
        muslim,
        mormon,
        neoPaganist,
        rastafarian,
        shinto,
        sikh,
        spiritualButNotReligious,
        unitarian,
        zoroastrian,
        other
    }

    public enum HideLevel {
        none,
        emailsAndCellular,
        allExceptFln,
        all
    }

    public enum SexualOrientation {
        unknown,
        noAnswer,
        straight,
        gay,
        biSexual,
        lesbian,
        other
    }

    public enum HairColor {

        unknown,
        noAnswer,
        auburn,
        black,
        blonde,
        lightBrown,
        darkBrown,
        red,
        gray,
        saltPepper,
        bald,
        changesOften,
        other
    }

    /**
     * Null stays null, so absent optional fields are never handed to Util.encode.
     */
    private static String encode(String src) {
        return src == null ? null : Util.encode(src);
    }

    /**
     * Copies every field into a new instance. aimId, birthDate and the numeric and boolean fields
     * are copied unchanged, and every other string goes through encode. homeAddress gets a new
     * list holding the same Address objects. profile must not be null.
     */
    public static Profile newEncodedProfile(Profile profile) {
        Profile newProfile = new Profile();

        newProfile.aimId = profile.aimId;
        newProfile.firstName = encode(profile.firstName);
        newProfile.lastName = encode(profile.lastName);
        newProfile.gender = encode(profile.gender);
        newProfile.friendlyName = encode(profile.friendlyName);
        newProfile.privateKey = encode(profile.privateKey);
        newProfile.displayId = encode(profile.displayId);
        newProfile.children = profile.children;
        newProfile.religion = encode(profile.religion);
        newProfile.sexualOrientation = encode(profile.sexualOrientation);
        newProfile.smoking = profile.smoking;
        newProfile.hairColor = encode(profile.hairColor);
        newProfile.tz = profile.tz;
        newProfile.photo = profile.photo;
        newProfile.userType = encode(profile.userType);
        newProfile.hideLevel = encode(profile.hideLevel);
        newProfile.betaFlag = profile.betaFlag;
        newProfile.webAware = profile.webAware;
        newProfile.authRequired = profile.authRequired;
        newProfile.birthDate = profile.birthDate;
        newProfile.homeAddress = profile.homeAddress == null ? null : new ArrayList<>(profile.homeAddress);
        newProfile.aboutMe = encode(profile.aboutMe);
        newProfile.validatedEmail = encode(profile.validatedEmail);

        return newProfile;
    }

    public String getAboutText() {
        return aboutMe;
    }

    public String getAimId() {
        return aimId;
    }

    public Date getBirthDate() {
        // Seconds times 1000 gives milliseconds, e.g. 86400 becomes 86400000, one day after the
        // epoch.
        return birthDate == null ? null : new Date(birthDate * 1000);
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Takes the first non-empty choice: friendlyName, then first and last name joined by a space,
     * then first name alone, then last name, else null. Example: an empty friendlyName with
     * firstName X and lastName Y gives "X Y".
     */
    public String getFriendlyName() {
        if (!Util.isEmpty(friendlyName)) {
            return friendlyName;
        }

        if (!Util.isEmpty(firstName)) {
            return Util.isEmpty(lastName) ? firstName : firstName + " " + lastName;
        }

        if (!Util.isEmpty(lastName)) {
            return lastName;
        }

        return null;
    }

    /**
     * Enum.valueOf throws for null or for a name not in Gender, and both cases fall back to
     * unknown.
     */
    public Gender getGender() {
        try {
            return Enum.valueOf(Gender.class, gender);
        } catch (Exception e) {
            return Gender.unknown;
        }
    }

    /**
     * Returns the first address, or null when the list is null or empty.
     */
    public Address getHomeAddress() {
        return homeAddress != null && !homeAddress.isEmpty() ? homeAddress.get(0) : null;
    }

    public String getLastName() {
        return lastName;
    }

    public String getValidatedEmail() {
        return validatedEmail;
    }

    public Profile setAboutText(String aboutText) {
        this.aboutMe = aboutText;
        return this;
    }

    public void setAimId(String aimId) {
        this.aimId = aimId;
    }

    /**
     * Milliseconds are divided by 1000 with truncation, so 1999 ms becomes 1 s. A result of 0,
     * from any time less than a second from the epoch such as 500 ms or -500 ms, is stored as 1,
     * so this setter never stores 0. birthDate must not be null.
     */
    public Profile setBirthDate(Date birthDate) {
        this.birthDate = birthDate.getTime() / 1000;
        if (this.birthDate == 0) {
            this.birthDate = 1L;
        }
        return this;
    }

    public Profile setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public Profile setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
        return this;
    }

    /**
     * Stores the constant's name so getGender can map it back; a null gender throws.
     */
    public Profile setGender(Gender gender) {
        this.gender = gender.name();
        return this;
    }

    /**
     * With no list yet, a one-element list is created. An empty list gets the address appended.
     * Otherwise index 0 is replaced and later entries are kept.
     */
    public void setHomeAddress(Address address) {
        if (homeAddress == null) {
            homeAddress = Arrays.asList(address);
        } else if (homeAddress.size() == 0) {
            homeAddress.add(address);
        } else {
            homeAddress.set(0, address);
        }
    }

    public Profile setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }
}
