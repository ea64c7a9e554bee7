/*
 * DBFlow model adapter that maps Bonuses objects to and from the Bonuses SQLite table. Inserts
 * bind the nine non-id columns by position, in the order of the insert statement. Content-value
 * binding uses the column names from Bonuses$Table. The id is an autoincrement key: exists treats
 * any positive id as stored, and after an insert the generated key is written back through
 * updateAutoIncrement. Reads copy only the columns present in the cursor, so a partial projection
 * leaves the other fields as they were.
 */
package com.ib.xmlshop.data.model;

import static com.ib.xmlshop.data.model.Bonuses$Table.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Bonuses$Adapter extends ModelAdapter<Bonuses> {

  @Override
  public final Class<Bonuses> getModelClass() {
    return Bonuses.class;
  }

  @Override
  public final String getTableName() {
    return TABLE_NAME;
  }

  @Override
  public final void bindToStatement(@android.support.annotation.NonNull SQLiteStatement wrapper, @android.support.annotation.NonNull Bonuses model) {
    wrapper.bindLong(1, model.groupId);
    wrapper.bindDouble(2, model.bonusesPercent);
    wrapper.bindDouble(3, model.minPrice);
    wrapper.bindDouble(4, model.maxPrice);
    if (model.sumOrPercent != null) {
      wrapper.bindString(5, model.sumOrPercent);
    } else {
      wrapper.bindNull(5);
    }
    wrapper.bindDouble(6, model.maxWriteOff);
    if (model.productTypeIds != null) {
      wrapper.bindString(7, model.productTypeIds);
    } else {
      wrapper.bindNull(7);
    }
    wrapper.bindDouble(8, model.chargeRate);
    wrapper.bindDouble(9, model.usageRate);
  }

  @Override
  protected final String getInsertStatementQuery() {
    // The column list omits id. Reordering it requires the same change to the positions in
    // bindToStatement.
    return "INSERT INTO `Bonuses` (`GROUPID`, `BONUSESPERCENT`, `MINPRICE`, `MAXPRICE`, `SUMORPERCENT`, `MAXWRITEOFF`, `PRODUCTTYPEIDS`, `CHARGERATE`, `USAGERATE`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public final void bindToContentValues(@android.support.annotation.NonNull ContentValues contentValues, @android.support.annotation.NonNull Bonuses model) {
    contentValues.put(ID, model.id);
    contentValues.put(GROUPID, model.groupId);
    contentValues.put(BONUSESPERCENT, model.bonusesPercent);
    contentValues.put(MINPRICE, model.minPrice);
    contentValues.put(MAXPRICE, model.maxPrice);
    if (model.sumOrPercent != null) {
      contentValues.put(SUMORPERCENT, model.sumOrPercent);
    } else {
      contentValues.putNull(SUMORPERCENT);
    }
    contentValues.put(MAXWRITEOFF, model.maxWriteOff);
    if (model.productTypeIds != null) {
      contentValues.put(PRODUCTTYPEIDS, model.productTypeIds);
    } else {
      contentValues.putNull(PRODUCTTYPEIDS);
    }
    contentValues.put(CHARGERATE, model.chargeRate);
    contentValues.put(USAGERATE, model.usageRate);
  }

  @Override
  public final void bindToInsertValues(@android.support.annotation.NonNull ContentValues contentValues, @android.support.annotation.NonNull Bonuses model) {
    contentValues.put(GROUPID, model.groupId);
    contentValues.put(BONUSESPERCENT, model.bonusesPercent);
    contentValues.put(MINPRICE, model.minPrice);
    contentValues.put(MAXPRICE, model.maxPrice);
    if (model.sumOrPercent != null) {
      contentValues.put(SUMORPERCENT, model.sumOrPercent);
    } else {
      contentValues.putNull(SUMORPERCENT);
    }
    contentValues.put(MAXWRITEOFF, model.maxWriteOff);
    if (model.productTypeIds != null) {
      contentValues.put(PRODUCTTYPEIDS, model.productTypeIds);
    } else {
      contentValues.putNull(PRODUCTTYPEIDS);
    }
    contentValues.put(CHARGERATE, model.chargeRate);
    contentValues.put(USAGERATE, model.usageRate);
  }

  @Override
  public final boolean exists(@android.support.annotation.NonNull Bonuses model) {
    return model.id > 0;
  }

  @Override
  public final void loadFromCursor(@android.support.annotation.NonNull Cursor cursor, @android.support.annotation.NonNull Bonuses model) {
    int index;
        index = cursor.getColumnIndex("id");
        if(index != -1) {
          model.id = cursor.getLong(index);
        }
    index = cursor.getColumnIndex("groupId");
    if(index != -1) {
      model.groupId = cursor.getInt(index);
    }
    index = cursor.getColumnIndex("bonusesPercent");
    if(index != -1) {
      model.bonusesPercent = cursor.getDouble(index);
    }
    index = cursor.getColumnIndex("minPrice");
    if(index != -1) {
      model.minPrice = cursor.getDouble(index);
    }
    index = cursor.getColumnIndex("maxPrice");
    if(index != -1) {
      model.maxPrice = cursor.getDouble(index);
    }
    index = cursor.getColumnIndex("sumOrPercent");
    if(index != -1) {
      if(cursor.isNull(index)) {
        model.sumOrPercent = null;
      } else {
        model.sumOrPercent = cursor.getString(index);
      }
    }
    index = cursor.getColumnIndex("maxWriteOff");
    if(index != -1) {
      model.maxWriteOff = cursor.getDouble(index);
    }
    index = cursor.getColumnIndex("productTypeIds");
    if(index != -1) {
      if(cursor.isNull(index)) {
        model.productTypeIds = null;
      } else {
        model.productTypeIds = cursor.getString(index);
      }
    }
    index = cursor.getColumnIndex("chargeRate");
    if(index != -1) {
      model.chargeRate = cursor.getDouble(index);
    }
    index = cursor.getColumnIndex("usageRate");
    if(index != -1) {
      model.usageRate = cursor.getDouble(index);
    }
  }

  @Override
  public final void updateAutoIncrement(@android.support.annotation.NonNull Bonuses model, long id) {
    model.id = id;
  }

  @android.support.annotation.NonNull
  @Override
  public final ConditionQueryBuilder<Bonuses> getPrimaryModelWhere(@android.support.annotation.NonNull Bonuses model) {
    return new ConditionQueryBuilder<Bonuses>(Bonuses.class,
    Condition.column("id").is(model.id));
  }

  @android.support.annotation.NonNull
  @Override
  public final ConditionQueryBuilder<Bonuses> createPrimaryModelWhere() {
    return new ConditionQueryBuilder<Bonuses>(Bonuses.class,
    Condition.column("id").is("?"));
  }

  @Override
  public String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public long getAutoIncrementingId(@android.support.annotation.NonNull Bonuses model) {
    return model.id;
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Bonuses`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `groupId` INTEGER, `bonusesPercent` REAL, `minPrice` REAL, `maxPrice` REAL, `sumOrPercent` TEXT, `maxWriteOff` REAL, `productTypeIds` TEXT, `chargeRate` REAL, `usageRate` REAL);";
  }

  @Override
  @android.support.annotation.NonNull
  public final Bonuses newInstance() {
    return new Bonuses();
  }
}
