package ru.pelraro.jproto.wim.dto.response.events;

import ru.pelraro.jproto.wim.parser.SectionName;

/**
 * Holder for a set of named link fields with no accessors; the SectionName annotation ties it to
 * the urls section.
 */
@SectionName("urls")
public class Url {
    private String name;
    private String icon;
    private String icon10;
    private String signup;
    private String association;
    private String inbox;
    private String profile;
    private String settings;
    private String compose;
}
