/*
 * Gives every API callback shared handling by default: an implementer that overrides onResponse
 * calls super to keep the 401 check, and one that overrides onFailure replaces the error dialog.
 */
package com.landetix.app.cansell.Helper.Network;

import com.landetix.app.cansell.Base.UBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback whose defaults hand a refused session (401) to the session listener and an
 * unreachable server to the error handler; both are the application (UBase).
 */
public interface ApiCallback<T> extends Callback<T> {
    @Override
    default void onResponse(Call<T> call, Response<T> response) {
        if (response.code() == 401) {
            UBase.Companion.getInstance().onSessionExpired();
        }
    }

    @Override
    default void onFailure(Call<T> call, Throwable t) {
        // A cancelled call is not a server fault, so it shows nothing; String.valueOf turns a null
        // message into "null".
        if (!call.isCanceled()) {
            UBase.Companion.getInstance().showDevelopModeError("ارتباط با سرور برقرار نشد", String.valueOf(t.getMessage()));
        }
    }
}
