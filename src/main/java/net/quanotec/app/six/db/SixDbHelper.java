/*
 * Keeps one ORMLite helper for the SQLite database "six.db", which holds a single User table, and
 * mirrors its rows into CACHES.GROUP_USERS. addUsers replaces every stored row with the given list
 * and caches each user by username; getUsers reads all rows and refills the same cache. Both
 * methods work through the static instance, so getInstance must have run since the last closeDB.
 */
package net.quanotec.app.six.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.List;

import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.User;

public class SixDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "six.db";
    private static final int DATABASE_VERSION = 1;

    private static SixDbHelper instance;


    private SixDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Not synchronized. It keeps the application context, so the singleton does not hold on to the
     * calling activity.
     */
    public static SixDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SixDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, User.class, true);
            onCreate(sqLiteDatabase, connectionSource);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public synchronized void addUsers(List<User> users) {
        try {
            Dao<User, ?> dao = instance.getDao(User.class);
            // Clearing first makes the list replace the table's contents. GROUP_USERS is not
            // cleared, so users missing from the new list stay in the cache.
            TableUtils.clearTable(dao.getConnectionSource(), User.class);
            if (users != null) {
                for (User user : users) {
                    dao.create(user);
                    // If two users share a username, the later one replaces the earlier in the
                    // cache.
                    Constants.CACHES.GROUP_USERS.put(user.getUsername(), user);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public synchronized List<User> getUsers() {
        List<User> users = null;
        try {
            users = instance.getDao(User.class).queryForAll();
            if (users != null) {
                for (User user : users) {
                    Constants.CACHES.GROUP_USERS.put(user.getUsername(), user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the query fails; the failure is only printed.
        return users;
    }

    public void closeDB() {
        if (instance != null) {
            instance.close();
            // Clearing the field makes the next getInstance build a fresh helper.
            instance = null;
        }
    }

}
