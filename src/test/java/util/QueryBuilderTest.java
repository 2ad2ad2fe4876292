package util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryBuilderTest {

    @Test
    public void selectionsAreJoinedWithAndEachInParentheses() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (a TEXT, b TEXT)");
        db.execSQL("INSERT INTO t VALUES ('1', 'x'), ('2', 'x'), ('2', 'y'), ('3', 'x')");

        // without parentheses "a=? OR a=? AND b=?" would also match ('1','x') and ('2','y')
        QueryBuilder either = new QueryBuilder().table("t").where("a=? OR a=?", "2", "3").where(null)
                .where("", "ignored").where("b=?", new String[]{"x"});
        try (Cursor cursor = either.query(db, false, new String[]{"a"}, "a", null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("2", cursor.getString(0));
        }
        try (Cursor cursor = new QueryBuilder().table("t").where(null, (String[]) null)
                .query(db, true, new String[]{"b"}, null, "5")) {
            assertEquals(2, cursor.getCount());
        }
        ContentValues values = new ContentValues();
        values.put("b", "z");
        assertEquals(1, new QueryBuilder().table("t").where("a=?", "2").where("b=?", "y").update(db, values));
        assertEquals(2, new QueryBuilder().table("t").where("b=?", "x").where("a<>?", "1").delete(db));
        assertEquals(2, new QueryBuilder().table("t").delete(db));
    }
}
