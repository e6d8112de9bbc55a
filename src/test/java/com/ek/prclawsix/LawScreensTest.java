/*
 * Follows the app's navigation from the law list through the second law's detail to its bookmarks,
 * building each screen from the Intent the previous one started and checking what it shows. No
 * database is opened before the main menu is built: MainMenuActivity opens it, and the later
 * screens depend on that and on the statics it sets.
 */
package com.ek.prclawsix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.law.LawDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LawScreensTest {

    @Before
    public void newDatabase() {
        // static fields outlive a test, its files don't
        LawDatabase.initialized = false;
    }

    private static ListView contentList(android.app.Activity activity) {
        // The menu and detail screens set a bare ListView as their content, so it is the content
        // frame's first child.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void mainMenuLeadsToTheChosenLawsDetailAndItsBookmarks() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ListView laws = contentList(menu);
        // There are three laws, ordered by law_no, so position 1 is the second law.
        assertEquals(3, laws.getCount());
        assertEquals("中華人民共和國憲法", laws.getItemAtPosition(0));
        assertEquals("中華人民共和國民法典", laws.getItemAtPosition(1));

        // The click runs the listener at once, so glbLawNo is set before the detail screen is
        // built.
        laws.performItemClick(null, 1, 1);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(LawDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("002", LawDatabase.glbLawNo);

        // The detail screen takes the law from LawDatabase's statics, not from the Intent.
        LawDetailActivity detail = Robolectric.buildActivity(LawDetailActivity.class, intent).setup().get();
        assertEquals("中華人民共和國民法典", detail.getTitle().toString());
        ListView articles = contentList(detail);
        assertEquals(3, articles.getCount());
        assertTrue(articles.getItemAtPosition(1).toString().startsWith("第二條\n民法調整平等主體"));

        assertTrue(shadowOf(detail).clickMenuItem(R.id.law_detail_action_bookmark));
        intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(LawBookmarkActivity.class.getName(), intent.getComponent().getClassName());

        LawBookmarkActivity bookmarks = Robolectric.buildActivity(LawBookmarkActivity.class, intent).setup().get();
        assertEquals("全部條文", ((TextView) bookmarks.findViewById(R.id.txtLawBookmarkFavesSelected)).getText().toString());
        // The second law's bookmark id, distinct from the first law's id in
        // LawBookmarkActivityTest.
        assertEquals("BNI202601010000000002", ((TextView) bookmarks.findViewById(R.id.txtLawBookmarkID)).getText().toString());
        ListView rows = (ListView) bookmarks.findViewById(R.id.lvLawdetail);
        shadowOf(rows).populateItems();
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) rows.getChildAt(i).findViewById(R.id.chkLawDetail_Bookmark)).isChecked());
        }
        assertEquals("民法調整平等主體的自然人、法人和非法人組織之間的人身關係和財產關係。",
                ((TextView) rows.getChildAt(1).findViewById(R.id.txtDbLawDetailRow_LawContent)).getText().toString());
    }
}
