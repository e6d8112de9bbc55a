/*
 * Lets the user manage named bookmark lists for the law whose number is in LawDatabase.glbLawNo,
 * and check or uncheck the articles each list holds. Two labels hold the shared state:
 * bookmarkIdText carries the current list's id and favesSelectedText its name, and every query and
 * update reads the id from the label. loadRows joins all of the law's articles in law_detail
 * against the law_book rows of that list, filtering by the search box, into the rows list that
 * BookmarkAdapter draws. Each change follows the same order: run SQL, call loadRows, then
 * notifyDataSetChanged. The options menu adds, renames and deletes lists, and both the exit item
 * and the Back key return to LawDetailActivity.
 */
package com.ek.prclawsix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import app.law.LawDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LawBookmarkActivity extends AppCompatActivity {

    /**
     * One HashMap per result row of loadRows, keyed by the column aliases of its query. The
     * adapter reads this field by position, so loadRows clears and refills the same list object
     * rather than replacing it.
     */
    private List rows = new ArrayList();
    private ListView listView;
    /**
     * Besides showing the current list id, this label's text is the bookmark_id key used by
     * loadRows, select-all, unselect-all, delete and rename.
     */
    private TextView bookmarkIdText;
    /**
     * Holds the current list's name. Select-all compares its text against a fixed literal to
     * decide whether a list has been chosen yet.
     */
    private TextView favesSelectedText;
    private EditText searchEdit;
    private ImageButton selectAllButton;
    private ImageButton unselectAllButton;
    private ImageButton favesSelectedButton;

    private BookmarkAdapter adapter;
    /**
     * getView tints a row light blue only when this and selectedLawNumberSub equal that row's
     * law_number and law_number_sub. Both start as empty strings.
     */
    private String selectedLawNumber = "";
    private String selectedLawNumberSub = "";

    /**
     * Must run before loadRows, because loadRows reads searchEdit and bookmarkIdText. Each setup
     * call comes right after its findViewById because the setup method dereferences the field it
     * just set.
     */
    private void initViews() {
        selectAllButton = findViewById(R.id.btnLawBookmarkSelectAll);
        setupSelectAllButton();

        unselectAllButton = findViewById(R.id.btnLawBookmarkUnSelectAll);
        setupUnselectAllButton();

        favesSelectedButton = findViewById(R.id.btnLawBookmarkFavesSelected);
        setupFavesSelectedButton();

        favesSelectedText = findViewById(R.id.txtLawBookmarkFavesSelected);
        bookmarkIdText = findViewById(R.id.txtLawBookmarkID);
        searchEdit = findViewById(R.id.txtLawBookmarkSearch);
        // The watcher's callback also calls adapter.notifyDataSetChanged. onCreate assigns adapter
        // only after the first loadRows.
        setupSearchWatcher();
    }

    /**
     * After a confirmation, sets bookmark = 1 on every law_book row of the current law and current
     * list id, so every article of the list becomes checked.
     */
    private void setupSelectAllButton() {
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String favesSelectedString = favesSelectedText.getText().toString();

                // No bookmark chosen yet: ask the user to add one first
                if ( favesSelectedString.compareTo("請選擇播放選單") == 0 )   {
                    new AlertDialog.Builder(LawBookmarkActivity.this).setTitle(R.string.message_title_info).setMessage("請先增加選單").setNegativeButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return;
                }
                // The try covers only building and showing the dialog. The UPDATE runs later in
                // the positive button's callback, outside this try.
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(LawBookmarkActivity.this);
                    dialog.setTitle("提示...").setMessage("確定要全選???");
                    dialog.setPositiveButton(getResources().getString(R.string.btn_text_ok),
                            new  DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    StringBuffer sb = new StringBuffer();
                                    // "where 1 = 1" lets each filter be appended with a leading
                                    // AND. Filtering on both law_no and bookmark_id limits the
                                    // change to the current list's rows for this law.
                                    sb.append(" update law_book set bookmark = 1 ")
                                            .append(" where 1 = 1")
                                            .append(" AND law_no = '" + LawDatabase.glbLawNo + "' ")
                                            .append(" AND bookmark_id = '" + bookmarkIdText.getText().toString() + "' ")
                                    ;
                                    LawDatabase.learnDatabase.execSQL(sb.toString());
                                    // Checkboxes are drawn from rows, so the list must be reloaded
                                    // before notifying the adapter. Notifying alone would redraw
                                    // the old flags.
                                    loadRows();
                                    adapter.notifyDataSetChanged();
                                }});
                    dialog.setNegativeButton(getResources().getString(R.string.btn_text_cancel),  new  DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }});
                    dialog.show();

                } catch (Exception e) {
                    String errorString = e.getMessage().toString();
                    e.printStackTrace();

                }

            }
        });
    }

    /**
     * Mirror of select-all that writes bookmark = 0 for the current law and list id. It does not
     * compare favesSelectedText with the placeholder first.
     */
    private void setupUnselectAllButton() {
        unselectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(LawBookmarkActivity.this);
                    dialog.setTitle("提示...").setMessage("確定要全部取消???");
                    dialog.setPositiveButton(getResources().getString(R.string.btn_text_ok),
                            new  DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(" update law_book set bookmark = 0 ")
                                            .append(" where 1 = 1")
                                            .append(" AND law_no = '" + LawDatabase.glbLawNo.toString() + "' ")
                                            .append(" AND bookmark_id = '" + bookmarkIdText.getText().toString() + "' ")
                                    ;
                                    LawDatabase.learnDatabase.execSQL(sb.toString());
                                    // Same reload-then-notify order as select-all, so the cleared
                                    // flags show at once.
                                    loadRows();
                                    adapter.notifyDataSetChanged();
                                }});
                    dialog.setNegativeButton(getResources().getString(R.string.btn_text_cancel),  new  DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }});
                    dialog.show();

                } catch (Exception e) {
                    String errorString = e.getMessage().toString();
                    e.printStackTrace();

                }

            }
        });
    }

    /**
     * Rebuilds rows from the database for the current law, list id (from bookmarkIdText) and
     * search text. The LEFT OUTER JOIN keeps every article of the law. Articles with no law_book
     * row in the current list get the ifnull defaults: '' for id and name, and 0 for bookmark,
     * play_now and law_book_id.
     */
    private void loadRows() {

        // Both placeholders receive the same pattern, so a row matches when either the content or
        // the article number text contains the search text.
        String searchString = " AND (     law_detail.law_content like ? "
                + "        or law_detail.law_number_text like ? ) ";
        // Wraps the search text in SQL LIKE wildcards. For example, "abc" becomes "%abc%". An
        // empty box gives "%%", which matches every non-null value, so the whole law is listed.
        String searchPattern = "%" + searchEdit.getText() + "%";

        // The select order fixes the indexes 0 to 14 that the getString calls below rely on.
        // Adding or moving a column means renumbering those reads. Inside the subquery, the id and
        // law filters sit in the inner join's ON clause. So law_book rows of other lists come out
        // with null bookmark_name columns. The outer ON compares against bookmark_name.law_no,
        // which is null for those rows, so only rows of the current list attach to an article.
        String queryString =  " SELECT "
                + "   law_detail._id "
                + "  ,law_detail.law_no "
                + "  ,law_detail.law_name "
                + "  ,law_detail.chapter_layer_1 "
                + "  ,law_detail.chapter_layer_2 "
                + "  ,law_detail.chapter_layer_3 "
                + "  ,law_detail.law_number "
                + "  ,law_detail.law_number_sub "
                + "  ,law_detail.law_number_text "
                + "  ,law_detail.law_content "
                + "  ,ifnull(bookmark.bookmark_id, '') AS bookmark_id "
                + "  ,ifnull(bookmark.bookmark_name, '') AS bookmark_name "
                + "  ,ifnull(bookmark.bookmark, 0) AS bookmark "
                + "  ,ifnull(bookmark.play_now, 0) AS play_now "
                + "  ,ifnull(law_book_id, 0) AS law_book_id "
                + " FROM law_detail "
                + " LEFT OUTER JOIN (SELECT "
                + "         bookmark_name.bookmark_name "
                + "         ,bookmark_name.bookmark_id "
                + "         ,bookmark_name.law_no "
                + "         ,law_book.law_number "
                + "         ,law_book.law_number_sub "
                + "         ,law_book.bookmark "
                + "         ,law_book.play_now "
                + "         ,law_book._id as law_book_id "
                + "         FROM law_book "
                + "         LEFT OUTER JOIN bookmark_name "
                + "        ON bookmark_name.bookmark_id = law_book.bookmark_id "
                + "         AND bookmark_name.bookmark_id = '" + bookmarkIdText.getText() + "' "
                + "         AND law_book.law_no = '" + LawDatabase.glbLawNo + "' ) AS bookmark "
                + " ON law_detail.law_no = bookmark.law_no "
                + " AND law_detail.law_number = bookmark.law_number "
                + " AND law_detail.law_number_sub = bookmark.law_number_sub "
                + " WHERE (law_detail.law_no = '" + LawDatabase.glbLawNo + "' ) " + searchString
                + " order by law_detail.law_number, law_detail.law_number_sub ";


        // The two arguments fill the two ? placeholders of searchString in order. The list id and
        // law number are spliced into the SQL text instead.
        Cursor cursor = LawDatabase.learnDatabase.rawQuery(queryString, new String[] {searchPattern, searchPattern});
        // The do-while body runs once even for an empty result. Reading from the unpositioned
        // cursor then throws and lands in the catch below, so rows stays empty.
        cursor.moveToFirst();
        // Cleared only after the query returns, so a query that throws leaves the previous rows in
        // place.
        rows.clear();
        do
        {
            try {
                HashMap map = new HashMap();
                map.put("_id", cursor.getString(0));
                map.put("law_no", cursor.getString(1));
                map.put("law_name", cursor.getString(2));
                map.put("chapter_layer_1",cursor.getString(3));
                map.put("chapter_layer_2",cursor.getString(4));
                map.put("chapter_layer_3",cursor.getString(5));
                map.put("law_number", cursor.getString(6));
                map.put("law_number_sub", cursor.getString(7));
                map.put("law_number_text", cursor.getString(8));
                map.put("law_content", cursor.getString(9));
                map.put("bookmark_id", cursor.getString(10));
                map.put("bookmark_name", cursor.getString(11));
                if ( cursor.getString(12).equals("1") ) {
                    map.put("bookmark", cursor.getString(12));
                } else {
                    map.put("bookmark", cursor.getString(12));
                }

                map.put("play_now", cursor.getString(13));
                map.put("law_book_id", cursor.getString(14));

                // A row is added only if every read above succeeded. A row whose read throws is
                // skipped, and the loop moves on.
                rows.add(map);
            } catch (Exception e) {
                String errorString = e.getMessage().toString();
                System.out.println(e.getMessage().toString());
                errorString = e.getMessage().toString();
            }
        } while (cursor.moveToNext());

        // Releases the cursor. Nothing holds it, because every value was copied into a map as a
        // string.
        cursor.close();
    }

    /**
     * Asks for a name and creates a new list for the current law in which every article starts
     * checked. On success it shows a message, but it does not make the new list current or reload
     * rows, so the screen keeps showing the previous list.
     */
    private void showAddBookmarkDialog() {

        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(R.layout.dialog_input, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("請輸入新增的選單名稱。。。")
                .setView(dialogView);

        dialog.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {


                /**
                *    Add a new bookmark
                 */
                public void onClick(DialogInterface dialog, int id) {
                    EditText edit = dialogView.findViewById(R.id.dialog_input_text);
                    // Final but assigned in only one branch: the other branch returns, so the
                    // compiler sees it set before the inserts use it.
                    final String BOOKMARK_ID;

                    // An empty name is rejected with a message, and the input dialog closes
                    // without writing anything.
                    if ( edit.getText().toString().length() == 0) {

                        new AlertDialog.Builder(LawBookmarkActivity.this).setTitle("訊息...").setMessage("新增失敗，不可以是空白...").setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        return;

                    }  else {
                        // The typed name goes into the static LawDatabase.glbLawNumber, which the
                        // existence check on the next step reads.
                        LawDatabase.glbLawNumber = edit.getText().toString();
                    }

                    // A new serial id is generated only when no list with this name exists for the
                    // law. A duplicate name stops here with a message.
                    if ( !LawDatabase.bookmarkExists(LawDatabase.glbLawNo, LawDatabase.glbLawNumber ) ) {
                        BOOKMARK_ID = LawDatabase.generateSerialCode("bookmark_name", "BNI");
                    } else {
                        new AlertDialog.Builder(LawBookmarkActivity.this).setTitle("新增-提示...").setMessage("相同的選單名稱已經存在...")
                                .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        return;
                    }

                    // Both inserts and the name update share one transaction. If any execSQL
                    // throws, setTransactionSuccessful is skipped and endTransaction in the
                    // finally rolls everything back, leaving no half-made list.
                    try {
                        LawDatabase.learnDatabase.beginTransaction();

                        StringBuffer sbBookmark = new StringBuffer();
                        sbBookmark.append(" INSERT INTO bookmark_name ")
                                .append(" ( law_no, bookmark_name, bookmark_id)")
                                .append(" values ")
                                .append("   ( '" + LawDatabase.glbLawNo.toString() + "' ")
                                .append(" , ? ")
                                .append(" , '" +  BOOKMARK_ID.toString() + "' )")
                                .append("  ");
                        // The user's name is passed as a bound argument. The law number and new id
                        // are spliced into the text.
                        LawDatabase.learnDatabase.execSQL(sbBookmark.toString(), new Object[] {edit.getText().toString()});

                        // Copy every article of the current law into the new bookmark
                        sbBookmark.setLength(0);
                        // INSERT ... SELECT copies one law_book row per law_detail article of the
                        // current law, all with bookmark = 1. For example, a law with 3 articles
                        // gives 3 new rows under the new id.
                        sbBookmark.append( " INSERT INTO law_book ")
                                .append( " ( law_no, law_name, law_number, law_number_sub, bookmark_id, bookmark)")
                                .append( " SELECT    ")
                                .append( "   law_no ")
                                .append( " , law_name ")
                                .append( " , law_number ")
                                .append( " , law_number_sub ")
                                .append( " , '" + BOOKMARK_ID +"' ")
                                .append( " , 1 ")
                                .append( " FROM law_detail ")
                                .append( " WHERE law_no = '" + LawDatabase.glbLawNo.toString() + "' ")
                                .append( "  ");
                        LawDatabase.learnDatabase.execSQL(sbBookmark.toString());
                        // The list name is also stored on every law_book row carrying the new id,
                        // which rename keeps in step.
                        LawDatabase.learnDatabase.execSQL(" update law_book set bookmark_name = ? where bookmark_id = ? ", new Object[] {edit.getText().toString(), BOOKMARK_ID});

                        LawDatabase.learnDatabase.setTransactionSuccessful();

                        // This message is built before the finally block runs, so it appears while
                        // endTransaction, which performs the commit, is still ahead.
                        String messageString = "新增完成..." + edit.getText();
                        new AlertDialog.Builder(LawBookmarkActivity.this).setTitle("訊息...").setMessage(messageString)
                                .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } catch (Exception e) {
                        // Shows the exception text to the user. The finally block then rolls the
                        // transaction back.
                        String messageString = e.getMessage().toString();
                        new AlertDialog.Builder(LawBookmarkActivity.this).setTitle("錯誤...").setMessage(messageString)
                                .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    } finally {
                        LawDatabase.learnDatabase.endTransaction();
                    }

                }
            });
        dialog.setNegativeButton(R.string.btn_text_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    /**
                    *    User click cancel button do nothing, just dismiss the dialog
                     */
                    dialog.dismiss();
                }
            });
        dialog.show();

    }

    /**
     * Deletes the current list after a confirmation, then switches the screen to whatever list
     * getFirstBookmark returns.
     */
    private void showDeleteBookmarkDialog() {
        try {
            int bookmarkCount = LawDatabase.countBookmarks(LawDatabase.glbLawNo);
            // Only a count of exactly 1 is refused, which keeps at least one list for the law. Any
            // other count goes on to the confirmation.
            if (bookmarkCount == 1) {
                new AlertDialog.Builder(this).setTitle(R.string.MESSAGE_TITLE_INFO)
                        .setMessage("最少要留一個選單，無法全部刪除.。。。")
                        .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("刪除提示...").setMessage("確定要移除???");
                dialog.setPositiveButton("確定",  new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Removes the list's name row and all of its law_book rows in one
                            // transaction, so a failure in either delete undoes both.
                            LawDatabase.learnDatabase.beginTransaction();
                            StringBuffer sb = new StringBuffer();
                            sb.append(" delete from bookmark_name ")
                                    .append(" where 1 = 1")
                                    .append(" AND law_no = '" + LawDatabase.glbLawNo.toString() + "' ")
                                    .append(" AND bookmark_id = '" + bookmarkIdText.getText().toString() + "' ")
                            ;
                            LawDatabase.learnDatabase.execSQL(sb.toString());

                            sb.setLength(0);
                            sb.append(" delete from law_book ")
                                    .append(" where 1 = 1")
                                    .append(" AND law_no = '" + LawDatabase.glbLawNo + "' ")
                                    .append(" AND bookmark_id = '" + bookmarkIdText.getText().toString() + "' ")
                            ;
                            LawDatabase.learnDatabase.execSQL(sb.toString());

                            LawDatabase.learnDatabase.setTransactionSuccessful();
                        } catch (Exception e) {
                            String messageString = e.getMessage().toString();
                            new AlertDialog.Builder(LawBookmarkActivity.this).setTitle("錯誤...").setMessage(messageString)
                                    .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } finally {
                            // Ends the transaction first, then re-syncs the labels and rows.
                            // Because this is in the finally block, the screen is refreshed even
                            // when a delete failed and was rolled back.
                            LawDatabase.learnDatabase.endTransaction();

                            // Element 0 of the result becomes the id label and element 1 the name
                            // label. Both are cast to CharSequence for setText.
                            ArrayList al = LawDatabase.getFirstBookmark(LawDatabase.glbLawNo);
                            bookmarkIdText.setText((CharSequence) al.get(0));
                            favesSelectedText.setText((CharSequence) al.get(1));

                            // Reload the law details for the bookmark now selected
                            loadRows();
                            adapter.notifyDataSetChanged();
                        }
                    }});
                dialog.setNegativeButton("取消",  new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }});
                dialog.show();
            }

        } catch (Exception e) {
            // Catches failures of the count call or of building the dialog. The exception text is
            // shown in an error dialog.
            String messageString = e.getMessage().toString();
            new AlertDialog.Builder(this).setTitle("錯誤...").setMessage(messageString)
                    .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
            e.printStackTrace();

        }
    }

    /**
     * Renames the current list. The id is read once when the dialog opens and captured as
     * bookmarkId for the law_book update and the duplicate check.
     */
    private void showRenameBookmarkDialog() {
        final String bookmarkId =  bookmarkIdText.getText().toString();
        String bookmarkName = favesSelectedText.getText().toString();

        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(R.layout.dialog_input, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this)

                .setTitle(R.string.message_title_info)

                .setView(dialogView);

        dialog.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {


            /**
            *    Rename the selected bookmark
             */
            public void onClick(DialogInterface dialog, int id) {
                EditText edit = dialogView.findViewById(R.id.dialog_input_text);

                final String BOOKMARK_NAME = edit.getText().toString();

                // An empty name is rejected with a message, and nothing is written.
                if ( edit.getText().toString().length() == 0) {

                    new AlertDialog.Builder(LawBookmarkActivity.this).setTitle(R.string.MESSAGE_TITLE_INFO)
                            .setMessage("請輸入要修改的名稱 。。。")
                            .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return;

                }  else {
                    // The new name is stored in the static glbLawNumber before the duplicate
                    // check, mirroring the add flow.
                    LawDatabase.glbLawNumber = BOOKMARK_NAME;
                }

                // The current list's own id is passed along with the law and the new name. A true
                // result stops the rename with a message, and nothing is written.
                if ( LawDatabase.isDuplicateBookmark(LawDatabase.glbLawNo, LawDatabase.glbLawNumber, bookmarkId  ) ) {
                    new AlertDialog.Builder(LawBookmarkActivity.this).setTitle("修改-提示...").setMessage("相同的選單名稱已經存在。。。。。。")
                            .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }

                // The two updates run without a transaction, and the label is updated only after
                // both succeed. If either throws, the label keeps the old name and the error text
                // is shown.
                try {

                    StringBuffer sbBookmark = new StringBuffer();
                    // Targets the name row by the id label's text at click time and by the law
                    // number. The new name is a bound argument.
                    sbBookmark.append(" update bookmark_name set bookmark_name = ? ")
                            .append(" where 1 = 1 ")
                            .append(" AND bookmark_id = '" + bookmarkIdText.getText().toString() + "' ")
                            .append(" AND law_no = '" + LawDatabase.glbLawNo.toString() + "' ")
                            .append("  ");
                    LawDatabase.learnDatabase.execSQL(sbBookmark.toString(), new Object[] {BOOKMARK_NAME});
                    // Keeps the name copy on the list's law_book rows in line with bookmark_name.
                    LawDatabase.learnDatabase.execSQL(" update law_book set bookmark_name = ? where bookmark_id = ? ", new Object[] {BOOKMARK_NAME, bookmarkId});

                    /**
                    *    Modify the bookmark text
                     */
                    favesSelectedText.setText(BOOKMARK_NAME);

                } catch (Exception e) {
                    String messageString = e.getMessage().toString();
                    new AlertDialog.Builder(LawBookmarkActivity.this).setTitle("錯誤...").setMessage(messageString)
                            .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                }
            }});
        dialog.setNegativeButton(R.string.btn_text_cancel, new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int id) {
                /**
                *    User click cancel button do nothing, just dismiss the dialog
                 */
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the law's list names as a single-choice dialog with nothing preselected (-1). A tap
     * makes that list current, updates both labels, and reloads the articles.
     */
    private void setupFavesSelectedButton() {

        favesSelectedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Declared final so the anonymous click handler can index into it.
                    final String bookmarksName[] = LawDatabase.getBookmarkNames(LawDatabase.glbLawNo);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LawBookmarkActivity.this);
                    builder.setTitle("請選擇播放選單").setSingleChoiceItems(bookmarksName,-1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // whichButton is the tapped index into bookmarksName.
                            String bookmarkName = bookmarksName[whichButton].toString();
                            // The id is looked up by name, which relies on names being unique per
                            // law. The add and rename flows check that.
                            String bookmarkId = LawDatabase.getBookmarkId(LawDatabase.glbLawNo, bookmarkName.toString());
                            // The choice is recorded through setCurrentBookmark before the labels
                            // change. loadRows then reads the new id from bookmarkIdText.
                            LawDatabase.setCurrentBookmark(LawDatabase.glbLawNo, bookmarkId);
                            bookmarkIdText.setText(bookmarkId);
                            favesSelectedText.setText(bookmarkName);
                            // Reload the law details for the chosen bookmark
                            loadRows();
                            adapter.notifyDataSetChanged();

                            dialog.dismiss();
                        }
                    })
                            .setNegativeButton(R.string.btn_text_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } catch (Exception e) {
                    String errorString = e.getMessage().toString();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Only onTextChanged acts: each character typed or deleted reruns the full loadRows query and
     * redraws the list.
     */
    private void setupSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                /**
                *    while law text search, reload the record in law detail
                 */
                loadRows();
                adapter.notifyDataSetChanged();
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there looks up views
        // in it.
        setContentView(R.layout.activity_law_bookmark);
        Toolbar toolbar = findViewById(R.id.law_bookmark_toolbar);
        setSupportActionBar(toolbar);

        initViews();

        setTitle("選單編修畫面");

        // These two placeholder texts are overwritten a few steps below by the values from
        // getFirstBookmark.
        bookmarkIdText.setText("");

        favesSelectedText.setText(getResources().getString(R.string.txt_please_select_bookmark));

        // When the law has no list yet, a serial id is generated with the "BNI" prefix and passed
        // to setCurrentBookmark before the first list is read.
        if (LawDatabase.countBookmarks(LawDatabase.glbLawNo) == 0 ) {
            String BOOKMARK_ID = LawDatabase.generateSerialCode("bookmark_name", "BNI");
            BOOKMARK_ID.replace("BNI", "");
            LawDatabase.setCurrentBookmark(LawDatabase.glbLawNo, BOOKMARK_ID);

        }

        // Element 0 fills the id label and element 1 the name label. loadRows below depends on the
        // id label, so this must come first.
        ArrayList al = LawDatabase.getFirstBookmark(LawDatabase.glbLawNo);
        bookmarkIdText.setText((CharSequence) al.get(0));
        favesSelectedText.setText((CharSequence) al.get(1));

        listView = findViewById(R.id.lvLawdetail);

        // Rows are loaded before the adapter is attached, so the first getCount already sees the
        // data.
        loadRows();

        adapter = new BookmarkAdapter(this);
        listView.setAdapter(adapter);

        // Row taps do nothing. A row changes only through its bookmark checkbox.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    /**
     * Draws rows straight from the activity's rows list. getItem and getItemId are fixed stubs
     * (null and 0), so all row data flows through getView.
     */
    public class BookmarkAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BookmarkAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call, even when a recycled convertView is offered. It
         * fills the row from the map at position and wires the bookmark checkbox to write its flag
         * straight to law_book.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RowHolder holder = null;

            try {
                if (convertView != null) {
                    convertView.getTag();
                }

                convertView = inflater.inflate(R.layout.row_law_bookmark, parent, false);

                holder = new RowHolder();
                RelativeLayout rlLawDetail = convertView.findViewById(R.id.rlDbLawdetail);
                // Sets a minimum row height of 120 pixels.
                rlLawDetail.setMinimumHeight(120);
                holder.idText = convertView.findViewById(R.id.txtDbLawDetailRow_id);
                holder.lawNoText = convertView.findViewById(R.id.txtDbLawDetailRow_LawNo);
                holder.lawNameText = convertView.findViewById(R.id.txtDbLawDetailRow_LawName);
                holder.lawNumberTextView = convertView.findViewById(R.id.txtDbLawDetailRow_LawNumberText);
                holder.lawNumberText = convertView.findViewById(R.id.txtDbLawDetailRow_LawNumber);
                holder.lawNumberSubText = convertView.findViewById(R.id.txtDbLawDetailRow_LawNumberSub);
                holder.lawContentText = convertView.findViewById(R.id.txtDbLawDetailRow_LawContent);
                holder.lawBookIdText = convertView.findViewById(R.id.txtDbLawDetailRow_LawBook_ID);
                holder.bookmarkCheck = convertView.findViewById(R.id.chkLawDetail_Bookmark);
                holder.playNowCheck = convertView.findViewById(R.id.chkLawDetail_Play_Now);
                // The play-now box is hidden but still keeps its space in the row layout.
                holder.playNowCheck.setVisibility(View.INVISIBLE);

                // Uses the same view id as lawBookIdText, so both holder fields point at one
                // TextView. The later setText of law_book_id replaces the bookmark_id set before
                // it.
                holder.lawBookIdLabel = convertView.findViewById(R.id.txtDbLawDetailRow_LawBook_ID);

                HashMap map = (HashMap) rows.get(position);

                StringBuffer idSb = new StringBuffer().append(map.get("_id").toString());
                StringBuffer lawNoSb = new StringBuffer().append(map.get("law_no").toString());
                StringBuffer lawNameSb = new StringBuffer().append(map.get("law_name").toString());
                String layer1Sb = map.get("chapter_layer_1").toString();
                String layer2Sb = map.get("chapter_layer_2").toString();
                String layer3String = map.get("chapter_layer_3").toString();

                String lawNumberStr = map.get("law_number").toString();
                String lawNumberSubStr = map.get("law_number_sub").toString();
                StringBuffer lawNumberTextSb = new StringBuffer().append(map.get("law_number_text").toString());
                StringBuffer lawContentSb = new StringBuffer().append(map.get("law_content").toString());
                StringBuffer bookmarkIdSb = new StringBuffer().append(map.get("bookmark_id").toString());
                String bookmarkNameStr = map.get("bookmark_name").toString();
                String bookmarkStr = map.get("bookmark").toString();
                String playNowStr = map.get("play_now").toString();
                String lawBookIdStr = map.get("law_book_id").toString();

                holder.idText.setText(idSb);
                holder.lawNoText.setText(lawNoSb);
                holder.lawNameText.setText(lawNameSb);

                holder.lawNumberTextView.setText(lawNumberTextSb);
                holder.lawNumberText.setText(lawNumberStr);
                holder.lawNumberSubText.setText(lawNumberSubStr);
                holder.lawContentText.setText(lawContentSb);
                holder.lawBookIdText.setText(bookmarkIdSb);

                // bookmark is always "0" or "1" here, because the query's ifnull turns a missing
                // law_book row into 0. The box is checked only for 1.
                int  bookmarkInt = Integer.valueOf(bookmarkStr);
                boolean chkBookmarkBoolean = (bookmarkInt == 1);
                holder.bookmarkCheck.setChecked(chkBookmarkBoolean);

                // play_now is parsed the same way. Its checkbox is hidden, but its state is still
                // set.
                int  playNowInt = Integer.valueOf(playNowStr);
                boolean chkPlayNowBool = (playNowInt == 1);
                holder.playNowCheck.setChecked(chkPlayNowBool);

                holder.lawBookIdLabel.setText(lawBookIdStr);

                // Both the article number and the sub number must match for the row to be tinted.
                // Otherwise the background is reset to white, since the row view is freshly
                // inflated.
                if (selectedLawNumber.equals(lawNumberStr) && selectedLawNumberSub.equals(lawNumberSubStr)) {
                    rlLawDetail.setBackgroundColor(getResources().getColor(R.color.md_light_blue_100));
                } else {
                    rlLawDetail.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                }

                //
                // Click update bookmark
                holder.bookmarkCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the clicked CheckBox itself, and a view's findViewById returns the
                        // view itself when its own id matches. By the time onClick runs, isChecked
                        // already reflects the toggle.
                        CheckBox bookmarkCheck = v.findViewById(R.id.chkLawDetail_Bookmark);
                        // The map is re-read at click time from the position captured when the row
                        // was drawn.
                        HashMap map = (HashMap) rows.get(position);
                        StringBuffer recordIdSb = new StringBuffer().append(map.get("_id").toString());
                        StringBuffer lawBookIdSb = new StringBuffer().append(map.get("law_book_id").toString());
                        StringBuffer sb = new StringBuffer();
                        if ( bookmarkCheck.isChecked() ) {
                            // Updates a single law_book row by its primary key, taken from the
                            // law_book_id column of the query.
                            sb.append("Update law_book set bookmark = 1 Where _id = " + lawBookIdSb.toString() + "  ");
                        } else {
                            sb.append("Update law_book set bookmark = 0 Where _id = " + lawBookIdSb.toString() + "  ");
                        }

                        LawDatabase.learnDatabase.execSQL(sb.toString());

                        // Redraws every row from the stored flags, so the box shows what the
                        // database now holds.
                        loadRows();
                        adapter.notifyDataSetChanged();
                    }
                });


                holder.playNowCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Stores the holder on the row view. getView builds a new holder on every call
                // anyway.
                convertView.setTag(holder);
            } catch (Exception e) {
                String errorString = e.getMessage().toString();
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * Groups the views of one row so getView can fill them after a single round of lookups.
     */
    public final class RowHolder {

        public TextView idText;
        public TextView lawNoText;
        public TextView lawNameText;
        public TextView lawNumberTextView;
        public TextView lawNumberText;
        public TextView lawNumberSubText;
        public TextView lawContentText;
        public CheckBox bookmarkCheck;
        public CheckBox playNowCheck;
        public TextView lawBookIdLabel;
        public TextView lawBookIdText;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.law_bookmark_menu, menu);
        return true;
    }

    /**
     * Each handled item returns true to mark the event consumed. Unknown ids fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.law_bookmark_action_delete_bookmark) {
            showDeleteBookmarkDialog();
            return  true;
        } else if (id == R.id.law_bookmark_action_append_bookmark) {
            showAddBookmarkDialog();
            return  true;
        } else if (id== R.id.law_bookmark_action_edit_bookmark_name) {
            showRenameBookmarkDialog();
            return true;
        }else if ( id== R.id.law_bookmark_action_exit) {
            // Opens LawDetailActivity explicitly and finishes this screen, so it is not left on
            // the back stack.
            Intent intent = new Intent();
            intent.setClass(this, LawDetailActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same route as the exit menu item instead of the default back behavior.
        // Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, LawDetailActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
