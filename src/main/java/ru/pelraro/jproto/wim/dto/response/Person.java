/*
 * Person entry with an sn, a friendly name, an official flag and honours, where honours defaults
 * to an empty list.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class Person {
	private int official;
	private String sn;
	private String friendly;
	private List<String> honours;
	{
		honours = Collections.emptyList();
	}

	public String getFriendly() {
		return friendly;
	}

	public List<String> getHonours() {
		return honours;
	}

	/**
	 * official arrives as an int, and only 1 maps to true, so 0 or 2 both give false.
	 */
	public boolean getOfficial() {
		return official == 1;
	}

	public String getSn() {
		return sn;
	}

    @Override
    public String toString() {
        // Shows official as its raw int, not the boolean from getOfficial.
        return "Person{" +
                "sn='" + sn + '\'' +
                ", friendly='" + friendly + '\'' +
                ", official=" + official +
                ", honours=" + honours +
                '}';
    }
}
