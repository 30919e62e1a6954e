/*
 * Keeps the sending account's name and token under "accountName" and "authToken" in the private
 * "superhearing" preferences, the same store that the other screens read and write.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account that sends the trigger emails, kept in the "superhearing" preferences.
 */
public class AccountStore {
    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences("superhearing", Context.MODE_PRIVATE);
    }

    public String getAccountName() {
        // Null until setAccountName has stored a name.
        return prefs.getString("accountName", null);
    }

    public void setAccountName(String accountName) {
        prefs.edit().putString("accountName", accountName).apply();
    }

    public void setAuthToken(String authToken) {
        prefs.edit().putString("authToken", authToken).apply();
    }
}
