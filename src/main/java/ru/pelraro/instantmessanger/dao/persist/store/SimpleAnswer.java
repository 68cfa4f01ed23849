package ru.pelraro.instantmessanger.dao.persist.store;

/**
 * A store answer that carries only its status.
 */
public class SimpleAnswer {
    public int status;
}
