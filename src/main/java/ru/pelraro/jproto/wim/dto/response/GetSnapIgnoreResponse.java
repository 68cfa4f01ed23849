/*
 * Holds ignored persons, defaulting to an empty list returned by getIgnored.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class GetSnapIgnoreResponse extends RobustoResponse {
	private List<Person> ignored = Collections.emptyList();

	public List<Person> getIgnored() {
		return ignored;
	}
}
