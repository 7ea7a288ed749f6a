/*
 * Persists character profiles keyed by cid. Plain fields are stored as text. The skills, grand
 * company, free company and job stone values are encoded as JSON with Gson and stored as BLOB
 * bytes. characterFromCursor decodes them with the same types. registerCharacter saves one
 * character by insert-or-update. registerCharacters saves many in chunked multi-row INSERT OR
 * REPLACE statements, binding each row through setInsertStatement.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.CharacterDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class CharacterDao extends BaseDao {

    /**
     * One Gson instance does both encoding and decoding; the TypeTokens used for writing and
     * reading must stay in step.
     */
    private final Gson gson = new GsonBuilder().create();

    private static final String TABLE_NAME = "t_character";
    /**
     * Column order here fixes the parameter offsets 1 to 10 that setInsertStatement binds.
     */
    private static final String INSERT_SQL = "INSERT OR REPLACE INTO t_character(cid, name, world, portrait, skills, gc, fc, classJob, jobStone, lodestonecid)VALUES (?,?,?,?,?,?,?,?,?,?)";
    private static final Integer COLUMN_COUNT = 10;

    public CharacterDao(SQLiteDatabase db) {
        super(db);
    }

    public static void createTable( SQLiteDatabase db ) {
        String sqlCreateTable =
                "CREATE TABLE " + TABLE_NAME +
                        "(" +
                        "cid            TEXT PRIMARY KEY NOT NULL," +
                        "name           TEXT NOT NULL," +
                        "world          TEXT NOT NULL," +
                        "portrait       TEXT NOT NULL," +
                        "skills         BLOB," +
                        "gc             BLOB," +
                        "fc             BLOB," +
                        "classJob       TEXT," +
                        "jobStone       BLOB," +
                        "lodestonecid   TEXT" +
                        ")"
                        + ";";
        db.execSQL( sqlCreateTable );
    }

    /**
     * Removes every row but keeps the table.
     */
    public static void truncate( SQLiteDatabase db ) {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Drop table.
     */
    public static void dropTables( SQLiteDatabase db ) {

        {
            String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
            db.execSQL( sql );
        }
    }

    public CharacterDto.Character find(String cid) {

        // cid is the primary key, so at most one row matches; a missing cid gives null.
        Cursor cursor = db.query(TABLE_NAME, null, "cid = ?", new String[] {cid}, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                return characterFromCursor(cursor);
            } else {
                return null;
            }

        } finally {
            cursor.close();
        }
    }

    public boolean registerCharacter(CharacterDto.Character character) {
        ContentValues values = new ContentValues();

        values.put("cid", character.cid);
        values.put("name", character.name);
        values.put("world", character.world);
        values.put("portrait", character.portrait);
        // getBytes and the matching new String in characterFromCursor both use the platform
        // default charset, so the two must agree.
        values.put("skills", gson.toJson(character.skills, new TypeToken<List<CharacterDto.Skill>>(){}.getType()).getBytes());
        values.put("gc", gson.toJson(character.gc, CharacterDto.GrandCompany.class).getBytes());
        values.put("fc", gson.toJson(character.fc, CharacterDto.FreeCompany.class).getBytes());
        values.put("classJob", character.classJob);
        values.put("jobStone", gson.toJson(character.jobStone, new TypeToken<List<String>>(){}.getType()).getBytes());
        values.put("lodestonecid", character.lodestonecid);

        // The insert ignores a cid conflict and returns -1, which short-circuits into an update of
        // that cid. The result is true if either the insert or the update wrote a row.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1 ||
                db.update(TABLE_NAME, values, "cid = ?", new String[] {character.cid}) > 0;
    }

    /**
     * キャラクター情報の一括保存
     */
    public void registerCharacters(List<CharacterDto.Character> characters) {

        // 999 / 10 = 99 rows per statement. With 250 characters there are 3 statements of 99, 99
        // and 52 rows.
        int atOnce = (int)(MAX_VARIABLE_NUMBER / COLUMN_COUNT);
        int insertCount = (int)Math.ceil((double)characters.size() / (double)atOnce);

        SQLiteStatement statement = null;
        for (int i = 1; i <= insertCount; i++) {
            try {

                // 加工すべきデータ量よって、sqlを変更
                int modCount = atOnce;
                if (i == insertCount) {
                    modCount = characters.size() - ((i-1) * atOnce);
                }

                StringBuilder builder = new StringBuilder();
                builder.append(INSERT_SQL);

                // Starts at 1 because INSERT_SQL already holds the first row's placeholders.
                for (int j=1; j < modCount; j++) {
                    builder.append(", (?,?,?,?,?,?,?,?,?,?)");
                }

                String sql = builder.toString();
                statement = this.db.compileStatement(sql);

                int baseIndex = (i - 1) * atOnce;
                for (int j = baseIndex; j < baseIndex + modCount; j++) {

                    // Row k of a chunk starts at parameter offset 10k, which setInsertStatement
                    // adds to its fixed 1 to 10 positions.
                    int index = (j - baseIndex) * COLUMN_COUNT;
                    setInsertStatement(characters.get(j), statement, index);
                }

                // INSERT OR REPLACE on cid means a character already stored, or repeated in the
                // list, ends up as the last version written.
                statement.executeInsert();
            } finally {
                if (statement!= null) {
                    statement.close();
                }
            }
        }
    }

    private void setInsertStatement(CharacterDto.Character character, SQLiteStatement statement, int baseIndex) {

        // cid, name, world and portrait are bound without a null check and back NOT NULL columns,
        // so callers must supply them.
        statement.bindString(baseIndex + 1, character.cid);//VOで渡された値の情報バインド先である変数にセット.
        statement.bindString(baseIndex + 2, character.name);//VOで渡された値の名前のバインド先の変数にセット.
        statement.bindString(baseIndex + 3, character.world);
        statement.bindString(baseIndex + 4, character.portrait);
        // Gson encodes a null object as the text "null", so the blob is always present and decodes
        // back to null.
        statement.bindBlob(baseIndex + 5, gson.toJson(character.skills, new TypeToken<List<CharacterDto.Skill>>(){}.getType()).getBytes());
        statement.bindBlob(baseIndex + 6, gson.toJson(character.gc, CharacterDto.GrandCompany.class).getBytes());
        statement.bindBlob(baseIndex + 7, gson.toJson(character.fc, CharacterDto.FreeCompany.class).getBytes());
        // classJob and lodestonecid are the nullable text columns, so a missing value is stored as
        // SQL NULL.
        if (character.classJob != null) statement.bindString(baseIndex + 8, character.classJob); else statement.bindNull(baseIndex + 8);
        statement.bindBlob(baseIndex + 9, gson.toJson(character.jobStone, new TypeToken<List<String>>(){}.getType()).getBytes());
        if (character.lodestonecid != null) statement.bindString(baseIndex + 10, character.lodestonecid); else statement.bindNull(baseIndex + 10);

    }

    private CharacterDto.Character characterFromCursor(Cursor cursor) {
        // Both write paths store all four JSON blobs, which lets these reads assume a non-null
        // blob for rows written through this class.
        byte[] rawSkills = cursor.getBlob(cursor.getColumnIndex("skills"));
        List<CharacterDto.Skill> skills = gson.fromJson(new String(rawSkills), new TypeToken<List<CharacterDto.Skill>>() {}.getType());

        byte[] rawGC = cursor.getBlob(cursor.getColumnIndex("gc"));
        CharacterDto.GrandCompany gc = gson.fromJson(new String(rawGC), CharacterDto.GrandCompany.class);

        byte[] rawFC = cursor.getBlob(cursor.getColumnIndex("fc"));
        CharacterDto.FreeCompany fc = gson.fromJson(new String(rawFC), CharacterDto.FreeCompany.class);

        byte[] rawJobStone = cursor.getBlob(cursor.getColumnIndex("jobStone"));
        List<String> jobStone = gson.fromJson(new String(rawJobStone), new TypeToken<List<String>>() {}.getType());

        return new CharacterDto.Character(
                cursor.getString(cursor.getColumnIndex("cid")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("world")),
                cursor.getString(cursor.getColumnIndex("portrait")),
                skills,
                gc,
                fc,
                cursor.getString(cursor.getColumnIndex("classJob")),
                jobStone,
                cursor.getString(cursor.getColumnIndex("lodestonecid"))
        );
    }
}
