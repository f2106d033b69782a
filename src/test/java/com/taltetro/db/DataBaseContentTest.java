/*
 * Checks through the app's content resolver that sys_parms keeps one row per key. A first insert
 * of key ip ends its URI in a positive row id, a second insert with the same key ends in -1, and a
 * query on the key still finds only the first value.
 */
package com.taltetro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseContentTest {
    private static final Uri SYS_PARMS = Uri.parse("content://content.mobilepos.mycontent/sys_parms");

    @Test
    public void sysParmsKeepOneValuePerKey() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("key", "ip");
        values.put("value", "127.0.0.1");
        Uri first = resolver.insert(SYS_PARMS, values);
        values.put("value", "10.0.0.9");
        Uri second = resolver.insert(SYS_PARMS, values);
        assertTrue(first.getLastPathSegment(), Long.parseLong(first.getLastPathSegment()) > 0);
        assertEquals("-1", second.getLastPathSegment());

        // Counting the rows as well as reading the value shows that the refused insert neither
        // replaced the row nor added a second one.
        try (Cursor cursor = resolver.query(SYS_PARMS, null, "[key] = ?", new String[]{"ip"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("127.0.0.1", cursor.getString(cursor.getColumnIndex("value")));
        }
    }
}
