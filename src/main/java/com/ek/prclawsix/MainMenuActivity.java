/*
 * Opens LawDatabase, reads one row per law_no from law_detail in ascending order, and shows the
 * names in a ListView built in code. A tap copies that row's number and name into LawDatabase's
 * static fields and starts LawDetailActivity, which reads them, so this screen has to run before
 * any screen that queries learnDatabase.
 */
package com.ek.prclawsix;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import app.law.LawDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the laws of the shipped database. Choosing one makes it the current law and opens its
 * detail screen.
 */
public class MainMenuActivity extends AppCompatActivity {

    /**
     * Parallel lists filled from the same cursor rows, so one position picks a matching number and
     * name.
     */
    private List lawNos = new ArrayList();
    private List lawNames = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first screen that needs the databases opens them.
        LawDatabase.open(this);

        Cursor cursor = LawDatabase.learnDatabase.rawQuery(
                "select law_no, law_name from law_detail group by law_no order by law_no", null);
        while (cursor.moveToNext()) {
            lawNos.add(cursor.getString(0));
            lawNames.add(cursor.getString(1));
        }
        cursor.close();

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, lawNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before startActivity because the detail screen reads these statics in its
                // onCreate.
                LawDatabase.glbLawNo = (String) lawNos.get(position);
                LawDatabase.lawName = (String) lawNames.get(position);

                Intent intent = new Intent();
                intent.setClass(MainMenuActivity.this, LawDetailActivity.class);
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
