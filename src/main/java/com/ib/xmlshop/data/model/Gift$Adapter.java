/*
 * Maps Gift objects to and from the SQLite table named in Gift$Table for DBFlow, in the same shape
 * as Filters$Adapter but with only giftId, minPrice and header as data columns. Inserts bind those
 * three and leave id to AUTOINCREMENT, and updateAutoIncrement writes the assigned key back.
 * exists, the where builders and bindToContentValues all use that key.
 */
package com.ib.xmlshop.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Gift$Adapter extends ModelAdapter<Gift> {
	  @Override
	  public final Class<Gift> getModelClass() {
		  return Gift.class;
	  }

	  @Override
	  public final String getTableName() {
		  return Gift$Table.TABLE_NAME;
	  }

	  /**
	   * Slots 1 to 3 follow the column order of getInsertStatementQuery; giftId and header bind
	   * NULL when unset.
	   */
	  @Override
	  public final void bindToStatement(SQLiteStatement sqLiteStatement, Gift model) {
		  if (model.giftId != null) {
			  sqLiteStatement.bindLong(1, model.giftId);
		  } else {
			  sqLiteStatement.bindNull(1);
		  }

		  sqLiteStatement.bindDouble(2, model.minPrice);

		  if (model.header != null) {
			  sqLiteStatement.bindString(3, model.header);
		  } else {
			  sqLiteStatement.bindNull(3);
		  }
	  }

	  /**
	   * id is a primitive long, so it is always written here, as 0 for a model that was never
	   * inserted.
	   */
	  @Override
	  public final void bindToContentValues(ContentValues contentValues, Gift model) {
		  contentValues.put(Gift$Table.ID, model.id);

		  if (model.giftId != null) {
			  contentValues.put(Gift$Table.GIFTID, model.giftId);
		  } else {
			  contentValues.putNull(Gift$Table.GIFTID);
		  }

		  contentValues.put(Gift$Table.MINPRICE, model.minPrice);

		  if (model.header != null) {
			  contentValues.put(Gift$Table.HEADER,model.header);
		  } else {
			  contentValues.putNull(Gift$Table.HEADER);
		  }
	  }

	  @Override
	  public final void bindToInsertValues(ContentValues contentValues, Gift model) {

		  if (model.giftId != null) {
			  contentValues.put(Gift$Table.GIFTID,model.giftId);
		  } else {
			  contentValues.putNull(Gift$Table.GIFTID);
		  }

		  contentValues.put(Gift$Table.MINPRICE,model.minPrice);

		  if (model.header != null) {
			  contentValues.put(Gift$Table.HEADER,model.header);
		  } else {
			  contentValues.putNull(Gift$Table.HEADER);
		  }
	  }

	  /**
	   * Because id is primitive, a new Gift starts at 0 and counts as not stored until
	   * updateAutoIncrement or loadFromCursor sets a positive value.
	   */
	  @Override
	  public final boolean exists(Gift model) {
		  return model.id > 0;
	  }

	  @Override
	  public final void loadFromCursor(Cursor cursor, Gift model) {
		  // Columns missing from the cursor are skipped. id gets no null check because the field
		  // cannot hold null.
		  int index_id = cursor.getColumnIndex(Gift$Table.ID);
		  if (index_id != -1) {
			  model.id = cursor.getLong(index_id);
		  }

		  int index_giftId = cursor.getColumnIndex(Gift$Table.GIFTID);
		  if (index_giftId != -1) {
			  if (cursor.isNull(index_giftId)) {
				  model.giftId = null;
			  } else {
				  model.giftId = cursor.getLong(index_giftId);
			  }
		  }

		  int index_minPrice = cursor.getColumnIndex(Gift$Table.MINPRICE);
		  if (index_minPrice != -1) {
			  model.minPrice = cursor.getDouble(index_minPrice);
		  }

		  int index_header = cursor.getColumnIndex(Gift$Table.HEADER);
		  if (index_header != -1) {
			  if (cursor.isNull(index_header)) {
				  model.header = null;
			  } else {
				  model.header = cursor.getString(index_header);
			  }
		  }
	  }

	  @Override
	  public final void updateAutoIncrement(Gift model, long id) {
		  model.id = id;
	  }

	  @Override
	  public final long getAutoIncrementingId(Gift model) {
		  return model.id;
	  }

	  @Override
	  public final String getAutoIncrementingColumnName() {
		  return Gift$Table.ID;
	  }

	  @Override
	  public final String getCreationQuery() {
		  // The INTEGER, REAL and TEXT types match the bindLong, bindDouble and bindString calls
		  // above.
		  return "CREATE TABLE IF NOT EXISTS `"+getTableName()+"`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `giftId` INTEGER, `minPrice` REAL, `header` TEXT);";
	  }

	  @Override
	  protected final String getInsertStatementQuery() {
		  return "INSERT INTO `"+getTableName()+"` (`GIFTID`, `MINPRICE`, `HEADER`) VALUES (?, ?, ?)";
	  }

	  @Override
	  public final Gift newInstance() {
		  return new Gift();
	  }

	  @Override
	  public final ConditionQueryBuilder<Gift> getPrimaryModelWhere(Gift model) {
		  return new ConditionQueryBuilder<>(this.getModelClass(),Condition.column(Gift$Table.ID).is(model.id));
	  }

	  @Override
	  public final ConditionQueryBuilder<Gift> createPrimaryModelWhere() {
		  return new ConditionQueryBuilder<>(this.getModelClass(), Condition.column(Gift$Table.ID).is("?")
		    );
	  }
  }
