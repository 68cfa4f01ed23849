/*
 * Contact search result: a list of contacts, each with sn, stamp and a summary of names, nickname,
 * gender, location and about text, plus a restart flag.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.List;

public class SearchContactsResponse extends RobustoResponse {

    /**
     * No default, so getData returns null until the field is set.
     */
    private List<Contact> data;
    private boolean finish;
    private String newTag;
    private boolean restart;

    public SearchContactsResponse() {
    }

    public List<Contact> getData() {
        return data;
    }

    public boolean isRestart() {
        return restart;
    }

    public static class Contact {

        private String sn, stamp;
        private Summary anketa;

        public Contact() {
        }

        public String getSn() {
            return sn;
        }

        public String getStamp() {
            return stamp;
        }

        /**
         * Exposes the anketa field under the name Summary.
         */
        public Summary getSummary() {
            return anketa;
        }

        public static class Summary {

            public String lastName;
            public String firstName;
            public String nickname;
            /**
             * Typed as Profile.Gender, unlike Profile itself, which stores gender as a string.
             */
            public Profile.Gender gender;
            public String country;
            public String city;
            public String aboutMeCut;

            public Summary() {
            }
        }
    }
}
