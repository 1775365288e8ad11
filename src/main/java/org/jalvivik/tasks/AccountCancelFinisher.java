/*
 * Finishes the fragment's activity when the account manager request this callback is registered
 * for ends cancelled; a completed or failed request leaves the activity open.
 */
package org.jalvivik.tasks;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

class AccountCancelFinisher implements AccountManagerCallback<Bundle>
{
	final TasksFragment owner;

	AccountCancelFinisher(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void run(AccountManagerFuture<Bundle> future)
	{
		if (future.isCancelled()) {
			owner.activity.finish();
		}
	}
}
