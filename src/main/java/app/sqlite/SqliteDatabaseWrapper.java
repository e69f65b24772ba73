/*
 * Adapts an Android SQLiteDatabase to the SqliteDatabaseApi interface, forwarding transactions,
 * statements and plain SQL to the wrapped database. Queries arrive as SqlQuery objects. Instead of
 * passing selection arguments, the wrapper gives the database a cursor factory that asks the query
 * to bind its own arguments onto the compiled SQLiteQuery before the cursor is built. Statements
 * come back wrapped in SqliteStatementWrapper, so their binds and execution go through the same
 * adapter types.
 */
package app.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.CancellationSignal;
import android.util.Pair;

import sqlitedb.SimpleSqlQuery;
import sqlitedb.SqlQuery;
import sqlitedb.SqlStatement;
import sqlitedb.SqliteCompat;
import sqlitedb.SqliteDatabaseApi;

import java.io.IOException;
import java.util.List;

public final class SqliteDatabaseWrapper implements SqliteDatabaseApi {

    /**
     * A shared empty array passed as selection arguments, because the cursor factories do the
     * binding instead.
     */
    public static final String[] EMPTY_ARGS = new String[0];
    public final SQLiteDatabase database;

    public SqliteDatabaseWrapper(SQLiteDatabase databasePointer) {
       this.database = databasePointer;
    }

    @Override
    public void beginTransaction() {
        this.database.beginTransaction();
    }

    @Override
    public void beginTransactionNonExclusive() {
        this.database.beginTransactionNonExclusive();
    }

    @Override
    public void close() throws IOException {
        this.database.close();
    }

    @Override
    public SqlStatement compileStatement(String sql) {
        return new SqliteStatementWrapper(database.compileStatement(sql));
    }

    @Override
    public void endTransaction() {
        this.database.endTransaction();
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        this.database.execSQL(sql);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        this.database.execSQL(sql, bindArgs);
    }

    public List<Pair<String, String>> getAttachedDatabases() {
        return this.database.getAttachedDbs();
    }

    @Override
    public String getPath() {
        return this.database.getPath();
    }

    @Override
    public boolean inTransaction() {
        return this.database.inTransaction();
    }

    @Override
    public boolean isOpen() {
        return this.database.isOpen();
    }

    @Override
    public boolean isWriteAheadLoggingEnabled() {
        return SqliteCompat.isWriteAheadLoggingEnabled(this.database);
    }

    @Override
    public Cursor query(String query) {
        // A plain string becomes a SimpleSqlQuery with null arguments, so it runs with nothing
        // bound.
        return query(new SimpleSqlQuery(query, null));
    }

    @Override
    public Cursor query(SqlQuery query) {
        // The final null is the edit table name, which the driver hands on to the cursor factory.
        return this.database.rawQueryWithFactory(new QueryCursorFactory(query),
                query.getSql(),
                EMPTY_ARGS,
                null);
    }

    @Override
    public Cursor query(SqlQuery query, CancellationSignal signalInstance) {
        // Takes the same path as above, but goes through SqliteCompat so the cancellation signal
        // reaches the query.
        return SqliteCompat.rawQueryWithFactory(this.database, query.getSql(), EMPTY_ARGS, null,
                signalInstance,
                new SignalCursorFactory(query));
    }

    @Override
    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    public static final class QueryCursorFactory implements SQLiteDatabase.CursorFactory {

        public final SqlQuery sqlQuery;

        public QueryCursorFactory(SqlQuery query) {
            this.sqlQuery = query;
        }

        @Override
        public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            // Binding has to happen here, after the driver has compiled the SQL into a SQLiteQuery
            // and before the cursor that runs it is created.
            this.sqlQuery.bindTo(new SqliteProgramWrapper(query));
            return new SQLiteCursor(driver, editTable, query);
        }
    }

    public static final class SignalCursorFactory implements SQLiteDatabase.CursorFactory {

        public final SqlQuery sqlQuery;

        public SignalCursorFactory(SqlQuery query) {
            this.sqlQuery = query;
        }

        @Override
        public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            // Performs the same binding step as QueryCursorFactory, for the cancellable query.
            this.sqlQuery.bindTo(new SqliteProgramWrapper(query));
            return new SQLiteCursor(driver, editTable, query);
        }
    }
}
