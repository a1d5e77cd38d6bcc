/*
 * Base for sortable list models stored as database tables; each subclass defines its own schema
 * upgrade step.
 */
package com.raldebex.android.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.raldebex.android.modules.common.sort_list.SortModel;

public abstract class BaseTable extends SortModel {
    public abstract void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
}
