package com.zenveria.android.preferences;

import java.util.List;

/**
 * A wrapper class to return results from asynchronous accounts loading task.
 */
class ContentSourceAccounts {

	final AccountsActivity accountsActivity;
	/**
	 * Both are set in doInBackground and read in onPostExecute.
	 */
	String title;
	List<AccountsActivity.ListItem> accounts;

	ContentSourceAccounts(AccountsActivity accountsActivity) {
		this.accountsActivity = accountsActivity;
	}

}
