/*
 * Turns the account manager's answer to a token request into one of two outcomes. If the result
 * holds a KEY_INTENT, the user must approve access, so that screen is started from the stored
 * activity. Otherwise the token string, or null after a cancel or failure, goes to the
 * TokenCallback.
 */
package org.jalvivik.tasks.sync;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

class AuthCallback implements AccountManagerCallback<Bundle> {
    private final Activity activity;
    private final TokenCallback callback;

    AuthCallback(Activity activity, TokenCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // getResult blocks until the request ends and throws the caught exceptions on cancel
            // or failure.
            Bundle result = future.getResult();
            if (result.containsKey(AccountManager.KEY_INTENT)) {
                Intent intent = (Intent) result
                        .get(AccountManager.KEY_INTENT);
                // The NEW_TASK flag is cleared because an activity started in another task cannot
                // return its result under REQUEST_CODE.
                SyncAdapter.clearNewTaskFlag(intent);
                activity.startActivityForResult(intent,
                        SyncAdapter.REQUEST_CODE);
            } else {
                String authToken = result
                        .getString(AccountManager.KEY_AUTHTOKEN);
                callback.onTokenReceived(authToken);
            }
        } catch (OperationCanceledException e) {
            callback.onTokenReceived(null);
        } catch (IOException e) {
            callback.onTokenReceived(null);
        } catch (AuthenticatorException e) {
            callback.onTokenReceived(null);
        }
    }
}
