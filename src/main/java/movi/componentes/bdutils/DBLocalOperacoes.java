/*
 * Runs raw SQL on a given SQLiteDatabase. BuscaDados copies each result row into an ERPDataTable
 * by column name, and ExecutaSQLInteger reads a single number.
 */
package movi.componentes.bdutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class DBLocalOperacoes {

    private SQLiteDatabase db;

    public DBLocalOperacoes(SQLiteDatabase db) {
        this.db = db;
    }

    public ERPDataTable BuscaDados(Context ctx, String sql, String... parametros) {
        ERPDataTable dt = new ERPDataTable(ctx, null);
        Cursor cursor = db.rawQuery(sql, parametros);
        try {
            // The new row is appended before its columns are read. A query with no results returns
            // an empty table.
            while (cursor.moveToNext()) {
                ERPDataTable.ERPDataRow row = dt.NovaLinha();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Object valor = null;
                    // Integers become Long and floats become Double. A NULL column matches no case
                    // and is stored as null.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: valor = cursor.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: valor = cursor.getDouble(i); break;
                        case Cursor.FIELD_TYPE_STRING: valor = cursor.getString(i); break;
                        case Cursor.FIELD_TYPE_BLOB: valor = cursor.getBlob(i); break;
                    }
                    row.SetValue(cursor.getColumnName(i), valor);
                }
            }
        } finally {
            // The cursor is closed even if reading a column throws.
            cursor.close();
        }
        return dt;
    }

    public int ExecutaSQLInteger(String sql, String... parametros) {
        // Reads the first column of the first row. longForQuery throws SQLiteDoneException when no
        // row comes back, and the cast to int drops the high bits of larger values.
        return (int) DatabaseUtils.longForQuery(db, sql, parametros);
    }
}
