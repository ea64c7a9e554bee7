/*
 * Maps Payment objects to and from rows of the SQLite payments table for DBFlow. Writes use one of
 * three binders: bindToStatement fills the placeholders of getInsertStatementQuery,
 * bindToInsertValues fills ContentValues without the id, and bindToContentValues adds the id.
 * exists reports a model as stored once its local id is positive, and updateAutoIncrement writes a
 * generated row id back onto the model. Reads go through loadFromCursor, which copies only the
 * columns the cursor actually contains. Column names come from Payment$Table, except "id", which
 * is written literally in several places.
 */
package com.ib.xmlshop.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Payment$Adapter extends ModelAdapter<Payment> {

    public Payment$Adapter() {
    }

    @Override
    public final Class<Payment> getModelClass() {
        return Payment.class;
    }

    @Override
    public final void bindToStatement(SQLiteStatement sqLiteStatement, Payment model) {
        if (model.paymentId != null) {
            sqLiteStatement.bindString(1, model.paymentId);
        } else {
            sqLiteStatement.bindNull(1);
        }
        if (model.paymentName != null) {
            sqLiteStatement.bindString(2, model.paymentName);
        } else {
            sqLiteStatement.bindNull(2);
        }
        if (model.paymentOnline != null) {
            sqLiteStatement.bindString(3, model.paymentOnline);
        } else {
            sqLiteStatement.bindNull(3);
        }
        if (model.paymentFree != null) {
            sqLiteStatement.bindString(4, model.paymentFree);
        } else {
            sqLiteStatement.bindNull(4);
        }
        if (model.description != null) {
            sqLiteStatement.bindString(5, model.description);
        } else {
            sqLiteStatement.bindNull(5);
        }
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, Payment model) {
        if (model.id != null) {
            contentValues.put("id", model.id);
        } else {
            contentValues.putNull("id");
        }
        if (model.paymentId != null) {
            contentValues.put(Payment$Table.PAYMENTS_ID, model.paymentId);
        } else {
            contentValues.putNull(Payment$Table.PAYMENTS_ID);
        }
        if (model.paymentName != null) {
            contentValues.put(Payment$Table.PAYMENTS_NAME, model.paymentName);
        } else {
            contentValues.putNull(Payment$Table.PAYMENTS_NAME);
        }
        if (model.paymentOnline != null) {
            contentValues.put(Payment$Table.PAYMENTS_ONLINE, model.paymentOnline);
        } else {
            contentValues.putNull(Payment$Table.PAYMENTS_ONLINE);
        }
        if (model.paymentFree != null) {
            contentValues.put(Payment$Table.PAYMENTS_FREE, model.paymentFree);
        } else {
            contentValues.putNull(Payment$Table.PAYMENTS_FREE);
        }
        if (model.description != null) {
            contentValues.put(Payment$Table.DESCRIPTION, model.description);
        } else {
            contentValues.putNull(Payment$Table.DESCRIPTION);
        }
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Payment model) {
        if (model.paymentId != null) {
            contentValues.put(Payment$Table.PAYMENTS_ID, model.paymentId);
        } else {
            contentValues.putNull(Payment$Table.PAYMENTS_ID);
        }
        if (model.paymentName != null) {
            contentValues.put(Payment$Table.PAYMENTS_NAME, model.paymentName);
        } else {
            contentValues.putNull(Payment$Table.PAYMENTS_NAME);
        }
        if (model.paymentOnline != null) {
            contentValues.put(Payment$Table.PAYMENTS_ONLINE, model.paymentOnline);
        } else {
            contentValues.putNull(Payment$Table.PAYMENTS_ONLINE);
        }
        if (model.paymentFree != null) {
            contentValues.put(Payment$Table.PAYMENTS_FREE, model.paymentFree);
        } else {
            contentValues.putNull(Payment$Table.PAYMENTS_FREE);
        }
        if (model.description != null) {
            contentValues.put(Payment$Table.DESCRIPTION, model.description);
        } else {
            contentValues.putNull(Payment$Table.DESCRIPTION);
        }
    }

    @Override
    public final boolean exists(Payment model) {
        // A null or non-positive id counts as not stored. For example, a fresh Payment with id
        // null gives false, and one loaded with id 7 gives true.
        return model.id != null && model.id > 0;
    }

    @Override
    public String getAutoIncrementingColumnName() {
        return Payment$Table.ID;
    }

    @Override
    public String getCreationQuery() {
        // Every payment field is stored as TEXT. Only id is numeric, and it is the primary key
        // named by getAutoIncrementingColumnName.
        return "CREATE TABLE IF NOT EXISTS `payments`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `payments_id` TEXT, `payments_name` TEXT, `payments_online` TEXT, `payments_free` TEXT, `description` TEXT);";
    }

    @Override
    public final void loadFromCursor(Cursor cursor, Payment model) {
        int index_id = cursor.getColumnIndex("id");
        if(index_id != -1) {
            if (cursor.isNull(index_id)) {
                model.id = null;
            } else {
                model.id = cursor.getLong(index_id);
            }
        }
        int index_paymentsId = cursor.getColumnIndex(Payment$Table.PAYMENTS_ID);
        if(index_paymentsId != -1) {
            if (cursor.isNull(index_paymentsId)) {
                model.paymentId = null;
            } else {
                model.paymentId = cursor.getString(index_paymentsId);
            }
        }
        int index_paymentsName = cursor.getColumnIndex(Payment$Table.PAYMENTS_NAME);
        if(index_paymentsName != -1) {
            if (cursor.isNull(index_paymentsName)) {
                model.paymentName = null;
            } else {
                model.paymentName = cursor.getString(index_paymentsName);
            }
        }
        int index_paymentsOnline = cursor.getColumnIndex(Payment$Table.PAYMENTS_ONLINE);
        if(index_paymentsOnline != -1) {
            if (cursor.isNull(index_paymentsOnline)) {
                model.paymentOnline = null;
            } else {
                model.paymentOnline = cursor.getString(index_paymentsOnline);
            }
        }
        int index_paymentsFree = cursor.getColumnIndex(Payment$Table.PAYMENTS_FREE);
        if(index_paymentsFree != -1) {
            if (cursor.isNull(index_paymentsFree)) {
                model.paymentFree = null;
            } else {
                model.paymentFree = cursor.getString(index_paymentsFree);
            }
        }
        int index_description = cursor.getColumnIndex(Payment$Table.DESCRIPTION);
        if(index_description != -1) {
            if (cursor.isNull(index_description)) {
                model.description = null;
            } else {
                model.description = cursor.getString(index_description);
            }
        }
    }

    @Override
    public void updateAutoIncrement(Payment model, long id) {
        // Receives the row id SQLite generated for an insert, so getPrimaryModelWhere can then
        // find that row.
        model.id = id;
    }

    @Override
    public long getAutoIncrementingId(Payment model) {
        return model.id;
    }

    @Override
    public final String getTableName() {
        return "payments";
    }

    @Override
    public ConditionQueryBuilder<Payment> getPrimaryModelWhere(Payment model) {
        // Matches the row whose id equals this model's local database id, not its paymentId.
        return new ConditionQueryBuilder<>(Payment.class, Condition.column("id").is(model.id));
    }

    @Override
    public ConditionQueryBuilder<Payment> createPrimaryModelWhere() {
        // Builds the same condition with "?" as the value, so it depends on no particular model.
        return new ConditionQueryBuilder<>(Payment.class, Condition.column("id").is("?"));
    }

    @Override
     public final Payment newInstance(){
        return new Payment();
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The five placeholders are in the order bindToStatement fills them.
        return "INSERT INTO `payments` (`PAYMENTS_ID`, `PAYMENTS_NAME`, `PAYMENTS_ONLINE`, `PAYMENTS_FREE`, `DESCRIPTION`) VALUES (?, ?, ?, ?, ?)";
    }
}
