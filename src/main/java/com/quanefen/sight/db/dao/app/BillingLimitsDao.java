/*
 * Stores a monetary limit per age, with age as the primary key. findAll reads every row into DTOs
 * and returns the list held by a BillingLimitsModel built from them. registerBillingLimits writes
 * the given limits in multi-row INSERT OR REPLACE statements. The chunks are sized so that no
 * statement exceeds the shared parameter cap.
 */
package com.quanefen.sight.db.dao.app;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.BillingLimitsDto;
import com.quanefen.sight.model.BillingLimitsModel;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class BillingLimitsDao extends BaseDao {

    private static final String TABLE_NAME = "t_billing_limits";
    /**
     * Holds the first row's placeholders; each further row in a chunk appends ", (?,?)".
     */
    private static final String INSERT_SQL = "INSERT OR REPLACE INTO t_billing_limits(age, amount) VALUES (?,?)";

    private static final Integer COLUMN_COUNT = 2;

    public BillingLimitsDao(SQLiteDatabase db) {
        super(db);
    }
    public static void createTable( SQLiteDatabase db ) {
        // Create billing limits table.
        String sqlCreateTable = "CREATE TABLE " + TABLE_NAME +
                "(" +
                "age    INTEGER PRIMARY KEY," +
                "amount INTEGER NOT NULL" +
                ")"
                + ";";
        db.execSQL( sqlCreateTable );
    }
    /**
     * Drop table.
     */
    public static void dropTable( SQLiteDatabase db ) {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL( sql );
    }

    public List<BillingLimitsModel.BillingLimits> findAll() {

        Cursor cursor = this.db.query(TABLE_NAME, null, null, null, null, null, null);
        List<BillingLimitsDto.BillingLimits> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                // The amount column is read into the DTO's limit value, which
                // registerBillingLimits binds back into amount.
                list.add(new BillingLimitsDto.BillingLimits(cursor.getInt(cursor.getColumnIndex("age")), cursor.getInt(cursor.getColumnIndex("amount"))));
            }
        } finally {
            cursor.close();
        }

        return new BillingLimitsModel(list).billingLimits;
    }

    public void registerBillingLimits(List<BillingLimitsDto.BillingLimits> billingLimits) {
        // Integer division gives 999 / 2 = 499 rows per statement. With 1000 limits, insertCount =
        // ceil(1000 / 499) = 3, and the chunks hold 499, 499 and 2 rows.
        int maxAtOnce = (int)(MAX_VARIABLE_NUMBER / COLUMN_COUNT);
        // An empty list gives 0 chunks, so nothing is executed.
        int insertCount = (int)Math.ceil((double)billingLimits.size() / (double)maxAtOnce);
        SQLiteStatement statement = null;
        for (int i = 1; i <= insertCount; i++) {
            try {

                // 加工すべきデータ量よって、sqlを変更
                int modMaxAtOnce = maxAtOnce;
                if (i == insertCount) {
                    modMaxAtOnce = billingLimits.size() - ((i-1) * maxAtOnce);
                }

                StringBuilder builder = new StringBuilder();
                builder.append(INSERT_SQL);

                // Starts at 1 because INSERT_SQL already carries the first row's placeholders.
                for (int j=1; j < modMaxAtOnce; j++) {
                    builder.append(", (?,?)");
                }

                String sql = builder.toString();
                statement = this.db.compileStatement(sql);

                int baseIndex = (i - 1) * maxAtOnce;
                for (int j = baseIndex; j < baseIndex + modMaxAtOnce; j++) {

                    // Row k of a chunk uses the 1-based parameters 2k+1 (age) and 2k+2 (amount).
                    int index = (j - baseIndex) * COLUMN_COUNT;
                    BillingLimitsDto.BillingLimits b = billingLimits.get(j);
                    statement.bindLong(index + 1, b.age);
                    statement.bindLong(index + 2, b.limit);
                }
                // Because age is the primary key, a repeated age overwrites the earlier row,
                // whether it was already stored or appeared earlier in this list.
                statement.execute();
            } finally {
                if (statement!= null) {
                    statement.close();
                }
            }
        }
    }
}
