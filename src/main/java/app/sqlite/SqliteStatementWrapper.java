/*
 * Adds execution to the program wrapper: binds go through the superclass, while executeInsert and
 * executeUpdateDelete run on the same SQLiteStatement, kept here under its statement type.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import sqlitedb.SqlStatement;

public final class SqliteStatementWrapper extends SqliteProgramWrapper implements SqlStatement {

    public final SQLiteStatement statement;

    public SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long executeInsert() {
        // Returns the new row id, or -1 when the insert fails.
        return this.statement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }
}
