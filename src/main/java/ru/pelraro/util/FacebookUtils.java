/*
 * Wraps the Facebook SDK for the messenger. It checks the current access token, loads the
 * signed-in user's profile and large avatar from the Graph API, starts the login that requests
 * read permissions, and sends the token to a sigauth endpoint signed by an ICQ profile. The
 * permission scope and app id come from a server endpoint and are stored in the
 * model.facebook_prefs preferences, which also hold the fetched user id and name.
 * requestPermissions uses the shared pendingFragment reference so that one scope fetch runs at a
 * time, and reruns itself through TaskExecutor once the scope is stored. Network work runs on
 * ThreadPool executors, and results come back through callbacks.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.ConnectResult;
import ru.pelraro.instantmessanger.HttpClientProvider;
import ru.pelraro.instantmessanger.flat.facebook.FacebookImportFragment;
import ru.pelraro.instantmessanger.flat.facebook.FacebookImport.ImportListener;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.UserProfile.Gender;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.toolkit.collections.CollectionUtils;
import ru.pelraro.util.concurrency.ThreadPool;

public final class FacebookUtils {
    /**
     * Reports onAuthRequired at once when there is no usable token (none, expired, or lacking
     * user_photos); otherwise it copies the token string and runs the blocking fetch on the
     * single-threaded executor, so fetches queue one after another instead of overlapping.
     */
    public static void fetchUserInfoAsync(final UserInfoCallback callback) {
        final AccessToken token = getValidToken();
        if (token == null) {
            callback.onAuthRequired();
            return;
        }
        final String accessToken = token.token;

        ThreadPool.getInstance().getSingleThreaded().execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    fetchUserInfoSync(callback, accessToken);
                } catch (IOException ex) {
                    // By the time an IOException arrives here, the finally block in
                    // fetchUserInfoSync has already sent a failure callback and onFinished, so
                    // only logging is left.
                    Logger.log("FacebookUtils.getUserInfoSync throws {}", ex);
                }
            }
        });
    }

    /**
     * Blocking network work. Unless a callback throws, it calls onUserInfo at most once, then
     * exactly one of onAvatarLoaded, onError or onAuthRequired, and then onFinished.
     */
    static void fetchUserInfoSync(final UserInfoCallback callback, String accessToken) throws IOException {
        FacebookError error = null;
        // Set just before the avatar outcome is reported, so the finally block does not send a
        // second outcome.
        boolean avatarHandled = false;

        try {
            String json = HttpClientProvider.fetchString("https://graph.facebook.com/me?access_token=" + accessToken + "&locale=en_US");
            try {
                JSONObject jo = new JSONObject(json);
                // A Graph error reply becomes a FacebookError; the return still runs the finally
                // block, which reads its type.
                if (jo.optJSONObject("error") != null) {
                    error = FacebookError.fromJson(json);
                    DebugUtils.logException(new Exception("Filed to get user info", new Exception(json)));
                    return;
                }

                String userId = jo.optString("id");
                // The id falls back to username, and the name falls back through first and last
                // name, then email, then username. For example, first_name Ann with last_name Lee
                // gives "Ann Lee", and last_name Lee alone gives "Lee"; optString returns an empty
                // string for a missing key.
                if (TextUtils.isEmpty(userId))
                    userId = jo.optString("username");
                String userName = jo.optString("name");
                if (TextUtils.isEmpty(userName)) {
                    userName = jo.optString("first_name");
                    String lastName = jo.optString("last_name");
                    if (!TextUtils.isEmpty(userName)) {
                        if (!TextUtils.isEmpty(lastName))
                            userName = String.format("%s %s", userName, lastName);
                    } else if (!TextUtils.isEmpty(lastName))
                        userName = lastName;
                    else {
                        userName = jo.optString("email");
                        if (TextUtils.isEmpty(userName))
                            userName = jo.optString("username");
                    }
                }
                String about = jo.optString("about");
                if (TextUtils.isEmpty(about))
                    about = jo.optString("bio");
                String country = null;
                String city = null;
                Gender gender = parseGender(jo);
                Date birthday = parseBirthday(jo);
                JSONObject locationObject = jo.optJSONObject("location");
                if (locationObject != null) {
                    String location = locationObject.optString("name");
                    if (!TextUtils.isEmpty(location)) {
                        // The location is used only when it splits on comma-space into exactly two
                        // parts. "Paris, France" gives city Paris and country France, while a
                        // three-part name leaves both null.
                        String[] parts = location.split(", ");
                        if (parts.length == 2) {
                            city = parts[0];
                            country = parts[1];
                        }
                    }
                }

                Context context = App.getInstance();
                SharedPreferences prefs = context.getSharedPreferences("model.facebook_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.putString("userId", userId).
                        putString("userName", userName).
                        apply();

                UserInfo userInfo = new UserInfo();
                userInfo.userId = userId;
                userInfo.name = userName;
                userInfo.about = about;
                userInfo.gender = gender;
                userInfo.city = city;
                userInfo.country = country;
                userInfo.birthday = birthday;
                // onUserInfo fires before the avatar request, so a failed image fetch afterwards
                // still leaves the profile delivered.
                callback.onUserInfo(userInfo);

                // Requests a 600x600 picture for the resolved id; decodeResponseBitmap returns
                // null for a failed, empty or undecodable response, and that null becomes onError.
                Bitmap bitmap = decodeResponseBitmap(HttpClientProvider.fetchResponse(
                        String.format("https://graph.facebook.com/%s/picture?type=large&height=600&width=600", userId)));
                avatarHandled = true;
                if (bitmap == null)
                    callback.onError();
                else {
                    callback.onAvatarLoaded(bitmap);
                }
            } catch (JSONException ex) {
                // The error field stays null on this path, so the finally block sends onError.
                DebugUtils.logException(new Exception(ex.getMessage(), new Exception("response", ex)));
            }
        } finally {
            // Failures are reported here; an OAuth error means a new login is needed
            if (!avatarHandled) {
                // Network, parse and all other Graph failures fall through to onError.
                if (error != null && "OAuthException".equals(error.errorType))
                    callback.onAuthRequired();
                else
                    callback.onError();
            }
            // Runs last on every path, including an early return or a thrown exception.
            callback.onFinished();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the false case.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public static boolean isFacebookAppInstalled(Context context) {
        // True if either package is installed; finding the first skips the second lookup.
        return isPackageInstalled(context, "com.facebook.orca") ||
                isPackageInstalled(context, "com.facebook.katana");
    }

    /**
     * Upper-cases the raw value in Locale.US, so the case mapping does not depend on the device
     * language, and matches it to a Gender constant name. An absent value or a name with no
     * matching constant gives null.
     */
    private static Gender parseGender(JSONObject jo) {
        String genderStr = jo.optString("gender");
        Gender gender = null;
        if (!TextUtils.isEmpty(genderStr))
            try {
                gender = Gender.valueOf(genderStr.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                Logger.log("FacebookUtils cant get gender for {}", genderStr);
                return null;
            }
        return gender;
    }

    /**
     * Reads month/day/year as midnight UTC. A missing value gives null, and so does a value the
     * pattern cannot parse, such as a month and day without a year.
     */
    private static Date parseBirthday(JSONObject jo) {
        Date birthday = null;
        String birthdayStr = jo.optString("birthday");
        if (!TextUtils.isEmpty(birthdayStr))
            try {
                DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                birthday = df.parse(birthdayStr);
            } catch (ParseException e) {
                Logger.log("FacebookUtils can't parse date {}", birthdayStr);
                return null;
            }
        return birthday;
    }

    /**
     * Reports onFacebookLoggedIn right away when a usable token exists. Otherwise it reuses the
     * fragment tagged TAG_FACEBOOK_IMPORT after rebinding its listener, or adds a new one. When
     * the fragment manager is already destroyed, nothing happens and the listener is not called.
     */
    public static void showImportDialog(FragmentManager fragmentManager, final ImportListener importListener) {
        final AccessToken validToken = getValidToken();
        if (validToken != null) {
            importListener.onFacebookLoggedIn();
            return;
        }
        FacebookImportFragment fragment = (FacebookImportFragment) fragmentManager.
                findFragmentByTag("TAG_FACEBOOK_IMPORT");
        if (fragment != null) {
            fragment.importListener = importListener;
            requestPermissions(fragment);
            return;
        }

        if (!fragmentManager.isDestroyed()) {
            fragment = new FacebookImportFragment();
            fragment.importListener = importListener;
            // A retained fragment keeps its fields, including the listener, across a configuration
            // change.
            fragment.setRetainInstance(true);
            // commitAllowingStateLoss lets the add go through after the host has saved its state,
            // and executePendingTransactions attaches the fragment at once so the login starts
            // from a fragment that is already added.
            fragmentManager.beginTransaction().add(fragment, "TAG_FACEBOOK_IMPORT").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            requestPermissions(fragment);
            return;
        }
    }

    /**
     * Works in two stages. Once a scope is stored, it starts the SDK login with those read
     * permissions unless the current token already holds all of them. Before that, it fetches the
     * scope from the server and then calls itself again with the latest pending fragment.
     */
    public static void requestPermissions(final Fragment fragment) {
        SharedPreferences prefs = App.getInstance().getSharedPreferences("model.facebook_prefs", Context.MODE_PRIVATE);
        List<String> permissions = null;
        String permissionsString = prefs.getString("permissions", null);
        // The stored scope is a comma-joined list, e.g. "email,user_photos" becomes [email,
        // user_photos].
        if (permissionsString != null)
            permissions = Arrays.asList(permissionsString.split(","));

        if (permissions != null) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A live token that already covers every stored permission needs no new login.
            if (accessToken != null && !accessToken.isExpired() &&
                    accessToken.token != null && accessToken.permissions.containsAll(permissions)) {
                return;
            }
            // With false, clearPrefs leaves model.facebook_prefs as it is, so the cached scope is
            // still there for the login.
            clearPrefs(false);
            LoginManager.getInstance().logInWithReadPermissions(fragment, permissions);
            return;
        }

        // The permission scope is loaded only once; later callers just replace the pending fragment
        if (pendingFragment.getAndSet(new WeakReference<Fragment>(fragment)) != null) {
            return;
        }

        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public final void run() {
                String servicesScopeResponse = "";
                try {
                    servicesScopeResponse = HttpClientProvider.fetchString("https://www.messenger.example/apigate/servicescope/facebook");
                    // Every failure path below resets pendingFragment to null, so a later call can
                    // start a fresh fetch.
                    FacebookResponse facebookResponse = App.getGson().fromJson(servicesScopeResponse, FacebookResponse.class);
                    // The status field in the body decides success, not the HTTP status code. A
                    // missing status stays 0 and fails this check, and nothing is retried.
                    if (facebookResponse.status != HttpURLConnection.HTTP_OK) {
                        pendingFragment.set(null);
                        return;
                    }
                    Set<String> scope = facebookResponse.data.scope;
                    // getValidToken requires user_photos, so it is added to whatever scope the
                    // server returns.
                    scope.add("user_photos");
                    String fbApplicationId = facebookResponse.data.app_id;

                    // Stored comma-joined so that the stored-scope branch can split it back; the
                    // app id and the elapsedRealtime time of this fetch, in milliseconds since
                    // boot, are stored alongside.
                    String scopeString = CollectionUtils.of(scope).toString(",");
                    Context context = App.getInstance();
                    SharedPreferences prefs = context.
                            getSharedPreferences("model.facebook_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("permissions", scopeString).apply();

                    context = App.getInstance();
                    SharedPreferences prefsId = context.
                            getSharedPreferences("model.facebook_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorId = prefsId.edit();
                    editorId.putString("appId", fbApplicationId).
                            putLong("config_time", SystemClock.elapsedRealtime()).
                            apply();
                    // The rerun empties the pending slot with getAndSet(null), so it serves only
                    // the most recent caller's fragment, and only while that fragment is still
                    // alive and added. It then takes the stored-scope branch.
                    TaskExecutor.post(new Runnable() {
                        @Override
                        public final void run() {
                            final WeakReference<Fragment> alreadyPendingFragment =
                                    pendingFragment.getAndSet(null);
                            if (alreadyPendingFragment != null) {
                                Fragment alreadyFragment = alreadyPendingFragment.get();
                                if (alreadyFragment != null && alreadyFragment.isAdded()) {
                                    requestPermissions(alreadyFragment);
                                }
                            }
                        }
                    });
                } catch (JsonSyntaxException e) {
                    // A body that is not valid JSON is reported with the raw response text as the
                    // message.
                    DebugUtils.reportException(new IllegalStateException(servicesScopeResponse, e));
                    pendingFragment.set(null);
                } catch (IOException e) {
                    // Network failures only free the slot and are not reported.
                    pendingFragment.set(null);
                } catch (Exception e) {
                    DebugUtils.reportException(e);
                    pendingFragment.set(null);
                }
            }
        });
    }

    /**
     * Returns null for a non-2xx response or for a body whose length is zero or unknown (-1), and
     * closes the body on every path, including after decoding.
     */
    private static Bitmap decodeResponseBitmap(Response response) {
        try {
            if (!response.isSuccessful())
                return null;
            if (response.body().contentLength() <= 0)
                return null;
            return BitmapFactory.decodeStream(response.body().byteStream());
        } finally {
            AndroidUtils.closeQuietly(response.body());
        }
    }

    /**
     * Runs on a network thread. It reports NETWORK_ERROR when there is no current token, the
     * request fails, or the reply lacks an integer response_code. It reports COMPLETE when
     * response_code is 200 and SERVER_ERROR for any other code.
     */
    public static void sendTokenToIcq(final ICQProfile profile, final Callback<ConnectResult> callback) {
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    DebugUtils.reportException(new IllegalStateException("No token, hah"));
                    callback.onResult(ConnectResult.NETWORK_ERROR);
                    return;
                }
                String token = accessToken.token;
                String baseUrl = String.format(Locale.US,
                        "https://www.messenger.example/sigauth/savetoken/facebook?access_token=%s&token_type=xmpp&platform=android&client=messenger",
                        token);
                // The profile signs the GET URL; the token travels in its query string.
                String url = profile.signUrl(baseUrl, RequestSigner.HttpMethod.GET);
                String responseString;
                try {
                    responseString = HttpClientProvider.fetchString(url);
                } catch (IOException ignored) {
                    callback.onResult(ConnectResult.NETWORK_ERROR);
                    return;
                }
                int responseCode;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    responseCode = jsonObject.getInt("response_code");
                } catch (JSONException ignored) {
                    callback.onResult(ConnectResult.NETWORK_ERROR);
                    return;
                }
                ConnectResult result;
                if (responseCode == 200)
                    result = ConnectResult.COMPLETE;
                else
                    result = ConnectResult.SERVER_ERROR;
                callback.onResult(result);
            }
        });
    }

    /**
     * A token counts only if it exists, has not expired and includes user_photos, so a login
     * without that permission is treated as logged out by every caller in this class.
     */
    private static AccessToken getValidToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired() &&
                AccessToken.getCurrentAccessToken().permissions.containsAll(Arrays.asList("user_photos")))
            return accessToken;
        return null;
    }

    public static boolean isSessionValid() {
        if (getValidToken() != null)
            return true;
        return false;
    }

    /**
     * Clears all of model.facebook_prefs, including the scope, app id, fetch time, user id and
     * name, so the next requestPermissions fetches the scope again.
     */
    public static void clearFacebookPrefs() {
        clearPrefs(true);
    }

    private static void clearPrefs(boolean clearCashedData) {
        if (clearCashedData) {
            Context context = App.getInstance();
            SharedPreferences prefs = context.getSharedPreferences("model.facebook_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear().apply();
        }
    }

    /**
     * Gson maps these fields by their JSON key names; a reply without data keeps the empty default
     * scope.
     */
    private static class FacebookResponse implements Gsonable {
        Data data = new Data();
        int status;

        private static class Data implements Gsonable {
            String app_id;
            Set<String> scope = new HashSet<>();
        }
    }

    /**
     * Fields read with optString may be empty strings when the Graph reply lacks them, while city,
     * country, gender and birthday may be null.
     */
    public static final class UserInfo {
        String userId;
        public String name;
        public String about;
        public String city;
        public String country;
        public Gender gender;
        public Date birthday;
    }

    /**
     * For a missing token, onAuthRequired is called synchronously on the caller's thread; every
     * other call comes from the worker thread.
     */
    public interface UserInfoCallback {
        void onAvatarLoaded(Bitmap bitmap);
        void onUserInfo(UserInfo info);
        void onError();
        void onFinished();
        void onAuthRequired();
    }

    /**
     * Holds the fragment that waits for the scope fetch, and null means no fetch is running. The
     * weak reference lets a fragment that goes away meanwhile be collected.
     */
    static final AtomicReference<WeakReference<Fragment>> pendingFragment = new AtomicReference();
}
