/*
 * Maps annotated entity objects to SQLite rows by reflection. The class-level Table annotation
 * names the table, and the fields of the entity class and its direct superclass give the column
 * names; Id fields form the key WHERE clause and Transient fields are skipped on write. Writes
 * pass through getContentValues, which reads values with getX getters, and reads pass through
 * getEntity, which copies cursor columns back through setX setters. Every operation gets its
 * handle from DataBaseManager.openDatabase, and conflictType chooses between replace and plain
 * insert.
 */
package com.valnetec.android.sco.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;
import com.valnetec.android.sco.common.db.DataBaseManager;
import com.valnetec.android.sco.common.db.ScoSqlData;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDao {
	final static String tag = "DAO";
	/**
	 * [用于设置插入方式，2：有冲突时替换以前数据，其他值：直接插入]
	 */
	private int conflictType = 2;
	private String tableName;
	/**
	 * Holds the last handle returned by DataBaseManager.openDatabase; each method reassigns it
	 * before use, so all calls on one instance share this field.
	 */
	private SQLiteDatabase db;
	/**
	 * Built from the constructor's context and passed to DataBaseManager.openDatabase by every
	 * operation.
	 */
	protected ScoSqlData scoSqlData;

	public BaseDao(Context mContext) {
		this.scoSqlData = new ScoSqlData(mContext);
	}

	/**
	 * Writes every non-transient field that has a getter, and null values become SQL NULL. Returns
	 * the entity on success and null if the write fails; when conflictType is not 2 and the key
	 * already exists, it returns the stored row instead.
	 */
	public <T> T insert(T entity) {
		return insert(entity, false);
	}

	/**
	 * Leaves out fields whose getter returns null, so those columns take their defaults on a new
	 * row, or keep their values when the replace path updates an existing row.
	 */
	public <T> T insertSelective(T entity) {
		return insert(entity, true);
	}

	private <T> T insert(T entity, boolean selective) {
		ContentValues values = getContentValues(entity, selective);
		// In replace mode the new values are written over the rows with the same key (tables such
		// as handle_resource have no key constraint for replace to act on). Otherwise, if such a
		// row exists, nothing is written and that row is returned instead; that lookup fills the
		// caller's own object with the stored column values.
		T existObj = conflictType == 2 ? null : loadByPrimaryKey(entity);
		db = DataBaseManager.openDatabase(scoSqlData);
		if (existObj == null) {
			long r;
			if (conflictType == 2) {
				Object[] args = getPrimarySelectionAndArgs(entity);
				// With Id fields present, an update is tried first; if it changes at least one
				// row, r is set to 0 and counts as success. Example: for id=5 with an existing
				// row, update returns 1 and no replace runs; with no such row, update returns 0
				// and replace inserts it. With no Id field, args is null and replace runs
				// directly.
				r = args != null && db.update(getTableName(entity), values, (String) args[0], (String[]) args[1]) > 0
						? 0 : db.replace(getTableName(entity), null, values);
			} else {
				r = db.insert(getTableName(entity), null, values);
			}
			// SQLite insert and replace return -1 on failure, so any r of 0 or more is a success.
			if (r >= 0) {
				DataBaseManager.closeDatabase();
				existObj = entity;
			} else {
				DataBaseManager.closeDatabase();
				existObj = null;
			}
		}
		return existObj;
	}

	/**
	 * Runs the raw SQL with no bound arguments and returns nothing.
	 */
	public void execute(String sql){
		db = DataBaseManager.openDatabase(scoSqlData);
		db.execSQL(sql);
		DataBaseManager.closeDatabase();
	}

	/**
	 * Runs all rows in one transaction, so they commit together instead of one commit per row. The
	 * table is looked up per element, and n counts elements processed, not rows written, because
	 * -1 results are not checked. The method always returns null.
	 */
	public <T> T insert(List<T> list) {
		// [性能分析]
		Log.i("insert_size", list.size() + "");
		SQLiteDatabase db = DataBaseManager.openDatabase(scoSqlData);
		int n = 0;
		// [开始事务]
		db.beginTransaction();
		for (T entity : list) {
			ContentValues values = getContentValues(entity, false);
			if (conflictType == 2) {
				db.replace(getTableName(entity), null, values);
			} else {
				db.insert(getTableName(entity), null, values);
			}
			n++;
		}
		// [性能分析]
		Log.i("insert", "" + n);
		// [设置事务成功]
		db.setTransactionSuccessful();
		// [结束事务]
		db.endTransaction();
		return null;

	}

	/**
	 * The entity's Id field values build the WHERE clause, so the class needs at least one Id
	 * field with a getter. Returns the number of rows deleted.
	 */
	public <T> int delete(T entity) {
		db = DataBaseManager.openDatabase(scoSqlData);
		Object[] args = getPrimarySelectionAndArgs(entity);
		int r = db.delete(getTableName(entity),
				(String) args[0],
				(String[]) args[1]);
		DataBaseManager.closeDatabase();
		return r;
	}

	/**
	 * [单个删除,提供不能自增主键获得复杂的规则]
	 * 
	 * @param <T>
	 * @param entity
	 * @param where
	 * @return
	 */
	public <T> int delete(T entity, String where) {
		db = DataBaseManager.openDatabase(scoSqlData);
		// The where string is used as is, with no bound arguments; a null where deletes every row.
		int r = db.delete(getTableName(entity), where, null);
		DataBaseManager.closeDatabase();
		return r;
	}

	/**
	 * [清空表]
	 * 
	 * @param <T>
	 * 
	 * @param entity
	 */
	public <T> void clear(T entity) {
		db = DataBaseManager.openDatabase(scoSqlData);
		// A null where clause removes all rows from the entity's table.
		db.delete(getTableName(entity), null, null);
		
	}

	/**
	 * Fills the passed entity itself with the first matching row and returns it. Returns null when
	 * no row matches or the class has no Id field.
	 */
	public <T> T loadByPrimaryKey(T entity) {
		T res = null;
		Object[] args = getPrimarySelectionAndArgs(entity);
		if (args != null) {
			db = DataBaseManager.openDatabase(scoSqlData);
			Cursor c = db.query(getTableName(entity), null,
					(String) args[0],
					(String[]) args[1], null, null, null);
			try {
				if (c.moveToNext()) {
					res = getEntity(c, entity);
				} else {
					res = null;
				}
			} finally {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Each row gets a new instance made through the no-argument constructor. A reflection failure
	 * is logged, and the rows read so far are returned. orderBy is a raw ORDER BY clause, or null
	 * for none.
	 */
	public <T> List<T> loadAll(T entity, String orderBy) {
		List<T> list = new ArrayList<T>();
		db = DataBaseManager.openDatabase(scoSqlData);
		Cursor c = db.query(getTableName(entity), null, null, null, null, null,
				orderBy);
		try {
			if (c != null) {
				while (c.moveToNext()) {
					T obj = (T) entity.getClass().newInstance();
					getEntity(c, obj);
					list.add(obj);
				}
			}
		} catch (Exception e) {
			Log.e(tag, e + "", e);
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Values are read with getString by position, so numbers come back as strings keyed by the
	 * requested names. Example: columns ["id","name"] give {"id":"5","name":"a"}.
	 */
	public List<Map<String, Object>> loadAll(String tableName, String orderBy,
			List<String> column) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		db = DataBaseManager.openDatabase(scoSqlData);
		String[] array = new String[column.size()];
		column.toArray(array);
		Cursor c = db.query(tableName, array, null, null, null, null, orderBy);
		try {
			if (c != null) {
				while (c.moveToNext()) {
					Map<String, Object> obj = new HashMap<String, Object>();
					for (int i = 0; i < column.size(); i++) {
						obj.put(column.get(i), c.getString(i));
					}
					list.add(obj);
				}
			}
		} catch (Exception e) {
			Log.e(tag, e + "", e);
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * The where string has no bound arguments; null returns every row of the table.
	 */
	public <T> List<T> loadAllByWhere(T entity, String where) {
		List<T> list = new ArrayList<T>();
		db = DataBaseManager.openDatabase(scoSqlData);
		Cursor c = db.query(getTableName(entity), null, where, null, null,
				null, null);
		try {
			if (c != null) {
				while (c.moveToNext()) {
					T obj = (T) entity.getClass().newInstance();
					getEntity(c, obj);
					list.add(obj);
				}
			}
		} catch (Exception e) {
			Log.e("TAG", e + "", e);
		} finally {
			c.close();
		}
		return list;
	}

	public int updateByPrimaryKey(Object entity) {
		return updateByPrimaryKey(entity, false);
	}

	public int updateByPrimaryKeySelective(Object entity) {
		return updateByPrimaryKey(entity, true);
	}

	/**
	 * Key fields are also in values, so they are set to their current values. Returns the number
	 * of rows changed, which is 0 when no row matches; the selective form leaves null fields
	 * unchanged.
	 */
	private int updateByPrimaryKey(Object entity, boolean selective) {
		ContentValues values = getContentValues(entity, selective);
		Object[] args = getPrimarySelectionAndArgs(entity);
		db = DataBaseManager.openDatabase(scoSqlData);
		int r = db.update(getTableName(entity), values,
				(String) args[0],
				(String[]) args[1]);
		DataBaseManager.closeDatabase();
		return r;
	}

	/**
	 * 获得主键名和对应的值.
	 * 
	 * @param entity
	 * 
	 * @return
	 */
	private Object[] getPrimarySelectionAndArgs(Object entity) {
		// Builds the selection from Id fields in merged order, subclass first, with each value
		// taken from toString. Example: id=5 and code="A" give ["id=? AND code=?", {"5","A"}]. An
		// Id field without a getter is skipped, and a null key value throws.
		Object[] ret = new Object[2];
		String selection = null;
		List<String> args = new ArrayList<String>();
		try {
			Class<?> entity_class = entity.getClass();
			Field[] fs = entity_class.getDeclaredFields();
			// Only the direct superclass is merged; fields of deeper ancestors are not seen.
			if(!entity.getClass().getSuperclass().equals(Object.class)){
				Field[] superFs = entity.getClass().getSuperclass().getDeclaredFields();
				fs = getMergeArray(fs, superFs);
			}
			for (Field f : fs) {
				if (isPrimaryKey(f)) {
					Method get = getGetMethod(entity_class, f);
					if (get != null) {
						Object o = get.invoke(entity);
						if (o == null)
							throw new RuntimeException("Primary key: "
									+ f.getName() + " must not be null");
						String value = o.toString();

						if (selection == null) {
							selection = f.getName() + "=?";
						} else {
							selection += " AND " + f.getName() + "=?";
						}
						args.add(value);
					}
				}
			}
			if (selection == null) {
				Log.e("TAG", "Primary key not found!");
				ret = null;
			} else {
				ret[0] = selection;
				ret[1] = args.toArray(new String[args.size()]);
			}
			return ret;
		} catch (Exception e) {
			// Wraps reflection and key errors as unchecked exceptions.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 将实体中的属性和值转换为ContentValues 注意：String、int、float、long、Date以外的类型按toString()保存
	 * 
	 * @param entity
	 * @param selective
	 *            如果值为null, true表示不加入ContentValues, false表示加入
	 * @return
	 */
	public ContentValues getContentValues(Object entity, boolean selective) {
		ContentValues values = new ContentValues();
		try {
			Class<?> entity_class = entity.getClass();
			Field[] fs = entity_class.getDeclaredFields();
			if (!entity.getClass().getSuperclass().equals(Object.class)) {
				Field[] superFs = entity.getClass().getSuperclass().getDeclaredFields();
				fs = getMergeArray(fs, superFs);
			}
			for (Field f : fs) {
				if (!isTransient(f)) {
					Method get = getGetMethod(entity_class, f);
					if (get != null) {
						Object o = get.invoke(entity);
						if (!selective || (selective && o != null)) {
							String name = f.getName();
							Class<?> type = f.getType();
							// Types not listed here, such as double or boolean, are stored by
							// toString, for example 1.5 as "1.5" and true as "true"; getEntity
							// parses them back. Dates are stored as "yyyy-MM-dd HH:mm:ss" text.
							if (type == String.class) {
								values.put(name, (String) o);
							} else if (type == int.class
									|| type == Integer.class) {
								values.put(name, (Integer) o);
							} else if (type == float.class
									|| type == Float.class) {
								values.put(name, (Float) o);
							} else if (type == long.class || type == Long.class) {
								values.put(name, (Long) o);
							} else if (type == Date.class) {
								values.put(name, datetimeToString((Date) o));
							} else {
								values.put(name, o != null ? o.toString() : null);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return values;
	}

	/**
	 * [从RecordSet中获取数据]
	 * 
	 * @param <T>
	 * 
	 * @param c
	 * @param obj
	 *            [对象基类]
	 * @return
	 */
	private <T> T getEntity(Cursor c, T obj) {
		try {
			Class<?> entity_class = obj.getClass();
			Field[] fs = entity_class.getDeclaredFields();
			if (!obj.getClass().getSuperclass().equals(Object.class)) {
				Field[] superFs = obj.getClass().getSuperclass()
						.getDeclaredFields();
				fs = getMergeArray(fs, superFs);
			}
			for (Field f : fs) {
				// Column names must equal field names; fields with no matching column are left as
				// they are.
				int index = c.getColumnIndex(f.getName());
				if (index >= 0) {
					Method set = getSetMethod(entity_class, f);
					if (set != null) {
						String value = c.getString(index);
						if (c.isNull(index)) {
							value = null;
						}
						Class<?> type = f.getType();
						if (type == String.class) {
							set.invoke(obj, value);
						} else if (type == int.class || type == Integer.class) {
							// A NULL numeric column leaves the field untouched, so a primitive
							// setter never receives null.
							if(value!=null){
								set.invoke(obj,
										value == null ? null : Integer
												.parseInt(value));
							}
						} else if (type == float.class || type == Float.class) {
							if (value != null) {
								set.invoke(obj, Float.parseFloat(value));
							}
						} else if (type == long.class || type == Long.class) {
							if (value != null) {
								set.invoke(obj, Long.parseLong(value));
							}
						} else if (type == Date.class) {
							set.invoke(
									obj,
									value == null ? null
											: stringToDateTime(value));
						} else if (type == double.class || type == Double.class) {
							if (value != null) {
								set.invoke(obj, Double.parseDouble(value));
							}
						} else if (type == boolean.class || type == Boolean.class) {
							if (value != null) {
								// Boolean.parseBoolean returns true only for "true" in any case,
								// so the "true"/"false" text written by getContentValues reads
								// back correctly, while "1" reads as false.
								set.invoke(obj, Boolean.parseBoolean(value));
							}
						} else {
							// Any other type receives the raw string, so its setter must accept
							// the column text.
							set.invoke(obj, value);
						}
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return obj;
	}

	/**
	 * A new formatter is made on every call, in the default time zone, and a null date stays null.
	 */
	private String datetimeToString(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return d != null ? sdf.format(d) : null;
	}

	private Date stringToDateTime(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// An unparsable string is logged and gives null, so the Date field is set to null.
			return s != null ? sdf.parse(s) : null;
		} catch (ParseException e) {
			Log.e(tag, "解析时间错误: " + s, e);
			return null;
		}
	}

	/**
	 * For field "name" this looks for "getName" with no parameters, first in the class and then in
	 * its direct superclass. There is no "is" form for booleans, and a missing getter returns
	 * null, so the field is skipped.
	 */
	private Method getGetMethod(Class<?> entity_class, Field f) {
		String fn = f.getName();
		String mn = "get" + fn.substring(0, 1).toUpperCase()
				+ fn.substring(1);
		Method method = null;
		try {
			method = entity_class.getDeclaredMethod(mn);
		} catch (NoSuchMethodException e) {
			
		}
		if(method==null){
			try {
				if(!entity_class.getSuperclass().equals(Object.class)){
					method = entity_class.getSuperclass().getDeclaredMethod(mn);
				}
			}  catch (NoSuchMethodException e) {
			}
		}
		return method;
	}

	private Method getSetMethod(Class<?> entity_class, Field f) {
		String fn = f.getName();
		String mn = "set" + fn.substring(0, 1).toUpperCase()
				+ fn.substring(1);
		Method method = null;
		try {
			// The parameter type must equal the field's declared type exactly; for example, an int
			// field needs setX(int), not setX(Integer).
			method = entity_class.getDeclaredMethod(mn, f.getType());
		} catch (NoSuchMethodException e) {
		}
		
		if(method==null){
			try {
				if(!entity_class.getSuperclass().equals(Object.class)){
					method = entity_class.getSuperclass().getDeclaredMethod(mn, f.getType());
				}
			}  catch (NoSuchMethodException e) {
			}
		}
		return method;
	}

	private boolean isPrimaryKey(Field f) {
		Annotation an = f.getAnnotation(Id.class);
		return an != null;
	}

	private boolean isTransient(Field f) {
		Annotation an = f.getAnnotation(Transient.class);
		return an != null;
	}

	public String getTableName(Object entity) {
		// The entity's runtime class must carry a Table annotation, whose name is the table used
		// by every operation.
		Table table = entity.getClass().getAnnotation(Table.class);
		String name = table.name();
		return name;
	}

	public int getConflictType() {
		return conflictType;
	}

	/**
	 * A value of 2 means replace. Any other value means a plain insert, and single inserts first
	 * check for an existing row with the same key.
	 */
	public void setConflictType(int conflictType) {
		this.conflictType = conflictType;
	}

	/**
	 * Puts al first and then bl, so a 3-field subclass and a 2-field superclass give 5 fields,
	 * with the subclass fields first.
	 */
	public Field[] getMergeArray(Field[] al, Field[] bl) {
		Field[] c = new Field[al.length + bl.length];
		System.arraycopy(al, 0, c, 0, al.length);
		System.arraycopy(bl, 0, c, al.length, bl.length);
		return c;
	}

}
