/*
 * Saves one persistent object through PersistLayer when run.
 */
package ru.pelraro.instantmessanger.dao;

import ru.pelraro.instantmessanger.dao.persist.store.PersistLayer;
import ru.pelraro.instantmessanger.dao.persist.task.AbstractPersistentObject;

/**
 * Writes one persistent object when run.
 */
public class PersistTask<T extends AbstractPersistentObject> implements Runnable {
    private final T object;

    public PersistTask(T object) {
        this.object = object;
    }

    @Override
    public void run() {
        // Replaces the stored row of the object's class.
        PersistLayer.getInstance().save(object);
    }
}
