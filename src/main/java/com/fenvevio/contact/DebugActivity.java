/*
 * Lets the user pick the API base URL the app will use, then hands off to RadActivity. If RAD
 * already holds a URL, the screen is skipped. The preset buttons write a fixed URL into the text
 * field and then click the start button in code, so every choice goes through the same check, save
 * and launch path as typed input.
 */
package com.fenvevio.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvevio.contact.util.RAD;
import com.fenvevio.watch.R;

public class DebugActivity extends Activity implements View.OnClickListener {

    Button startButton;
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored URL launches the app right away. startApp calls finish, but onCreate still goes
        // on to inflate the layout and attach the listeners below.
        if (RAD.getInstance(this).getApiUrl() != null)
            startApp();
        setContentView(R.layout.debug);

        editText = findViewById(R.id.api_url);

        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(this);

        findViewById(R.id.fenvevio).setOnClickListener(this);
        findViewById(R.id.comfi).setOnClickListener(this);
        findViewById(R.id.reference).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                // Empty input only shows a toast and stays on this screen, and nothing is saved to
                // RAD.
                if (editText.getText().length() == 0)
                    Toast.makeText(this, "Enter API URL", Toast.LENGTH_LONG).show();
                else {
                    RAD.getInstance(this).setApiUrl(editText.getText().toString());
                    startApp();
                }
                break;
            case R.id.comfi:
                editText.setText("http://www.alpha-site.example/api/rtr/");
                // performClick sends the preset through the start case, so it is saved and
                // launched exactly like a typed URL.
                startButton.performClick();
                break;
            case R.id.fenvevio:
                editText.setText("http://beta-site.example/m/app/");
                startButton.performClick();
                break;
            case R.id.reference:
                editText.setText("http://app.beta-site.example/app/");
                startButton.performClick();
                break;
        }
    }

    /**
     * Opens RadActivity and finishes this one. Calling overridePendingTransition(0, 0) after both
     * startActivity and finish suppresses the enter and exit animations.
     */
    private void startApp() {
        Intent i = new Intent(this, RadActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

}
