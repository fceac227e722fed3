/*
 * OrmLite open helper for a local version-1 database holding three entity tables. The tables are
 * created when the database is first made. One Dao per entity is fetched lazily and cached on this
 * helper, so later calls reuse it.
 */
package com.norteren.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	// 定义数据库名称
	private static final String DATABASE_NAME = "renrodex.db";
	// 定义数据库版本
	private static final int DATABASE_VERSION = 1;

	private Dao<goodscategory, Integer> goodscategoryDao = null;
	private Dao<deliveryarea, Integer> deliveryareaDao = null;
	private Dao<shoppingcart, Integer> shoppingcartDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource) {
		// A failure is only logged, so the database file can exist without some of its tables.
		try {
			// 创建三张表
			TableUtils.createTable(connectionSource, goodscategory.class);
			TableUtils.createTable(connectionSource, deliveryarea.class);
			TableUtils.createTable(connectionSource, shoppingcart.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "无法创建数据库", e);
		}
	}

	/**
	 * Does nothing, so raising DATABASE_VERSION leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {

	}

	public Dao<goodscategory, Integer> getGoodsCategoryDao()
			throws SQLException {
		// The first call fetches the Dao and later calls return the same instance; the other two
		// getters follow the same pattern.
		if (goodscategoryDao == null) {
			goodscategoryDao = getDao(goodscategory.class);
		}
		return goodscategoryDao;
	}

	public Dao<deliveryarea, Integer> getDeliveryAreaDao()
			throws SQLException {
		if (deliveryareaDao == null) {
			deliveryareaDao = getDao(deliveryarea.class);
		}
		return deliveryareaDao;
	}

	public Dao<shoppingcart, Integer> getShoppingCartDao()
			throws SQLException {
		if (shoppingcartDao == null) {
			shoppingcartDao = getDao(shoppingcart.class);
		}
		return shoppingcartDao;
	}

}
