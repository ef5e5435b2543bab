package com.talvevia.seven.tba;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.db.DatabaseHelper;

import org.joda.time.DateTime;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What a new app process starts with. Robolectric makes a new Application for each test but
 * keeps static fields, so DatabaseHelper would go on using an earlier test's tba db (its table and
 * saved squares) and TbaAPI would answer from replies an earlier test cached (grid, winner, How to
 * Play message). Call before a test touches either, and after it, so that later tests do not get
 * what it cached.
 */
final class NewProcess {

    private NewProcess() {
    }

    static void start(Application app) {
        SQLiteDatabase old = ReflectionHelpers.getStaticField(DatabaseHelper.class, "database");
        if (old != null) {
            old.close();
            ReflectionHelpers.setStaticField(DatabaseHelper.class, "database", null);
        }
        DatabaseHelper.init(app);
        try {
            for (Object cached : Class.forName(TbaAPI.class.getName() + "$LocalCache").getEnumConstants()) {
                ReflectionHelpers.callInstanceMethod(cached, "setLastRequest", ClassParameter.from(DateTime.class, null));
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
