package unnamed;

/**
 * The sign-in request: the login address with the stored e-mail and password; when that gave the
 * session cookie, the application authorization follows, and then the session is authorized.
 */
public final class SettingsLoader extends ApiRequest {
    public SettingsLoader(final ApiCallback callback, final Url request) {
        super(request, callback);
    }

    public final void onSuccess(final VkSession connection) {
        if (!connection.isAnonymous()) {
            connection.load(new Url("{app_auth}"), false);
        }
        super.onSuccess(connection);
    }
}
