package com.zenveria.android.database.retriever;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import javax.inject.Inject;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A Base class for all the other specialized requestor classes.<br>
 * This holds the {@link SQLiteDatabase} that the other's use and
 * also the {@link IDatabaseManager}.
 */
public abstract class BaseDatabaseRequestor {

    protected final SQLiteDatabase database;

    @Inject
    protected transient ISettingsManager settingsManager;

    @Inject
    transient IDatabaseManager databaseManager;

    public BaseDatabaseRequestor() {
        // Injection must run before databaseManager is read below, or that field is still null.
        Zenveria.getComponent().inject(this);

        database = databaseManager.getDatabase();
    }
}
