// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;

/**
 * The one database of the app, opened through SQLiteOpenHelper as file name + ".db". Every time it
 * opens, the table of each listed model is created if it is missing; a table that cannot be
 * created is logged and skipped.
 */
public class BaseDatabaseDefinition {

    private static final String TAG = "FlowManager";

    private final String databaseName;

    private final SQLiteOpenHelper helper;

    BaseDatabaseDefinition(Context context, String databaseName, int version,
                           final List<Class<?>> modelClasses) {
        this.databaseName = databaseName;
        this.helper = new SQLiteOpenHelper(context, databaseName + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, modelClasses);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTables(db, modelClasses);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                if (!db.isReadOnly()) {
                    createTables(db, modelClasses);
                }
            }
        };
    }

    private static void createTables(SQLiteDatabase db, List<Class<?>> modelClasses) {
        for (Class<?> modelClass : modelClasses) {
            try {
                ModelAdapter<?> adapter = FlowManager.getModelAdapter(modelClass);
                db.execSQL(adapter.getCreationQuery());
            } catch (RuntimeException e) {
                Log.e(TAG, "Cannot create the table of " + modelClass.getName(), e);
            }
        }
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }
}
