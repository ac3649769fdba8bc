// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: stores entities in
// SQLite, one table per class, one column per simple field, "id" as the primary key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	private static DbUtils sInstance;
	private final Context context;
	private final SQLiteDatabase db;

	private DbUtils(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.context != app) {
			sInstance = new DbUtils(app);
		}
		return sInstance;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		List<T> list = new ArrayList<T>();
		try {
			// A missing table is created here, so the call returns an empty list; xUtils 2 returns
			// null when the entity's table does not exist.
			List<Field> fields = table(type);
			Cursor c = db.query(quote(type.getSimpleName()), null, null, null, null, null, "id");
			try {
				while (c.moveToNext()) {
					Object entity = type.getDeclaredConstructor().newInstance();
					for (Field f : fields) {
						read(c, f, entity);
					}
					list.add((T) entity);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	public void saveOrUpdate(Object entity) throws DbException {
		try {
			String table = quote(entity.getClass().getSimpleName());
			ContentValues values = new ContentValues();
			Field id = null;
			for (Field f : table(entity.getClass())) {
				if (f.getName().equals("id")) {
					id = f;
				} else {
					put(values, quote(f.getName()), f.get(entity));
				}
			}
			// Only a field named id is taken as the key, and a class without one fails here;
			// xUtils 2 also accepts an @Id field.
			long key = ((Number) id.get(entity)).longValue();
			if (key == 0) {
				key = db.insertOrThrow(table, null, values);
				if (id.getType() == int.class) {
					id.setInt(entity, (int) key);
				} else {
					id.setLong(entity, key);
				}
			} else {
				values.put("id", key);
				db.replaceOrThrow(table, null, values);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		for (Object entity : entities) {
			saveOrUpdate(entity);
		}
	}

	/** Creates the class's table if needed and returns its column fields. */
	private List<Field> table(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(type.getSimpleName()))
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : type.getDeclaredFields()) {
			int m = f.getModifiers();
			Class<?> t = f.getType();
			boolean text = t == String.class || t.isEnum();
			// Fields of other types, such as double, float or Date, are silently neither stored
			// nor read, whereas xUtils 2 maps those types to columns too.
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || !(text || t == int.class || t == Integer.class
					|| t == long.class || t == Long.class || t == boolean.class)) {
				continue;
			}
			f.setAccessible(true);
			fields.add(f);
			if (!f.getName().equals("id")) {
				sql.append(", ").append(quote(f.getName())).append(text ? " TEXT" : " INTEGER");
			}
		}
		db.execSQL(sql.append(")").toString());
		return fields;
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}

	private static void put(ContentValues values, String name, Object v) {
		if (v == null) {
			values.putNull(name);
		} else if (v instanceof Enum) {
			values.put(name, ((Enum<?>) v).name());
		} else if (v instanceof Boolean) {
			values.put(name, (Boolean) v ? 1 : 0);
		} else if (v instanceof Number) {
			values.put(name, ((Number) v).longValue());
		} else {
			values.put(name, (String) v);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void read(Cursor c, Field f, Object entity) throws IllegalAccessException {
		int i = c.getColumnIndex(f.getName());
		Class<?> t = f.getType();
		if (c.isNull(i)) {
			if (!t.isPrimitive()) {
				f.set(entity, null);
			}
		} else if (t == String.class) {
			f.set(entity, c.getString(i));
		} else if (t.isEnum()) {
			f.set(entity, Enum.valueOf((Class) t, c.getString(i)));
		} else if (t == boolean.class) {
			f.setBoolean(entity, c.getInt(i) != 0);
		} else if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(i));
		} else {
			f.set(entity, c.getLong(i));
		}
	}
}
