package net.quanotec.app.six.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in SharedPreferences, each serialized and Base64 encoded under its key.
 */
public class SharedPreUtil {

	private static final String NAME = "six";

	private static SharedPreUtil instance;

	private final SharedPreferences mPreferences;

	private SharedPreUtil(Context context) {
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Called by the application when it starts.
	 */
	public static void init(Context context) {
		instance = new SharedPreUtil(context.getApplicationContext());
	}

	public static SharedPreUtil getInstance() {
		return instance;
	}

	public void put(String key, Object object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.close();
			mPreferences.edit()
					.putString(key, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT))
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored object, or null when there is none or it can't be read back.
	 */
	public Object get(String key) {
		String value = mPreferences.getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(value, Base64.DEFAULT)));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
