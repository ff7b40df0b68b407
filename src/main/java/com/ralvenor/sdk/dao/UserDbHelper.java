/*
 * Keeps a local record of logged-in accounts in the SQLite table "user", reached through one
 * lazily built instance made from Global's context. saveData is the write path: it looks the user
 * up with exist, then either raises the stored login count and updates that row or inserts a new
 * one. initValues maps a LoginInfo to column values and initdata maps a cursor row back, so both
 * have to change together with the column list.
 */
package com.ralvenor.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.db.DbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录信息管理
 */
public class UserDbHelper extends DbHelper {

	/**
	 * Column names shared by createTable, initValues and initdata; the trailing comments give the
	 * SQL type each column is declared with.
	 */
	public static final String user_id = "user_id";//varchar
	public static final String username = "username";
	public static final String password = "password";
	public static final String token = "token";
	public static final String sdk = "sdk";
	public static final String login_time = "login_time";//Long
	public static final String phoneOneKey = "phoneOneKey";//integer
	public static final String loginFrequency = "loginFrequency";//integer
	public static final String nick = "nick";
	public static final String isAccount = "isAccount";
	public static final String isGoogle = "isGoogle";
	public static final String isFB = "isFB";

	/**
	 * Declared volatile so the double-checked locking in getInstance never exposes a half-built
	 * instance to another thread.
	 */
	private static volatile UserDbHelper userDbHelper;

	public static UserDbHelper getInstance() {
		if (userDbHelper == null) {
			synchronized (UserDbHelper.class) {
				// Checked again under the lock because two threads can both pass the first null
				// check; only the first one to take the lock builds the helper.
				if (userDbHelper == null) {
					userDbHelper = new UserDbHelper(Global.getInstance()
							.getmContext(), "user");
				}
			}
		}
		return userDbHelper;
	}

	private LoginInfo loginInfo;

	/**
	 * The table is created here as well as in onCreate because SQLiteOpenHelper runs onCreate only
	 * for a new database file; "if not exists" makes repeated runs harmless.
	 */
	public UserDbHelper(Context context, String table_name) {
		super(context, table_name);
		createTable();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable();
	}

	private void createTable() {
		// There is no key or unique constraint, so one row per user_id holds only because saveData
		// checks exist first. The "Long" type gives login_time numeric affinity, so the text that
		// initValues writes is stored as a number and sorts numerically.
		String sql = "Create Table if not exists "
				+ table_name
				+ " ("
				+ user_id
				+ " varchar,"
				+ username
				+ " varchar,"
				+ password
				+ " varchar,"
				+ token
				+ " varchar,"
				+ sdk
				+ " varchar,"
				+ login_time
				+ " Long,"
				+ phoneOneKey
				+ " integer,"
				+ loginFrequency
				+ " integer,"
				+ nick
				+ " varchar,"
				+ isAccount
				+ " integer,"
				+ isGoogle
				+ " integer,"
				+ isFB
				+ " integer)";
		execSQL(sql);
	}

	@Override
	public long saveData(Object object) {
		long res = 0;
		// Objects of any other type are ignored and 0 is returned.
		if (object instanceof LoginInfo) {
			loginInfo = (LoginInfo) object;
			LoginInfo exist = exist(loginInfo);
			if (exist != null) {
				// The count comes from the stored row, not from the caller: a row holding 3 is
				// saved with 4, whatever the passed object carried.
				loginInfo.setLoginFrequency(exist.getLoginFrequency() + 1);
				// This path yields the number of changed rows, while the insert path yields the
				// new row id or -1, so the returned value means different things on each path.
				res = updateData(loginInfo);
			} else {
				res = insertData(loginInfo);
			}
		}
		return res;
	}

	/**
	 * Deletes every row with the object's user_id; any exception, such as a ClassCastException for
	 * an object that is not a LoginInfo, is logged and turned into false.
	 */
	@Override
	public boolean deleteData(Object object) {
		try {
			getReadableDatabase().delete(table_name, user_id + " = ?",
					new String[] { ((LoginInfo) object).getUser_id() + "" });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取全部
	 * 
	 * @return
	 */
	public List<LoginInfo> getList() {
		// Returns all rows with the newest login first, or an empty list when moveToFirst finds no
		// row.
		List<LoginInfo> list = new ArrayList<LoginInfo>();
		Cursor cursor = getReadableDatabase().query(table_name, null, null,
				null, null, null, login_time + " DESC ");
		if (cursor.moveToFirst()) {
			do {
				LoginInfo info = initdata(cursor);
				list.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	public LoginInfo getAccount() {
		// Returns the most recent row whose sdk is "account" or whose isAccount flag is positive,
		// or null when none match; a NULL flag fails the > 0 test.
		Cursor cursor = getReadableDatabase().query(table_name, null, sdk
				+ " = ? or " + isAccount + " > 0", new String[] { "account" }, null, null,
				login_time + " DESC ");
		LoginInfo loginInfo = null;
		if (cursor.moveToFirst()) {
			loginInfo = initdata(cursor);

		}
		cursor.close();
		return loginInfo;
	}

	/**
	 * Uses the same filter as getAccountAndPhone; the sort clause has no effect on the count.
	 */
	public int getAccountAndPhoneCount() {
		Cursor cursor = getReadableDatabase().query(table_name, null, sdk
				+ " = ? or " + sdk + " = ?", new String[] { "account", "phone" }, null,
				null, login_time + " DESC ");
		int size = cursor.getCount();
		cursor.close();
		return size;
	}
	
	public int getListCount() {
		Cursor cursor = getReadableDatabase().query(table_name, null, null,
				null, null, null, login_time + " DESC ");
		int size = cursor.getCount();
		cursor.close();
		return size;
	}
	
	public List<LoginInfo> getAccountAndPhone() {
		List<LoginInfo> list = new ArrayList<LoginInfo>();
		Cursor cursor = getReadableDatabase().query(table_name, null, sdk
				+ " = ? or " + sdk + " = ?", new String[] { "account", "phone" }, null,
				null, login_time + " DESC ");
		if (cursor.moveToFirst()) {
			do {
				LoginInfo info = initdata(cursor);
				list.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}


	/**
	 * Returns the first row with this user_id, or null; the query has no ORDER BY, so if
	 * duplicates exist, which one comes back is not defined.
	 */
	private synchronized LoginInfo exist(LoginInfo loginInfo) {
		Cursor cursor = getReadableDatabase().query(table_name, null,
				user_id + " = ? ",
				new String[] { loginInfo.getUser_id() + "" }, null, null, null);
		LoginInfo info = null;
		if (cursor.moveToFirst()) {
			info = initdata(cursor);

		}
		cursor.close();
		return info;
	}

	public LoginInfo getAccountData(String userId) {
		Cursor cursor = getReadableDatabase().query(table_name, null,
				user_id + " = ? ",
				new String[] { userId + "" }, null, null, null);
		LoginInfo info = null;
		if (cursor.moveToFirst()) {
			info = initdata(cursor);

		}
		cursor.close();
		return info;
	}


	/**
	 * 更新存在
	 * 
	 * @param loginInfo
	 * @return
	 */
	public synchronized int updateData(LoginInfo loginInfo) {
		// Only the columns present in the values are rewritten, so fields that initValues skipped
		// keep their stored values; for example, an update with an empty token keeps the old
		// token.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = initValues(loginInfo);
		return db.update(table_name, values, user_id + " = ? ",
				new String[] { loginInfo.getUser_id() + "" });
	}

	/**
	 * 插入object
	 * 
	 * @param loginInfo
	 * @return
	 */
	private synchronized long insertData(LoginInfo loginInfo) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = initValues(loginInfo);
		// insert returns the new row id or -1; the value is cast to int here and widened back to
		// long on return.
		int id = (int) db.insert(table_name, null, values);

		return id;
	}

	private ContentValues initValues(LoginInfo loginInfo) {
		ContentValues values = new ContentValues();

		// Null or empty text is left out, so an update keeps the stored value and an insert leaves
		// the column NULL.
		if (loginInfo.getUser_id() != null
				&& !loginInfo.getUser_id().equals("")) {
			values.put(user_id, loginInfo.getUser_id());
		}
		if (loginInfo.getUsername() != null
				&& !loginInfo.getUsername().equals("")) {
			values.put(username, loginInfo.getUsername());
		}
		if (loginInfo.getPassword() != null
				&& !loginInfo.getPassword().equals("")) {
			values.put(password, loginInfo.getPassword());
		}
		if (loginInfo.getToken() != null && !loginInfo.getToken().equals("")) {
			values.put(token, loginInfo.getToken());
		}
		if (loginInfo.getSdk() != null && !loginInfo.getSdk().equals("")) {
			values.put(sdk, loginInfo.getSdk());
		}
		// A login_time of 0 or less is not written, so an update keeps the previous time.
		if (loginInfo.getLogin_time() > 0) {
			values.put(login_time, loginInfo.getLogin_time() + "");
		}
		// The counters and the three flags are always written, so an update sets them to the
		// object's values even when those are 0.
		values.put(phoneOneKey, loginInfo.getPhoneOneKey() + "");
		values.put(loginFrequency, loginInfo.getLoginFrequency() + "");
		values.put(isFB, loginInfo.getIsFB());
		values.put(isAccount, loginInfo.getIsAccount());
		values.put(isGoogle, loginInfo.getIsGoogle());
		if (loginInfo.getNick() != null && !loginInfo.getNick().equals("")) {
			values.put(nick, loginInfo.getNick());
		}
		return values;
	}

	/**
	 * Columns are looked up by name, so the column order in the table does not matter.
	 */
	private LoginInfo initdata(Cursor cursor) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setUser_id(cursor.getString(cursor.getColumnIndex(user_id)));
		loginInfo
				.setUsername(cursor.getString(cursor.getColumnIndex(username)));
		loginInfo
				.setPassword(cursor.getString(cursor.getColumnIndex(password)));
		loginInfo.setSdk(cursor.getString(cursor.getColumnIndex(sdk)));
		loginInfo.setToken(cursor.getString(cursor.getColumnIndex(token)));
		loginInfo.setLogin_time(cursor.getLong(cursor
				.getColumnIndex(login_time)));
		loginInfo.setPhoneOneKey(cursor.getInt(cursor
				.getColumnIndex(phoneOneKey)));
		loginInfo.setLoginFrequency(cursor.getInt(cursor
				.getColumnIndex(loginFrequency)));
		loginInfo.setIsFB(cursor.getInt(cursor.getColumnIndex(isFB)));
		loginInfo.setIsAccount(cursor.getInt(cursor.getColumnIndex(isAccount)));
		loginInfo.setIsGoogle(cursor.getInt(cursor.getColumnIndex(isGoogle)));
		loginInfo.setNick(cursor.getString(cursor.getColumnIndex(nick)));
		return loginInfo;
	}

}
