/*
 * Reads all law_detail rows for LawDatabase.glbLawNo in one query, turns each into a two-line
 * string of number text and content, and hands the list to a plain ListView built in code as the
 * whole content. The screen relies on LawDatabase being opened and on glbLawNo and lawName being
 * set beforehand, which MainMenuActivity does before starting it.
 */
package com.ek.prclawsix;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import app.law.LawDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the articles of the current law (LawDatabase.glbLawNo) under its name, and leads to the
 * bookmark screen.
 */
public class LawDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(LawDatabase.lawName);

        List articles = new ArrayList();
        // Ordering by law_number then law_number_sub keeps rows that share a law_number together;
        // a law number with no rows yields an empty list.
        Cursor cursor = LawDatabase.learnDatabase.rawQuery(
                "select law_number_text, law_content from law_detail where law_no = ? order by law_number, law_number_sub",
                new String[] { LawDatabase.glbLawNo });
        while (cursor.moveToNext()) {
            articles.add(cursor.getString(0) + "\n" + cursor.getString(1));
        }
        cursor.close();

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, articles));
        setContentView(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.law_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the superclass, whose result is returned.
        if (item.getItemId() == R.id.law_detail_action_bookmark) {
            Intent intent = new Intent();
            intent.setClass(this, LawBookmarkActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
