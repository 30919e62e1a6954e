/*
 * Runs the system account chooser, limited to the "com.google" account type, and on its return
 * hands the picked name to AccountStore before finishing. Without the "chooseAccount" extra it
 * finishes at once without setting a result.
 */
package superhearing.app.extra.javamail;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import account.AccountStore;

/**
 * Lets the user pick the account that sends the trigger emails and stores its name; finishes with
 * RESULT_OK once one is chosen, else with RESULT_CANCELED.
 */
public class AuthActivity extends Activity {
    final int chooseAccountRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the chooser is already open, so it is not launched twice; its answer
        // still arrives in onActivityResult.
        if (savedInstanceState != null) return;
        if (getIntent().getBooleanExtra("chooseAccount", false)) {
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null), chooseAccountRequestCode);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results of any other request.
        if (requestCode != chooseAccountRequestCode) return;
        // A cancelled chooser may return no intent, so data is checked before the name is read.
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == RESULT_OK && accountName != null) {
            new AccountStore(this).setAccountName(accountName);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
