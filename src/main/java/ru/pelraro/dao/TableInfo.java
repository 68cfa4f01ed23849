/*
 * Lets code handle a DAO's table generically, through its name, its Property columns and its DAO
 * class.
 */
package ru.pelraro.dao;

import de.greenrobot.dao.Property;

/**
 * A DAO's table name, columns and class.
 */
public interface TableInfo {
    String getTableName();

    Property[] getProperties();

    Class<?> getDaoClass();
}
