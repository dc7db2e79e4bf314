/*
 * Shows the cities of a rule list in a searchable list and returns the tapped one to the caller.
 * The rule list is read in onCreate; if it failed to parse, the screen closes at once, and
 * otherwise the list and search box are shown. Every edit of the search box filters the adapter. A
 * tap reads the city from the adapter's current rows, puts it in the result with source code 3 and
 * any "car" extra received, and finishes.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.CityRule;
import com.android.cheyooh.Models.CityRuleList;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.adapter.VAOCitySearchWordsAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * Chooses the city (vehicle administration office) whose rules a car is queried under, from the
 * cities of the shipped rule list, searched by name or pinyin. Returns the chosen CityRule as extra
 * "city", with "from" (3, a city switch) and the car it was opened for ("car"), if any.
 */
public class VAOCityChooseActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Sent back as "from" so the caller can tell a city switch apart from its other results.
     */
    public static final int FROM_CITY_SWITCH = 3;

    private VAOCitySearchWordsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vao_city_choose_layout);

        ((TextView) findViewById(R.id.title_text)).setText(R.string.choose_vao_city);
        Button back = (Button) findViewById(R.id.title_left_layout);
        back.setText(R.string.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right_button).setVisibility(View.GONE);

        // The list is read in this constructor call, so whether it parsed can be checked straight
        // away.
        CityRuleList rules = new CityRuleList(this, 1);
        // The wait view is hidden whatever the outcome.
        findViewById(R.id.vao_city_choose_wait_view).setVisibility(View.GONE);
        if (!rules.isParserSuccess()) {
            Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
            // Returning here keeps the list and search box from being set up without rules.
            return;
        }
        findViewById(R.id.vao_city_choose_content_layout).setVisibility(View.VISIBLE);
        mAdapter = new VAOCitySearchWordsAdapter(this, rules.getList());
        ListView list = (ListView) findViewById(R.id.vao_city_choose_listview);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        EditText search = (EditText) findViewById(R.id.vao_city_choose_search_edit);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are trimmed before filtering.
                mAdapter.getFilter().filter(s.toString().trim());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the rows the list shows after filtering, so the city is read from the
        // adapter rather than from the parsed list.
        CityRule rule = mAdapter.getObjects().get(position);
        Intent data = new Intent();
        data.putExtra("city", rule);
        data.putExtra("from", FROM_CITY_SWITCH);
        // The car is passed back unchanged so the caller knows which car the city is for; when
        // none was given, no "car" extra is added.
        if (getIntent().getSerializableExtra("car") != null) {
            data.putExtra("car", getIntent().getSerializableExtra("car"));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
