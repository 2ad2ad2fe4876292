/*
 * Collects a table name and AND-joined selection clauses with their arguments, then hands them to
 * SQLiteDatabase query, delete or update. The state is kept in the builder, so every where call
 * also applies to all later operations on the same instance.
 */
package util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds a query, delete or update on one table from selections joined with AND; values go in as
 * ? parameters.
 */
public class QueryBuilder {
    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final ArrayList<String> selectionArgs = new ArrayList<>();

    public QueryBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * A null or empty selection adds nothing.
     */
    public QueryBuilder where(String selection, String... selectionArgs) {
        if (selection == null || selection.isEmpty()) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // The parentheses stop an OR inside one clause from spreading across the AND. For example,
        // where("a=? OR b=?", x, y) followed by where("c=?", z) gives "(a=? OR b=?) AND (c=?)"
        // with the arguments x, y, z in that order.
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        return db.query(distinct, table, columns, getSelection(), getSelectionArgs(), null, null, orderBy, limit);
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        // With no clauses the selection is null, and the database then acts on every row of the
        // table.
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] getSelectionArgs() {
        // The arguments keep the order of the where calls, which is the order of the ? markers in
        // the selection.
        return selectionArgs.toArray(new String[0]);
    }
}
