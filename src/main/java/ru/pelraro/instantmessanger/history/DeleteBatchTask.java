/*
 * When run, deletes message meta rows by key, then message data entities, with each DAO call
 * running in its own transaction. The meta rows go first.
 */
package ru.pelraro.instantmessanger.history;

import java.util.List;

import ru.pelraro.instantmessanger.dao.DaoSessionProvider;

public final class DeleteBatchTask implements Runnable {

    final MessageStorage storage;

    /**
     * Data entities, passed whole to deleteInTx.
     */
    final List datas;
    /**
     * Row keys, passed to deleteByKeyInTx.
     */
    final List metas;

    public DeleteBatchTask(MessageStorage storage, List metas, List datas) {
        this.storage = storage;
        this.metas = metas;
        this.datas = datas;
    }

    @Override
    public final void run() {
        DaoSessionProvider.Holder.get().messageMetaDao.deleteByKeyInTx(metas);
        DaoSessionProvider.Holder.get().messageDataDao.deleteInTx(datas);
    }
}
