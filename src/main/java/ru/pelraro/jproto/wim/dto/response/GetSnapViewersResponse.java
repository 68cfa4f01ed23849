/*
 * Holds persons; the initializer block just after the field makes the list empty by default.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class GetSnapViewersResponse extends RobustoResponse {

    private List<Person> persons;{
        persons = Collections.emptyList();
    }

    public List<Person> getPersons() {
        return persons;
    }
}
