package ru.pelraro.instantmessanger.dao.persist.task;

/**
 * Base of objects kept whole as JSON by PersistLayer, one per class.
 */
public abstract class AbstractPersistentObject {
}
