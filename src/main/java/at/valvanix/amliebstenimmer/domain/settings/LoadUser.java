/*
 * Looks up a user for a token through the application repository and reports the outcome through
 * the use case callback. A null or empty token fails at once without touching the repository.
 * Otherwise the repository's result decides between onSuccess with the user and onError with the
 * response code and message.
 */
package at.valvanix.amliebstenimmer.domain.settings;

import android.text.TextUtils;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.domain.interfaces.UserItem;

import com.melvitra.support.domain.UseCase;

public class LoadUser extends UseCase<LoadUser.RequestValues, LoadUser.ResponseValues>
{
    @Override
    protected void executeUseCase(LoadUser.RequestValues values)
    {
        String token = values.token;
        // TextUtils.isEmpty is true for both null and the empty string.
        if (TextUtils.isEmpty(token))
        {
            // This error response carries no user, errorCode 0 and a null message, because nothing
            // has been set on it.
            getUseCaseCallback().onError(new LoadUser.ResponseValues());
            return;
        }

        ReschApplication.get().repository().getUser(token, result -> {
            LoadUser.ResponseValues responseValues = new LoadUser.ResponseValues();

            if (result.success())
            {
                responseValues.user = result.result();
                getUseCaseCallback().onSuccess(responseValues);
            }
            else
            {
                responseValues.errorCode = result.responseCode();
                responseValues.errorMessage = result.errorMessage();
                getUseCaseCallback().onError(responseValues);
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues
    {
        private final String token;

        public RequestValues(String token)
        {
            this.token = token;
        }
    }

    /**
     * For each outcome only one side is filled: user on success, or errorCode and errorMessage on
     * failure.
     */
    public static final class ResponseValues implements UseCase.ResponseValues
    {
        private UserItem user;
        private int errorCode;
        private String errorMessage;

        public UserItem user()
        {
            return user;
        }

        public int errorCode()
        {
            return errorCode;
        }

        public String errorMessage()
        {
            return errorMessage;
        }
    }
}
