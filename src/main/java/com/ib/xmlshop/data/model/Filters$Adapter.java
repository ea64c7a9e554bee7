/*
 * Maps Filters objects to and from rows of the SQLite table named in Filters$Table, as a DBFlow
 * ModelAdapter. Writes go through one of two paths: bindToStatement fills the prepared INSERT from
 * getInsertStatementQuery, while bindToContentValues and bindToInsertValues fill ContentValues.
 * Reads go through loadFromCursor. The four boolean flags pass through the FlowManager Boolean
 * type converter in both directions and are stored as INTEGER. The id column is auto-incremented:
 * inserts leave it out, updateAutoIncrement writes the new key back, and exists and the two
 * primary-where builders all key off it.
 */
package com.ib.xmlshop.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Filters$Adapter extends ModelAdapter<Filters>     {
	  @Override
	  public final Class<Filters> getModelClass() {
		  return Filters.class;
	  }

	  @Override
	  public final String getTableName() {
		  return Filters$Table.TABLE_NAME;
	  }

	  /**
	   * Binds slots 1 to 10 in the same order as the column list in getInsertStatementQuery, so
	   * adding or reordering a column means changing both methods together. id is not bound
	   * because AUTOINCREMENT assigns it.
	   */
	  @Override
	  public final void bindToStatement(SQLiteStatement sqLiteStatement, Filters model) {
		  sqLiteStatement.bindLong(1, model.categoryId);

		  sqLiteStatement.bindLong(2, model.parent);

		  sqLiteStatement.bindDouble(3, model.minPrice);

		  sqLiteStatement.bindDouble(4, model.maxPrice);

		  // The converter's result is cast to int, so it must return an Integer for a Boolean; a
		  // null result stores SQL NULL instead. The same pattern repeats for each flag below.
		  Object refsample4 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.sale);
		  if(refsample4!=null) {
			  sqLiteStatement.bindLong(5, ((int) refsample4));
		  } else {
			  sqLiteStatement.bindNull(5);
		  }

		  Object refsample5 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.salesNotes);
		  if(refsample5!=null) {
			  sqLiteStatement.bindLong(6, ((int) refsample5));
		  } else {
			  sqLiteStatement.bindNull(6);
		  }

		  Object refsample6 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.priceFilter);
		  if(refsample6!=null) {
			  sqLiteStatement.bindLong(7, ((int) refsample6));
		  } else {
			  sqLiteStatement.bindNull(7);
		  }

		  // String columns bind NULL explicitly when the field is null, because
		  // SQLiteStatement.bindString rejects a null value.
		  if (model.salesNotesList != null) {
			  sqLiteStatement.bindString(8, model.salesNotesList);
		  } else {
			  sqLiteStatement.bindNull(8);
		  }

		  Object refsample10 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.parameterFilter);
		  if(refsample10!=null) {
			  sqLiteStatement.bindLong(9, ((int) refsample10));
		  } else {
			  sqLiteStatement.bindNull(9);
		  }
		  if (model.vendor != null) {
			  sqLiteStatement.bindString(10, model.vendor);
		  } else {
			  sqLiteStatement.bindNull(10);
		  }
	  }

	  /**
	   * Unlike bindToInsertValues, this includes the id column, putting NULL when the model has no
	   * key yet.
	   */
	  @Override
	  public final void bindToContentValues(ContentValues contentValues, Filters model) {
		  if (model.id != null) {
			  contentValues.put(Filters$Table.ID, model.id);
		  } else {
			  contentValues.putNull(Filters$Table.ID);
		  }

		  contentValues.put(Filters$Table.CATEGORYID,model.categoryId);

		  contentValues.put(Filters$Table.PARENT,model.parent);

		  contentValues.put(Filters$Table.MINPRICE,model.minPrice);

		  contentValues.put(Filters$Table.MAXPRICE,model.maxPrice);

		  Object refsample4 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.sale);
		  if(refsample4!=null) {
			  contentValues.put(Filters$Table.SALE,((int) refsample4));
		  } else {
			  contentValues.putNull(Filters$Table.SALE);
		  }
		  Object refsample5 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.salesNotes);
		  if(refsample5!=null) {
			  contentValues.put(Filters$Table.SALESNOTES,((int) refsample5));
		  } else {
			  contentValues.putNull(Filters$Table.SALESNOTES);
		  }
		  Object refsample6 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.priceFilter);
		  if(refsample6!=null) {
			  contentValues.put(Filters$Table.PRICEFILTER,((int) refsample6));
		  } else {
			  contentValues.putNull(Filters$Table.PRICEFILTER);
		  }

		  if (model.salesNotesList != null) {
			  contentValues.put(Filters$Table.SALESNOTESLIST,model.salesNotesList);
		  } else {
			  contentValues.putNull(Filters$Table.SALESNOTESLIST);
		  }

		  Object refsample10 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.parameterFilter);
		  if(refsample10!=null) {
			  contentValues.put(Filters$Table.PARAMETERFILTER,((int) refsample10));
		  } else {
			  contentValues.putNull(Filters$Table.PARAMETERFILTER);
		  }
		  if (model.vendor != null) {
			  contentValues.put(Filters$Table.VENDOR,model.vendor);
		  } else {
			  contentValues.putNull(Filters$Table.VENDOR);
		  }
	  }

	  /**
	   * Puts the same column values as bindToContentValues minus id, so an insert lets
	   * AUTOINCREMENT pick the key.
	   */
	  @Override
	  public final void bindToInsertValues(ContentValues contentValues, Filters model) {

		  contentValues.put(Filters$Table.CATEGORYID,model.categoryId);

		  contentValues.put(Filters$Table.PARENT,model.parent);

		  contentValues.put(Filters$Table.MINPRICE,model.minPrice);

		  contentValues.put(Filters$Table.MAXPRICE,model.maxPrice);

		  Object refsample4 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.sale);
		  if(refsample4!=null) {
			  contentValues.put(Filters$Table.SALE, ((int) refsample4));
		  } else {
			  contentValues.putNull(Filters$Table.SALE);
		  }
		  Object refsample5 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.salesNotes);
		  if(refsample5!=null) {
			  contentValues.put(Filters$Table.SALESNOTES, ((int) refsample5));
		  } else {
			  contentValues.putNull(Filters$Table.SALESNOTES);
		  }
		  Object refsample6 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.priceFilter);
		  if(refsample6!=null) {
			  contentValues.put(Filters$Table.PRICEFILTER, ((int) refsample6));
		  } else {
			  contentValues.putNull(Filters$Table.PRICEFILTER);
		  }

		  if (model.salesNotesList != null) {
			  contentValues.put(Filters$Table.SALESNOTESLIST,model.salesNotesList);
		  } else {
			  contentValues.putNull(Filters$Table.SALESNOTESLIST);
		  }

		  Object refsample10 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.parameterFilter);
		  if(refsample10!=null) {
			  contentValues.put(Filters$Table.PARAMETERFILTER, ((int) refsample10));
		  } else {
			  contentValues.putNull(Filters$Table.PARAMETERFILTER);
		  }
		  if (model.vendor != null) {
			  contentValues.put(Filters$Table.VENDOR,model.vendor);
		  } else {
			  contentValues.putNull(Filters$Table.VENDOR);
		  }
	  }

	  /**
	   * A model counts as stored only when id is set and positive. A fresh Filters, or one made by
	   * the copy constructor, has a null id and returns false.
	   */
	  @Override
	  public final boolean exists(Filters model) {
		  return model.id != null && model.id>0;
	  }

	  /**
	   * Each column is looked up by name and skipped when getColumnIndex returns -1, so a cursor
	   * holding only some columns leaves the other fields unchanged. Only id, salesNotesList and
	   * vendor are checked with isNull; the numeric and flag columns are read directly.
	   */
	  @Override
	  public final void loadFromCursor(Cursor cursor, Filters model) {
		  int index_id = cursor.getColumnIndex(Filters$Table.ID);
		  if (index_id != -1) {
			  if (cursor.isNull(index_id)) {
				  model.id = null;
			  } else {
				  model.id = cursor.getLong(index_id);
			  }
		  }
		  int index_categoryId = cursor.getColumnIndex(Filters$Table.CATEGORYID);
		  if (index_categoryId != -1) {
			  model.categoryId = cursor.getLong(index_categoryId);
		  }

		  int index_parent = cursor.getColumnIndex(Filters$Table.PARENT);
		  if (index_parent != -1) {
			  model.parent = cursor.getLong(index_parent);
		  }

		  int index_minPrice = cursor.getColumnIndex(Filters$Table.MINPRICE);
		  if (index_minPrice != -1) {
			  model.minPrice = cursor.getDouble(index_minPrice);
		  }

		  int index_maxPrice = cursor.getColumnIndex(Filters$Table.MAXPRICE);
		  if (index_maxPrice != -1) {
			  model.maxPrice = cursor.getDouble(index_maxPrice);
		  }

		  int index_sale = cursor.getColumnIndex(Filters$Table.SALE);
		  if (index_sale != -1) {
			  // The flag is read as an int and turned back into a Boolean by the same converter
			  // used for writing, then unboxed into the primitive field.
			  model.sale = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_sale));
		  }
		  int index_salesNotes = cursor.getColumnIndex(Filters$Table.SALESNOTES);
		  if (index_salesNotes != -1) {
			  model.salesNotes = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_salesNotes));
		  }

		  int index_priceFilter = cursor.getColumnIndex(Filters$Table.PRICEFILTER);
		  if (index_priceFilter != -1) {
			  model.priceFilter = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_priceFilter));
		  }

		  int index_salesNotesList = cursor.getColumnIndex(Filters$Table.SALESNOTESLIST);
		  if (index_salesNotesList != -1) {
			  if (cursor.isNull(index_salesNotesList)) {
				  model.salesNotesList = null;
			  } else {
				  model.salesNotesList = cursor.getString(index_salesNotesList);
			  }
		  }

		  int index_parameterFilter = cursor.getColumnIndex(Filters$Table.PARAMETERFILTER);
		  if (index_parameterFilter != -1) {
			  model.parameterFilter = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_parameterFilter));
		  }

		  int index_vendor = cursor.getColumnIndex(Filters$Table.VENDOR);
		  if (index_vendor != -1) {
			  if (cursor.isNull(index_vendor)) {
				  model.vendor = null;
			  } else {
				  model.vendor = cursor.getString(index_vendor);
			  }
		  }
	  }

	  /**
	   * Receives the key produced by an insert; once it is positive, exists returns true for this
	   * model.
	   */
	  @Override
	  public final void updateAutoIncrement(Filters model, long id) {
		  model.id = id;
	  }

	  /**
	   * Unboxes id, so the model must already carry a key when this is called.
	   */
	  @Override
	  public final long getAutoIncrementingId(Filters model) {
		  return model.id;
	  }

	  @Override
	  public final String getAutoIncrementingColumnName() {
		  return Filters$Table.ID;
	  }

	  /**
	   * Column types must match the binding methods: INTEGER for ids and flags, REAL for the
	   * prices, TEXT for the two strings.
	   */
	  @Override
	  public final String getCreationQuery() {
		  return "CREATE TABLE IF NOT EXISTS `"+getTableName()+"`("
		    +"`id` INTEGER PRIMARY KEY AUTOINCREMENT, `categoryId` INTEGER, `parent` INTEGER, `minPrice` REAL, `maxPrice` REAL, `sale` INTEGER, `salesNotes` INTEGER, `priceFilter` INTEGER, `salesNotesList` TEXT, `parameterFilter` INTEGER, `vendor` TEXT"
		    +");";
	  }

	  /**
	   * Column names are uppercase here while the table was created with camelCase names; SQLite
	   * matches identifiers regardless of case. bindToStatement fills the ten placeholders in this
	   * order.
	   */
	  @Override
	  protected final String getInsertStatementQuery() {
		  return "INSERT INTO `"+getTableName()+"` (`CATEGORYID`, `PARENT`, `MINPRICE`, `MAXPRICE`, `SALE`, `SALESNOTES`, `PRICEFILTER`, `SALESNOTESLIST`, `PARAMETERFILTER`, `VENDOR`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	  }

	  @Override
	  public final Filters newInstance() {
		  return new Filters();
	  }

	  /**
	   * Builds the condition id = the model's own id, which targets this model's row.
	   */
	  @Override
	  public final ConditionQueryBuilder<Filters> getPrimaryModelWhere(Filters model) {
		  return new ConditionQueryBuilder<>(this.getModelClass(),
		     Condition.column(Filters$Table.ID).is(
			 model.id)
		    );
	  }

	  /**
	   * Builds the same id condition with "?" in place of a concrete value, unlike
	   * getPrimaryModelWhere.
	   */
	  @Override
	  public final ConditionQueryBuilder<Filters> createPrimaryModelWhere() {
		  return new ConditionQueryBuilder<>(this.getModelClass(),
		     Condition.column(Filters$Table.ID).is("?")
		    );
	  }
  }
