package ru.pelraro.jproto.wim.dto.response;

/**
 * Статусы выполнения команды в чате.
 */
public enum ChatMethodResult {

	RECEIVED,

	SENDED,

	FAILED,

	/**
	 * Add new states after UNKNOWN so that the existing ordinal values stay unchanged.
	 */
	UNKNOWN
}
