/*
 * Shows the data screen by hosting a DataFragment and sends Back to MainActivity when
 * MainActivity.IS_RUNNING is false, so leaving this screen does not exit the app.
 */
package com.DradeNor.activity.data.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;

@SuppressWarnings("WeakerAccess")
public class DataActivity extends AppCompatActivity {

    public static final String TAG = DataActivity.class.getSimpleName();

    // =============================================================================================
    // Life circle. Overriding methods.
    // =============================================================================================

    @Override
    public void onBackPressed() {
        // When MainActivity is already running, normal Back returns to it; otherwise it is started
        // first, and Back then closes this activity.
        if(MainActivity.IS_RUNNING == true) {
            super.onBackPressed();
        } else {
            // else if MainActivity is not running
            // go to MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_data);
        // Adds the fragment only when the placeholder is empty; after a recreation such as
        // rotation, the restored fragment is kept rather than duplicated.
        if (getSupportFragmentManager().findFragmentById(R.id.act_data_main_placeholder) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.act_data_main_placeholder,
                            DataFragment.newInstance(),
                            DataFragment.TAG)
                    .commit();
        }
    }
}
