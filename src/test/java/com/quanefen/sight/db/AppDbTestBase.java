package com.quanefen.sight.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.dto.MessageAdapterFactory;
import com.quanefen.sight.dto.MessageListDto;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Type;

import static org.junit.Assert.assertEquals;

/**
 * Opens the databases as SplashActivity does (app.db, sight.sqlite copied from the assets) and reads api answers
 * with the Gson of Retrofit2Client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SightTestApplication.class)
public abstract class AppDbTestBase {

    private static final Gson API_GSON = new GsonBuilder()
            .registerTypeAdapter(MessageListDto.Message.class, new MessageAdapterFactory())
            .create();

    protected Context context;

    @Before
    public void openDatabases() throws Exception {
        context = SightApplication.getInstance();
        DatabaseHelper appDatabase = DatabaseHelper.getInstance(context, "app.db");
        appDatabase.getWritableDatabase(appDatabase.getPassword());
        DatabaseHelper.getInstance(context, "sight.sqlite").copyFromAssets();
    }

    @After
    public void closeDatabases() {
        DatabaseHelper.closeInstances();
    }

    /** An api answer; single quotes stand for double quotes. */
    static <T> T api(String json, Type type) {
        return API_GSON.fromJson(json.replace('\'', '"'), type);
    }

    /** Installs game.sqlite as DataDownloadPresenter does, made from the game server stand-in's data. */
    void installGameDatabase() throws Exception {
        File file = new File(context.getCacheDir(), "game.sqlite");
        file.delete();
        Process sqlite = new ProcessBuilder("sqlite3", file.getPath())
                .redirectInput(new File("stubs/data/game.sql")).redirectErrorStream(true).start();
        assertEquals(0, sqlite.waitFor());
        DatabaseHelper.getInstance(context, "game.sqlite").copyFromResources(file);
    }
}
