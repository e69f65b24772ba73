/*
 * Forwards SqlProgram bind and close calls unchanged to a wrapped SQLiteProgram, so SqlQuery and
 * SqlStatement code can bind arguments without touching Android types.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import sqlitedb.SqlProgram;

public class SqliteProgramWrapper implements SqlProgram {

    public final SQLiteProgram program;

    public SqliteProgramWrapper(SQLiteProgram program){
        this.program = program;
    }

    @Override
    public void close() {
        this.program.close();
    }

    /**
     * Indexes follow SQLiteProgram and start at 1; binding the same index again replaces the
     * earlier value.
     */
    @Override
    public void bindBlob(int index, byte[] value) {
        this.program.bindBlob(index,value);
    }

    @Override
    public void bindDouble(int index, double value) {
        this.program.bindDouble(index,value);
    }

    @Override
    public void bindLong(int index, long value) {
        this.program.bindLong(index,value);
    }

    @Override
    public void bindNull(int index) {
        this.program.bindNull(index);
    }

    @Override
    public void bindString(int index, String value) {
        this.program.bindString(index,value);
    }
}
