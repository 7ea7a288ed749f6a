package com.quanefen.sight.db;

import android.content.Context;
import android.content.ContextWrapper;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.dao.sight.SightScheduleCategoryDao;
import com.quanefen.sight.dto.app.ScheduleCategory;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = SightTestApplication.class)
public class DatabaseHelperTest {

    private final Context context = SightApplication.getInstance();

    @After
    public void closeDatabases() {
        DatabaseHelper.closeInstances();
    }

    @Test
    public void firstStartCopiesSightDatabaseFromAssets() throws Exception {
        DatabaseHelper sight = DatabaseHelper.getInstance(context, "sight.sqlite");
        sight.copyFromAssets();

        List<ScheduleCategory> categories = new Transaction<List<ScheduleCategory>>().run(context, "sight.sqlite",
                new Transaction.Runner<List<ScheduleCategory>>() {
                    @Override
                    public List<ScheduleCategory> run(SQLiteDatabase db) {
                        return new SightScheduleCategoryDao(db).findAll();
                    }
                });
        assertFalse(categories.isEmpty());
        assertTrue(DatabaseHelper.verifyDatabase(databasesOf(sight), "sight.sqlite"));
    }

    @Test
    public void verifyDatabaseFailsForMissingOrBrokenFile() throws Exception {
        assertFalse(DatabaseHelper.verifyDatabase(context, "missing.sqlite"));

        File broken = context.getDatabasePath("broken.sqlite");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("this is no database, only some bytes to fill a page of the file".getBytes("UTF-8"));
        }
        assertFalse(DatabaseHelper.verifyDatabase(context, "broken.sqlite"));
    }

    /** The helpers keep the context of the first test in this JVM: a context that finds their files. */
    private Context databasesOf(DatabaseHelper helper) {
        final File dir = new File(helper.getWritableDatabase(helper.getPassword()).getPath()).getParentFile();
        return new ContextWrapper(context) {
            @Override
            public File getDatabasePath(String name) {
                return new File(dir, name);
            }
        };
    }
}
