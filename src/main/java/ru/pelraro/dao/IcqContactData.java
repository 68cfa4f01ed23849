/*
 * Holds one contact row keyed by id, and lets the row delete itself through the DAO that attached
 * it.
 */
package ru.pelraro.dao;

import de.greenrobot.dao.DaoException;

/**
 * A stored contact of one profile.
 */
public class IcqContactData {
    public Long id;
    public String profileId;
    public String contactId;
    public String name;
    public int flags;
    transient IcqContactDataDao dao;

    public IcqContactData(Long id, String profileId, String contactId) {
        this.id = id;
        this.profileId = profileId;
        this.contactId = contactId;
    }

    public void delete() {
        // dao is set only by IcqContactDataDao.attachEntity, so an object created with new that
        // was never inserted or loaded throws here.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }
}
