/*
 * Robolectric tests of LawDatabase's static helpers against the database it ships: serial codes
 * built from the CodeRule table, copying the current law's articles into law_book as a bookmark,
 * the numeric check and stream copying. Each test reopens the database before it runs.
 */
package app.law;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LawDatabaseTest {

    @Before
    public void openTheShippedDatabase() {
        // static fields outlive a test, its files don't
        LawDatabase.initialized = false;
        LawDatabase.open(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serialCodesFollowTheirRule() throws InterruptedException {
        // the shipped rule's stored timestamp is past: the counter restarts at 1
        String code = LawDatabase.generateSerialCode("bookmark_name", "BNI");
        assertTrue(code, code.matches("BNI\\d{14}0001"));

        // within one timestamp the stored counter goes up
        while (LawDatabase.formatCurrentDate("ss").equals("59")) {
            Thread.sleep(200);
        }
        String minute = LawDatabase.formatCurrentDate("yyyyMMdd_HHmm");
        // A stored counter of 6 with seriallength 3 should give 7 padded to three digits: the
        // headcode, then the minute, then 007.
        LawDatabase.bookDatabase.execSQL("insert into CodeRule (type, headcode, middleformat, seriallength, middlecode, serialcode) values ('play', 'PLY', 'yyyyMMdd_HHmm', 3, ?, 6)", new Object[] { minute });
        assertEquals("PLY" + minute + "007", LawDatabase.generateSerialCode("play", "PLY"));

        // No rule pairs this type with this headcode, and the result is an empty string rather
        // than a code.
        assertEquals("", LawDatabase.generateSerialCode("bookmark_name", "XXX"));
    }

    @Test
    public void copyLawToBookmarkCopiesTheCurrentLawsArticles() {
        LawDatabase.glbLawNo = "003";
        assertTrue(LawDatabase.copyLawToBookmark("", "BK1", "刑法選單"));
        Cursor c = LawDatabase.bookDatabase.rawQuery("select law_number, law_number_sub, bookmark_name, bookmark from law_book where bookmark_id = 'BK1' order by _id", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append('-').append(c.getString(1)).append(c.getString(2)).append(c.getString(3)).append(' ');
        }
        c.close();
        // Three articles come back in law_number and law_number_sub order, each row carrying the
        // bookmark name and a bookmark value of 1.
        assertEquals("1-0刑法選單1 120-0刑法選單1 120-1刑法選單1 ", rows.toString());
        assertEquals("BK1", LawDatabase.getBookmarkId("003", "刑法選單"));

        LawDatabase.glbLawNo = "999";
        // A law number with no articles copies nothing, returns false and leaves that law without
        // bookmarks.
        assertFalse(LawDatabase.copyLawToBookmark("", "BK2", "空的"));
        assertEquals(0, LawDatabase.countBookmarks("999"));
        assertArrayEquals(new String[0], LawDatabase.getBookmarkNames("999"));
    }

    @Test
    public void isNumericTakesWhatParsesAsANumber() {
        assertTrue(LawDatabase.isNumeric("12"));
        // Whatever the number parser accepts counts, exponent notation included; trailing letters
        // and empty text do not.
        assertTrue(LawDatabase.isNumeric("1e3"));
        assertFalse(LawDatabase.isNumeric("12a"));
        assertFalse(LawDatabase.isNumeric(""));
    }

    @Test
    public void copyStreamCopiesPastOneBuffer() {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // The bytes cycle through every value, so a dropped, repeated or reordered chunk
            // changes the copy.
            data[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LawDatabase.copyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }
}
