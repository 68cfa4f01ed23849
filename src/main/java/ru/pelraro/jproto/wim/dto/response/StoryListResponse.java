/*
 * Holds a list of Story objects, initially an immutable empty list; Story declares no fields.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class StoryListResponse {

    private List<Story> stories = Collections.emptyList();

    public StoryListResponse() {
    }

    public static class Story {

        public Story() {
        }
    }
}
