/*
 * Robolectric tests of LawBookmarkActivity on the first shipped law, whose three articles all
 * belong to a single bookmark that is current and fully marked at start. Helpers read the header
 * as name/id, force the list's rows into being and sum up each row's checkbox as a string of 1s
 * and 0s. Other helpers drive the latest dialog by clicking a button and idling the main looper,
 * so the resulting database writes and list refreshes are done before the checks. The tests cover
 * search, select and unselect all, single marks, adding, deleting, renaming and choosing
 * bookmarks, and leaving the screen.
 */
package com.ek.prclawsix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.law.LawDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LawBookmarkActivityTest {

    /**
     * Id of the first law's shipped bookmark, compared by value with the header and with lookups.
     */
    private static final String FIRST_ID = "BNI202601010000000001";

    private LawBookmarkActivity activity;

    @Before
    public void openTheFirstLaw() {
        // as the main menu does on choosing the first law; static fields outlive a test, its files don't
        LawDatabase.initialized = false;
        LawDatabase.open(RuntimeEnvironment.getApplication());
        LawDatabase.glbLawNo = "001";
        // The activity reads glbLawNo while being set up, so the law is chosen first.
        activity = Robolectric.buildActivity(LawBookmarkActivity.class).setup().get();
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.txtLawBookmarkFavesSelected)).getText() + "/"
                + ((TextView) activity.findViewById(R.id.txtLawBookmarkID)).getText();
    }

    private ListView list() {
        ListView list = (ListView) activity.findViewById(R.id.lvLawdetail);
        // Rows exist only after layout; populating them makes getChildCount and getChildAt cover
        // every adapter item.
        shadowOf(list).populateItems();
        return list;
    }

    /** "1" or "0" a row, the state of its bookmark box. */
    private String marks() {
        ListView list = list();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            marks.append(((CheckBox) list.getChildAt(i).findViewById(R.id.chkLawDetail_Bookmark)).isChecked() ? "1" : "0");
        }
        return marks.toString();
    }

    private static AlertDialog dialog() {
        // Each helper acts on whatever dialog the last click opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Idling lets the click's work, and anything it posts, finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickButton(int id, int dialogButton) {
        activity.findViewById(id).performClick();
        click(dialogButton);
    }

    private void menuWithName(int menuItem, String name) {
        shadowOf(activity).clickMenuItem(menuItem);
        ((EditText) dialog().findViewById(R.id.dialog_input_text)).setText(name);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    private void pick(int position) {
        activity.findViewById(R.id.btnLawBookmarkFavesSelected).performClick();
        // Chooses a row of the list dialog that the selector button opens; the position doubles as
        // the row id.
        dialog().getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String codeRule() {
        // Reads the first CodeRule row so a test can tell whether a refused add used up a serial.
        Cursor c = LawDatabase.bookDatabase.rawQuery("select middlecode, serialcode from CodeRule", null);
        c.moveToFirst();
        String rule = c.getString(0) + "/" + c.getString(1);
        c.close();
        return rule;
    }

    @Test
    public void opensWithTheLawsBookmarkAndItsArticlesChecked() {
        assertEquals("全部條文/" + FIRST_ID, header());
        assertEquals("111", marks());
        assertEquals("第一條", ((TextView) list().getChildAt(0).findViewById(R.id.txtDbLawDetailRow_LawNumberText)).getText().toString());
    }

    @Test
    public void searchFiltersOnContentOrNumberTextAndClearingShowsAll() {
        EditText search = (EditText) activity.findViewById(R.id.txtLawBookmarkSearch);
        // A term found in one article's content leaves a single row; the next term matches number
        // text, and clearing the box restores all three rows.
        search.setText("權力");
        assertEquals(1, list().getChildCount());
        search.setText("第三條");
        assertEquals("中華人民共和國的國家機構實行民主集中制的原則。",
                ((TextView) list().getChildAt(0).findViewById(R.id.txtDbLawDetailRow_LawContent)).getText().toString());
        search.setText("");
        assertEquals(3, list().getChildCount());
    }

    @Test
    public void selectAllAndUnselectAllActOnlyOnceConfirmed() {
        // Answering a confirmation with the negative button leaves every mark as it was; only the
        // positive button applies the change.
        clickButton(R.id.btnLawBookmarkUnSelectAll, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("111", marks());
        clickButton(R.id.btnLawBookmarkUnSelectAll, DialogInterface.BUTTON_POSITIVE);
        assertEquals("000", marks());
        clickButton(R.id.btnLawBookmarkSelectAll, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("000", marks());
        clickButton(R.id.btnLawBookmarkSelectAll, DialogInterface.BUTTON_POSITIVE);
        assertEquals("111", marks());
    }

    @Test
    public void aRowsCheckboxMarksAndUnmarksThatArticle() {
        // Row 1's box toggles that article alone, and a second click restores it.
        list().getChildAt(1).findViewById(R.id.chkLawDetail_Bookmark).performClick();
        assertEquals("101", marks());
        list().getChildAt(1).findViewById(R.id.chkLawDetail_Bookmark).performClick();
        assertEquals("111", marks());
    }

    @Test
    public void addMakesANewBookmarkWithEveryArticleMarked() {
        menuWithName(R.id.law_bookmark_action_append_bookmark, "常用條文");
        assertEquals("新增完成...常用條文", message());
        String id = LawDatabase.getBookmarkId("001", "常用條文");
        // The counter is 0001 because the stored rule's middle code is not the current time, so
        // the counter restarts, as LawDatabaseTest also shows.
        assertTrue(id, id.matches("BNI\\d{14}0001"));
        assertArrayEquals(new String[] { "全部條文", "常用條文" }, LawDatabase.getBookmarkNames("001"));
        assertEquals("常用條文", LawDatabase.getBookmarkName("001", id));
        // The new bookmark sorts after the shipped one in the chooser, and picking it shows every
        // article marked.
        pick(1);
        assertEquals("常用條文/" + id, header());
        assertEquals("111", marks());
    }

    @Test
    public void addRefusesAnEmptyNameAndOneTheLawHas() {
        menuWithName(R.id.law_bookmark_action_append_bookmark, "");
        assertEquals("新增失敗，不可以是空白...", message());
        menuWithName(R.id.law_bookmark_action_append_bookmark, "全部條文");
        assertEquals("相同的選單名稱已經存在...", message());
        // Neither refused add may touch the stored rule or add a bookmark; the rule still holds
        // its shipped values.
        assertEquals("20260101000000/3", codeRule());
        assertEquals(1, LawDatabase.countBookmarks("001"));
    }

    @Test
    public void deleteIsRefusedForTheLastBookmarkElseTheOtherBecomesCurrent() {
        shadowOf(activity).clickMenuItem(R.id.law_bookmark_action_delete_bookmark);
        // With a single bookmark, delete answers with a refusal message.
        assertEquals("最少要留一個選單，無法全部刪除.。。。", message());

        menuWithName(R.id.law_bookmark_action_append_bookmark, "常用條文");
        shadowOf(activity).clickMenuItem(R.id.law_bookmark_action_delete_bookmark);
        // Confirming deletes the current bookmark; the remaining one becomes current, and the
        // deleted id resolves to an empty name.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("常用條文/" + LawDatabase.getBookmarkId("001", "常用條文"), header());
        assertEquals(1, LawDatabase.countBookmarks("001"));
        assertEquals("", LawDatabase.getBookmarkName("001", FIRST_ID));
        assertEquals("111", marks());
    }

    @Test
    public void renameShowsTheNewNameAndRefusesEmptyOrAnothersName() {
        menuWithName(R.id.law_bookmark_action_edit_bookmark_name, "憲法條文");
        // A rename keeps the id and changes the name both on screen and in the stored list.
        assertEquals("憲法條文/" + FIRST_ID, header());
        assertArrayEquals(new String[] { "憲法條文" }, LawDatabase.getBookmarkNames("001"));

        menuWithName(R.id.law_bookmark_action_edit_bookmark_name, "");
        assertEquals("請輸入要修改的名稱 。。。", message());

        menuWithName(R.id.law_bookmark_action_append_bookmark, "常用條文");
        menuWithName(R.id.law_bookmark_action_edit_bookmark_name, "常用條文");
        assertEquals("相同的選單名稱已經存在。。。。。。", message());
        // A rename to another bookmark's name is refused and leaves the header as it was.
        assertEquals("憲法條文/" + FIRST_ID, header());

        menuWithName(R.id.law_bookmark_action_edit_bookmark_name, "憲法條文");
        // Renaming to the current bookmark's own name is not taken for a duplicate.
        assertNotEquals("相同的選單名稱已經存在。。。。。。", message());
    }

    @Test
    public void pickMakesTheChoiceCurrentAndShowsItsMarks() {
        menuWithName(R.id.law_bookmark_action_append_bookmark, "常用條文");
        pick(1);
        // Unmarking all touches only the picked bookmark; switching back shows the first
        // bookmark's marks intact.
        clickButton(R.id.btnLawBookmarkUnSelectAll, DialogInterface.BUTTON_POSITIVE);
        assertEquals("000", marks());

        pick(0);
        assertEquals("全部條文/" + FIRST_ID, header());
        assertEquals("111", marks());
        Cursor c = LawDatabase.bookDatabase.rawQuery("select count(*) from law_book where bookmark_id = ? and current_select = 1", new String[] { FIRST_ID });
        c.moveToFirst();
        // After picking, all three law_book rows of the first bookmark have current_select set to
        // 1.
        assertEquals(3, c.getInt(0));
        c.close();
    }

    @Test
    public void exitAndBackOpenTheLawDetailAndClose() {
        shadowOf(activity).clickMenuItem(R.id.law_bookmark_action_exit);
        assertEquals(LawDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new activity is built because the first one is finishing; the back key must do what
        // exit does.
        activity = Robolectric.buildActivity(LawBookmarkActivity.class).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LawDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
