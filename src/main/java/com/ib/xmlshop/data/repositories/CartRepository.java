/*
 * Static DBFlow queries over the cart tables. The in-cart readers join IdCart rows to Offer rows
 * on the offer id and copy each joined row into a CartOfferObj. While reading, they remove
 * unavailable offers from the cart and save each one as an IdFavorite with its current price, so a
 * plain read also changes the cart and favorites tables. Gift offers come from CartGift through
 * the same join, without that check. The count and entry list use a separate table,
 * CartOfferDBEntry, which the IdCart delete methods do not change.
 */
package com.ib.xmlshop.data.repositories;

import android.database.Cursor;

import com.ib.xmlshop.data.model.CartGift;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.IdCart;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.rework.feature.cart.data.database.model.CartOfferDBEntry;
import com.ib.xmlshop.rework.feature.cart.data.model.response.CartOfferBean;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CartRepository {

	/**
	 * Counts rows in CartOfferDBEntry, not in IdCart, so it can differ from the number of offers
	 * getInCartOffers returns.
	 */
	public static long getCartSize() {
		return new Select().count()
				.from(CartOfferDBEntry.class)
				.where()
				.count();
	}

	/**
	 * Inner join: cart rows whose offer no longer exists in Offer are left out. Rows are sorted on
	 * id with ascending set to false. Columns are read by name from the joined cursor, so renaming
	 * a column in either table breaks these reads.
	 */
	public static List<CartOfferObj> getInCartOffers() {
		List<CartOfferObj> offers = new ArrayList<>();
		Cursor c = new Select().from(IdCart.class).as("C")
				.join(Offer.class, Join.JoinType.INNER).as("O")
				.on(Condition.column(ColumnAlias.columnWithTable("O", "id"))
						.eq(ColumnAlias.columnWithTable("C", "offerId")))
				.orderBy(false, "id").query();
		if (c.moveToFirst()) {
			do {
				try {
					// An offer with available = 0 leaves the cart: every IdCart row with its id is
					// deleted, an IdFavorite holding its price is saved, and the row is skipped.
					// If this check throws, the error is logged and the row is mapped as usual.
					if (c.getInt(c.getColumnIndex("available")) == 0) {
						String offerId = c.getString(c.getColumnIndex("id"));
						CartRepository.deleteOfferFromCartById(offerId);
						IdFavorite idFavorite = new IdFavorite();
						idFavorite.setOfferId(offerId);
						idFavorite.setFavPrice(c.getDouble(c.getColumnIndex("price")));
						idFavorite.save();
						continue;
					}
				} catch (Exception e) {
					Timber.e(e);
				}

				CartOfferObj co = new CartOfferObj();
				co.setId(c.getLong(c.getColumnIndex("localId")));
				co.setOfferId(c.getString(c.getColumnIndex("id")));
				co.setUrl(c.getString(c.getColumnIndex("url")));
				co.setPrice(c.getDouble(c.getColumnIndex("price")));
				co.setOldprice(c.getString(c.getColumnIndex("old_price")));
				co.setCartPrice(c.getDouble(c.getColumnIndex("cartPrice")));
				co.setBaseCartPrice(c.getDouble(c.getColumnIndex("baseCartPrice")));
				co.setCurrencyId(c.getString(c.getColumnIndex("currency_id")));
				co.setCategoryId(c.getLong(c.getColumnIndex("category_id")));
				co.setPictureUrl(c.getString(c.getColumnIndex("image")));
				co.setName(c.getString(c.getColumnIndex("name")));
				co.setDescription(c.getString(c.getColumnIndex("details")));
				co.setSalesNotes(c.getString(c.getColumnIndex("sales_notes")));
				co.setSize(c.getString(c.getColumnIndex("size")));
				co.setParams(c.getString(c.getColumnIndex("params")));
				co.setCount(c.getDouble(c.getColumnIndex("count")));
				co.setMinQuantity(c.getDouble(c.getColumnIndex("goods_min_quantity")));
				co.setStepQuantity(c.getDouble(c.getColumnIndex("goods_step_quantity")));
				co.setPriceOptions(c.getString(c.getColumnIndex("price_options")));
				// Runs after the params and price options are set, since it builds its text from
				// the object's own fields.
				co.setParameters(co.formatParameters());
				co.measure = c.getString(c.getColumnIndex("measure"));
				co.setOptionId(c.getString(c.getColumnIndex("offerOption")));
				// If reading productTypeId fails, the error is logged and the type is left unset;
				// the offer is still added.
				try {
					co.setProductTypeId(c.getInt(c.getColumnIndex("productTypeId")));
				} catch (Exception e) {
					Timber.e(e);
				}
				offers.add(co);
			} while (c.moveToNext());
		}
		// Closed here on every path, including an empty result.
		c.close();

		return offers;
	}

	/**
	 * Uses the same join and availability handling as getInCartOffers, limited to one offer id.
	 * Each matching row is written into the same object, so the result holds the values of the
	 * last row that was mapped. Returns null only when the query finds no rows at all.
	 */
	public static CartOfferObj getInCartOffer(String offerId) {
		Cursor c = new Select().from(IdCart.class).as("C")
				.join(Offer.class, Join.JoinType.INNER).as("O")
				.on(Condition.column(ColumnAlias.columnWithTable("O", "id"))
						.eq(ColumnAlias.columnWithTable("C", "offerId")))
				.where(Condition.column("offerId").eq(offerId
				))
				.orderBy(false, "id").query();
		CartOfferObj offer = new CartOfferObj();
		if (c.moveToFirst()) {
			do {
				try {
					if (c.getInt(c.getColumnIndex("available")) == 0) {
						String offerIds = c.getString(c.getColumnIndex("id"));
						deleteOfferFromCartById(offerIds);
						IdFavorite idFavorite = new IdFavorite();
						idFavorite.setOfferId(offerIds);
						idFavorite.setFavPrice(c.getDouble(c.getColumnIndex("price")));
						idFavorite.save();
						continue;
					}
				} catch (Exception e) {
					Timber.e(e);
				}
				offer.setId(c.getLong(c.getColumnIndex("localId")));
				offer.setOfferId(c.getString(c.getColumnIndex("id")));
				offer.setUrl(c.getString(c.getColumnIndex("url")));
				offer.setPrice(c.getDouble(c.getColumnIndex("price")));
				offer.setOldprice(c.getString(c.getColumnIndex("old_price")));
				offer.setCartPrice(c.getDouble(c.getColumnIndex("cartPrice")));
				offer.setBaseCartPrice(c.getDouble(c.getColumnIndex("baseCartPrice")));
				offer.setCurrencyId(c.getString(c.getColumnIndex("currency_id")));
				offer.setCategoryId(c.getLong(c.getColumnIndex("category_id")));
				offer.setPictureUrl(c.getString(c.getColumnIndex("image")));
				offer.setName(c.getString(c.getColumnIndex("name")));
				offer.setDescription(c.getString(c.getColumnIndex("details")));
				offer.setSalesNotes(c.getString(c.getColumnIndex("sales_notes")));
				offer.setSize(c.getString(c.getColumnIndex("size")));
				offer.setParams(c.getString(c.getColumnIndex("params")));
				offer.setCount(c.getDouble(c.getColumnIndex("count")));
				offer.setMinQuantity(c.getDouble(c.getColumnIndex("goods_min_quantity")));
				offer.setStepQuantity(c.getDouble(c.getColumnIndex("goods_step_quantity")));
				offer.setPriceOptions(c.getString(c.getColumnIndex("price_options")));
				offer.setParameters(offer.formatParameters());
				offer.measure = c.getString(c.getColumnIndex("measure"));
				offer.setOptionId(c.getString(c.getColumnIndex("offerOption")));
				try {
					offer.setProductTypeId(c.getInt(c.getColumnIndex("productTypeId")));
				} catch (Exception e) {
					Timber.e(e);
				}
			} while (c.moveToNext());
			c.close();
			return offer;
		} else {
			c.close();
			return null;
		}
	}

	/**
	 * Gift rows skip the availability check, are marked as gifts, and do not read measure, option
	 * id or product type.
	 */
	public static List<CartOfferObj> getGiftOffers() {
		List<CartOfferObj> offers = new ArrayList<>();
		Cursor c = new Select().from(CartGift.class).as("C")
				.join(Offer.class, Join.JoinType.INNER).as("O")
				.on(Condition.column(ColumnAlias.columnWithTable("O", "id"))
						.eq(ColumnAlias.columnWithTable("C", "offerId")))
				.orderBy(false, "id").query();
		if (c.moveToFirst()) {
			do {
				CartOfferObj co = new CartOfferObj();
				co.setId(c.getLong(c.getColumnIndex("localId")));
				co.setOfferId(c.getString(c.getColumnIndex("id")));
				co.setUrl(c.getString(c.getColumnIndex("url")));
				co.setPrice(c.getDouble(c.getColumnIndex("price")));
				co.setOldprice(c.getString(c.getColumnIndex("old_price")));
				co.setCartPrice(c.getDouble(c.getColumnIndex("cartPrice")));
				co.setBaseCartPrice(c.getDouble(c.getColumnIndex("baseCartPrice")));
				co.setCurrencyId(c.getString(c.getColumnIndex("currency_id")));
				co.setCategoryId(c.getLong(c.getColumnIndex("category_id")));
				co.setPictureUrl(c.getString(c.getColumnIndex("image")));
				co.setName(c.getString(c.getColumnIndex("name")));
				co.setDescription(c.getString(c.getColumnIndex("details")));
				co.setSalesNotes(c.getString(c.getColumnIndex("sales_notes")));
				co.setSize(c.getString(c.getColumnIndex("size")));
				co.setParams(c.getString(c.getColumnIndex("params")));
				co.setCount(c.getDouble(c.getColumnIndex("count")));
				co.setMinQuantity(c.getDouble(c.getColumnIndex("goods_min_quantity")));
				co.setStepQuantity(c.getDouble(c.getColumnIndex("goods_step_quantity")));
				co.setPriceOptions(c.getString(c.getColumnIndex("price_options")));
				co.setParameters(co.formatParameters());
				co.setGift(true);
				offers.add(co);
			} while (c.moveToNext());
		}
		c.close();

		return offers;
	}

	/**
	 * Returns the first matching IdCart row, or null if there is none; getOfferInCartByIdTotal
	 * returns every matching row.
	 */
	public static IdCart getOfferInCartById(String offerId) {
		return new Select().from(IdCart.class)
				.where(Condition.column("offerId").eq(offerId)).querySingle();
	}

	public static List<IdCart> getOfferInCartByIdTotal(String offerId) {
		return new Select().
				from(IdCart.class).
				where(Condition.column("offerId").eq(offerId)).queryList();
	}

	public static List<IdCart> getIdCartOffers() {
		return new Select().from(IdCart.class).queryList();
	}

	/**
	 * Finds one cart row whose cartPrice equals 0, or null if none exists.
	 */
	public static IdCart getOfferInCartWithZeroPrice() {
		return new Select().
				from(IdCart.class).
				where(Condition.column("cartPrice").eq(0)).querySingle();
	}

	/**
	 * Deletes every IdCart row with this offer id, not only one; the in-cart readers call it for
	 * unavailable offers.
	 */
	public static void deleteOfferFromCartById(String offerId) {
		new Delete().from(IdCart.class)
				.where(Condition.column("offerId").eq(offerId)).query();
	}

	/**
	 * Empties IdCart only; CartGift and CartOfferDBEntry rows stay.
	 */
	public static void clearCart() {
		new Delete().from(IdCart.class).query();
	}

	public static List<CartOfferDBEntry> getCartEntries() {
		return new Select()
				.from(CartOfferDBEntry.class)
				.queryList();
	}

	public static void saveItem(CartOfferBean item) {

	}
}
