/*
 * Hosts the airport search screen: a search field forced to capitals, a back button and a clear
 * button, above an AirportsSearchFragment declared in the layout. Each text change is upper-cased
 * and handed to the fragment's updateSearch. onResume re-sends the current text so the visible
 * page matches it. Leaving the screen always reports RESULT_OK with no data.
 */
package com.DradeNor.activity.airport.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.DradeNor.R;

public class AirportSearchActivity extends AppCompatActivity
        implements View.OnClickListener, TextWatcher {

    public AirportsSearchFragment mFragment;
    public ImageView mClearBtn;
    public EditText mSearchEdit;


    /**
     * GONE rather than INVISIBLE, so the field can take the freed space.
     */
    private void showClearButton(boolean show) {
        mClearBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The fragment always receives an upper-case query, for example "abc" becomes "ABC".
        String text = s.toString().toUpperCase();

        mFragment.updateSearch(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onBackPressed() {
        // Both the system back key and the on-screen back button end here, so the caller gets
        // RESULT_OK without an intent in either case.
        setResult(RESULT_OK, null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_airport_search_back:
                onBackPressed();
                break;
            case R.id.act_airport_search_clear:
                // Clearing the field fires the text callbacks, so the fragment gets an empty query
                // and the clear button hides.
                mSearchEdit.setText(null);
                break;

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.act_airport_search);

        View closeBtn = findViewById(R.id.act_airport_search_back);
        closeBtn.setOnClickListener(this);


        mClearBtn = (ImageView) findViewById(R.id.act_airport_search_clear);
        mClearBtn.setOnClickListener(this);
        // Starts hidden because the field starts empty.
        showClearButton(false);

        mSearchEdit = (EditText) findViewById(R.id.act_airport_search_text);
        // AllCaps makes the typed text upper case as it is entered.
        mSearchEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.requestFocus();


        // The fragment comes from the layout, so it exists once setContentView has run.
        mFragment = (AirportsSearchFragment) getSupportFragmentManager().findFragmentById(R
                .id.act_airport_search_main_frg);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the current text so the selected page is refreshed after returning to the
        // screen.
        String search = mSearchEdit.getText().toString().toUpperCase();
        mFragment.updateSearch(search);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is shown only while the field holds at least one character.
        showClearButton(s.length() > 0);
    }
}
