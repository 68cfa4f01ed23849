/*
 * Holds persons and snap users. Both start as empty lists, one in its declaration and one in the
 * initializer, so the getters return empty lists when absent.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class GetSnapHomeResponse extends RobustoResponse{

    private List<Person> persons;
    private List<SnapUser> users = Collections.emptyList();

    {
        persons = Collections.emptyList();
    }

    public List<Person> getPersons() {
        return persons;
    }

    public List<SnapUser> getUsers() {
        return users;
    }
}
