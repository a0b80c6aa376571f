/*
 * Builds the screen in code, with fixed ids on the entry field and both buttons. A cancelled
 * result is set before any input, so finishing by Cancel or back keeps it, and Sign in replaces
 * it.
 */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

/**
 * Stand-in for Facebook Account Kit's sign-in screen: asks for the phone number or e-mail that
 * the configuration names and signs in whoever gives one, returning an AccountKitLoginResult to
 * the calling activity. Leaving it any other way (Cancel, back) returns a cancelled result.
 */
public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AccountKitConfiguration configuration = (AccountKitConfiguration)
                getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        final boolean phone = configuration.loginType == LoginType.PHONE;
        setResult(RESULT_CANCELED, result(new AccountKitLoginResult(null)));

        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint(phone ? "Phone number" : "E-mail");
        input.setInputType(phone ? InputType.TYPE_CLASS_PHONE
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button next = new Button(this);
        next.setId(android.R.id.button1);
        next.setText("Sign in");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = input.getText().toString().trim();
                // Blank or whitespace-only input leaves the screen open without a result change.
                if (value.isEmpty()) {
                    return;
                }
                Account account = new Account(value, phone ? value : null, phone ? null : value);
                setResult(RESULT_OK, result(new AccountKitLoginResult(AccountKit.logIn(account))));
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);
        layout.addView(next);
        layout.addView(cancel);
        setContentView(layout);
    }

    private Intent result(AccountKitLoginResult loginResult) {
        return new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, loginResult);
    }
}
