/*
 * Builds a login page that offers either a device-based login or a username and password form, and
 * swaps between the two while steering D-pad focus. onCreateView looks up the views and registers
 * this fragment as their click and key listener. It then calls loadConfig to fill the default
 * login, password and server from the first JSON config entry, and restores the cached username
 * with the server suffix removed. A valid submit stores the login type and credentials in
 * CacheUtil and posts message 13 to the activity handler. handleLoginResponse later reads the
 * cached error code and either shows a message or moves pageIndex to the next config entry and
 * retries. Several views and pageIndex are static, so they are shared by all instances and point
 * at the most recently created view.
 */
package app.fragment.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppFlags;
import app.Logger;
import app.TabIndex;
import app.api.Config;
import app.util.CacheUtil;

import app.fragment.BaseFragment;

import com.flix.prime.R;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.android.SopApplication;
import org.sopcast.android.SopCast;

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

    public static final String logTag = Logger.decode("");
    /**
     * Gates updateLayoutVisibility: until onResume sets it, calls from onCreateView return early
     * and leave the layout as inflated.
     */
    public boolean resumed = false;
    public ImageView iconView;
    public Button deviceLoginButton;
    public Button usernameLoginButton;
    public RelativeLayout usernameLoginLayout;
    /**
     * These static views are reassigned on every onCreateView, so static helpers and other classes
     * always reach the latest inflated page.
     */
    public static RelativeLayout bannerLayout;
    public static LinearLayout footerLayout;
    public static RelativeLayout formLayout;
    public EditText usernameInput;
    public EditText passwordInput;
    /**
     * Static alias of submitButton so static code can restyle the button without a fragment
     * reference; set in onCreateView.
     */
    public static Button sharedSubmitButton;
    public Button submitButton;
    public TextView errorView;
    public String username;
    public String password;
    /**
     * Position in the config entries array under key "0" for the current login attempt; it
     * advances on error -11 and wraps to 0 after the last entry.
     */
    public static int pageIndex = 0;

    public static RelativeLayout getUsernameLoginLayout(LoginFragment fragment) {
        return fragment.usernameLoginLayout;
    }

    /**
     * Restores the normal label and re-enables the button; every validation failure and error
     * message calls it so the button disabled during submit is released.
     */
    public static void resetSubmitButton(LoginFragment fragment) {
        Button button = fragment.submitButton;
        button.setText(getSubmitLabel());
        button.setEnabled(true);
    }

    public static String getInputErrorMessage() {
        return PageStrings.get("");
    }

    public static String getSubmitLabel() {
        return PageStrings.get("");
    }

    public static String getLoadingLabel() {
        return PageStrings.get("");
    }

    @Override
    public void onResume() {
        Logger.decode("");
        super.onResume();
        resumed = true;
        updateLayoutVisibility();
    }

    @Override
    public void onPause() {
        Logger.decode("");
        super.onPause();
        resumed = true;
    }

    /**
     * Each saveDefault method persists one AppFlags value filled by loadConfig, so they only store
     * meaningful data once loadConfig has run.
     */
    public static void saveDefaultLogin() {
        savePreference("", AppFlags.defaultLogin);
    }

    public static void saveDefaultPassword() {
        savePreference("", AppFlags.defaultPassword);
    }

    public static void saveDefaultServer() {
        savePreference("", AppFlags.defaultServer);
    }

    public static void saveDefaultToken() {
        savePreference("", AppFlags.defaultToken);
    }

    /**
     * savePreference takes a String, so the index is stored in whatever string form SopCast.nbs
     * returns.
     */
    public static void savePageIndex() {
        savePreference("", SopCast.nbs(pageIndex));
    }


    /**
     * SneakyThrows lets JSONException from parsing Config.data escape without a throws clause; a
     * parse failure in case -11 ends the method before any message is shown.
     */
    @SneakyThrows
    public void handleLoginResponse() {
        String message = "";
        // -65535 is returned when no error code is cached; it matches no case, so message stays
        // empty and nothing is shown.
        int errorCode = CacheUtil.get(TabIndex.errorKey, -65535);
        switch (errorCode) {
            case -10: {
                message = getString(R.string.password_err);
                break;
            }
            case -11:
                // Move on to the next config entry; after the last one start over and show the dialog
                SopCast.nbs(++pageIndex);
                JSONObject jObject = new JSONObject(Config.data);
                JSONArray jArray = jObject.getJSONArray(String.valueOf(0));
                message = "";

                // pageIndex is incremented before both checks. With three entries, a failure on
                // entry 0 gives 1 < 3, so entry 1 is selected and retried; a failure on entry 2
                // gives 3 == 3, so the index wraps to 0 and the dialog opens.
                if (pageIndex < jArray.length()) {
                    SopCast.selectConfig(pageIndex);
                    SopCast.retryLogin(this);
                }

                if (pageIndex == jArray.length()) {
                    pageIndex = 0;
                    SopCast.selectConfig(0);
                    message = "";
                    resetSubmitButton(this);
                    SopCast.dialog.show();
                }
                break;
            case -12:
                message = getString(R.string.disabled_or_expired_err);
                break;
            case -1:
                message = getString(R.string.server_err);
                break;
            case -2:
                message = getString(R.string.no_input_data_err);
                break;
        }
        // Case -11 always leaves message empty, so a retry or the dialog replaces the inline
        // error; every other matched code shows its text and re-enables the button.
        if (!message.equals("")) {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
            resetSubmitButton(this);
        }
    }

    public void updateLayoutVisibility() {
        if (! resumed) {
            Logger.decode("");
            return;
        }

        // when not enabled, only the username form is shown
        if (!AppFlags.deviceLoginEnabled ) {
            iconView.setVisibility(View.GONE);
            deviceLoginButton.setVisibility(View.GONE);
            usernameLoginButton.setVisibility(View.GONE);
            usernameLoginLayout.setVisibility(View.VISIBLE);
            Logger.decode("");
            usernameInput.requestFocusFromTouch();
            usernameInput.requestFocus();
            return;
        }
        // With device login enabled, the username layout's visibility is the switch: the username
        // button sets it VISIBLE and the back key sets it GONE before calling here, which hides or
        // shows the chooser to match and moves focus into the visible part. Both focus calls are
        // made so focus lands whether or not the view is in touch mode.
        if (usernameLoginLayout.getVisibility() == View.VISIBLE) {
            this.iconView.setVisibility(View.GONE);
            this.deviceLoginButton.setVisibility(View.GONE);
            this.usernameLoginButton.setVisibility(View.GONE);
            usernameInput.requestFocusFromTouch();
            usernameInput.requestFocus();
        } else {
            this.iconView.setVisibility(View.VISIBLE);
            this.deviceLoginButton.setVisibility(View.VISIBLE);
            this.usernameLoginButton.setVisibility(View.VISIBLE);
            this.iconView.setVisibility(View.VISIBLE);
            deviceLoginButton.requestFocusFromTouch();
            deviceLoginButton.requestFocus();
        }
        Logger.decode("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == deviceLoginButton.getId()) {
            // Device login only posts message 9 to the activity handler; no input is read here.
            SopCast.handler.sendEmptyMessage(9);
        } else if (id == submitButton.getId()) {
            // This first check uses the raw text length, spaces included. "   " has length 3 and
            // trims to empty, so it gets the inline error; "ab" gets the too-short toast with the
            // minimum of 4.
            if (usernameInput.getText().length() <= 3) {
                if (usernameInput.getText().toString().trim().equals("")) {
                    resetSubmitButton(this);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getInputErrorMessage());
                } else {
                    resetSubmitButton(this);
                    SopCast.showMessage(String.format(getString(R.string.username_too_short), 4), Toast.LENGTH_SHORT);
                }
                return;
            }

            if (passwordInput.getText().length() <= 3) {
                if (passwordInput.getText().toString().trim().equals("")) {
                    resetSubmitButton(this);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getInputErrorMessage());
                } else {
                    resetSubmitButton(this);
                    SopCast.showMessage(String.format(getString(R.string.password_too_short), 4), Toast.LENGTH_SHORT);
                }
                return;
            }

            // The button is disabled and shows the loading label before the trimmed checks below
            // run.
            submitButton.setText(getLoadingLabel());
            submitButton.setEnabled(false);
            errorView.setVisibility(View.INVISIBLE);
            username = usernameInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            // These checks run on the trimmed values and catch input that passed the raw length
            // test. For example, "  ab  " has raw length 6 but trims to "ab", length 2.
            if (TextUtils.isEmpty(username)) {
                SopCast.showMessage(R.string.username_cannot_blank);
            } else if (username.length() < 4) {
                SopCast.showMessage(String.format(getString(R.string.username_too_short), 4), Toast.LENGTH_SHORT);
            }  else if (TextUtils.isEmpty(password)) {
                SopCast.showMessage(R.string.password_cannot_blank);
            } else if (password.length() < 4) {
                SopCast.showMessage(String.format(getString(R.string.password_too_short), 4), Toast.LENGTH_SHORT);
            } else {
                // When the username lacks the marker string from Logger.decode, the default server
                // is appended; onCreateView removes the same suffix when it fills the field again.
                if (username.indexOf(Logger.decode("")) == -1) {
                    username = username + AppFlags.defaultServer;
                }
                StringBuilder builder = new StringBuilder();
                builder.append(Logger.decode(""));
                builder.append(username);
                builder.append("");
                builder.append(password).toString();
                // The login type and credentials are cached before message 13 is posted, so they
                // are already stored when the handler receives it.
                CacheUtil.put(TabIndex.loginType, 1);
                CacheUtil.put(TabIndex.usernameKey, username);
                CacheUtil.put(TabIndex.passwordKey, password);
                SopCast.handler.sendEmptyMessage(13);
            }
        } else if (id == usernameLoginButton.getId()) {
            // The layout is made visible first because updateLayoutVisibility chooses what to show
            // from this visibility.
            usernameLoginLayout.setVisibility(View.VISIBLE);
            updateLayoutVisibility();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int id = v.getId();
        // Only the first key-down of a press is handled here; repeats and key-up events go to the
        // base class.
        boolean keyDown = (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN);
        if (keyDown){
            // Back closes an open username form and consumes the key; when the form is hidden,
            // Back falls through to the other branches and then the base class.
            if (keyCode == KeyEvent.KEYCODE_BACK && usernameLoginLayout.getVisibility() == View.VISIBLE) {
                usernameLoginLayout.setVisibility(View.GONE);
                updateLayoutVisibility();
                return true;
            } else if (id == deviceLoginButton.getId() && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                deviceLoginButton.requestFocus();
                deviceLoginButton.setSelected(true);
                return true;
            }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if ((id == usernameInput.getId()) && usernameInput.getText().length() > 0 && usernameInput.getSelectionStart() > 0) {
                    return false;
                }
                if ((id == passwordInput.getId()) && passwordInput.getText().length() > 0 && passwordInput.getSelectionStart() > 0) {
                    return false;
                }
                SopCast activity = (SopCast) getActivity();
                activity.userTab.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if ((id == usernameInput.getId()) && usernameInput.getText().length() > 0 && usernameInput.getSelectionStart() < usernameInput.getText().length()) {
                    return false;
                }
                // Right is passed on only inside a text field whose caret is before the end; in
                // all other cases it is consumed, so focus cannot move right off this page.
                return id != passwordInput.getId() || passwordInput.getText().length() <= 0 || passwordInput.getSelectionStart() >= passwordInput.getText().length();
            }
        }
        return super.onKey(v, keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.userviewpager_login, null);
        iconView = view.findViewById(R.id.userlogin_icon);
        deviceLoginButton = view.findViewById(R.id.deviceId_login_btn);
        usernameLoginButton = view.findViewById(R.id.username_login_btn);
        usernameLoginLayout = view.findViewById(R.id.username_login_layout);
        bannerLayout = view.findViewById(R.id.jghn);
        footerLayout = view.findViewById(R.id.lhph);
        formLayout = view.findViewById(R.id.username_login_form);
        usernameInput = view.findViewById(R.id.et_username);
        // Lets the username field take focus from requestFocusFromTouch in updateLayoutVisibility.
        usernameInput.setFocusableInTouchMode(true);
        passwordInput = view.findViewById(R.id.et_password);
        submitButton = view.findViewById(R.id.username_login_submit_btn);
        // The static alias must be set here, before createButtonBackground's result is applied to
        // it below.
        sharedSubmitButton = submitButton;
        errorView = view.findViewById(R.id.login_error);
        errorView.setVisibility(View.INVISIBLE);

        deviceLoginButton.setOnClickListener(this);
        usernameLoginButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // loadConfig must run before the username is restored, because AppFlags.defaultServer is
        // used below to strip the suffix.
        loadConfig();

        deviceLoginButton.setOnKeyListener(this);
        usernameLoginButton.setOnKeyListener(this);
        submitButton.setOnKeyListener(this);
        usernameInput.setOnKeyListener(this);
        passwordInput.setOnKeyListener(this);

        usernameLoginButton.setOnTouchListener(new LoginTouchListener(this));

        String usr = CacheUtil.get(TabIndex.usernameKey, "");

        // replace removes every occurrence of the server string, so the field shows only the part
        // typed by the user.
        usr = usr.replace(AppFlags.defaultServer, "");

        usernameInput.setText(usr);
        usernameInput.setSelection(usernameInput.getText().length());

        // On first creation resumed is still false, so this returns early and onResume applies the
        // real layout.
        updateLayoutVisibility();

        SopCast.applyBackground(SopApplication.instance.getApplicationContext(), SopCast.bannerBitmap, bannerLayout);
        SopCast.applyBackground(SopApplication.instance.getApplicationContext(), SopCast.footerBitmap, footerLayout);
        SopCast.applyBackground(SopApplication.instance.getApplicationContext(), SopCast.panelBitmap, SopCast.panelView);

        SopCast activity = SopCast.getInstance();
        SopCast.JJ.setVisibility(View.GONE);

        if (SopCast.dd.equals("0")) {
            formLayout.setVisibility(View.VISIBLE);
        }

        // The focused and normal shapes come from the activity and are changed in place by
        // createButtonBackground.
        StateListDrawable sd = createButtonBackground(SopCast.submitFocusedShape, SopCast.submitShape);
        sharedSubmitButton.setBackground(sd);

        activity.settingsTab.setBackground(SopCast.menuTabBackground(SopCast.menuTabShape));
        activity.homeTab.setBackground(SopCast.menuTabBackground(SopCast.menuTabShape));
        activity.guideTab.setBackground(SopCast.menuTabBackground(SopCast.menuTabShape));
        activity.userTab.setBackground(SopCast.menuTabBackground(SopCast.menuTabShape));
        return view;
    }

    public static String readSavedLogin() {
        // The read methods share one private preferences file and return an empty string when the
        // key is absent.
        return SopApplication.getAppContext().getSharedPreferences(Logger.decode(""), Context.MODE_PRIVATE).getString("", "");
    }

    public static String readSavedPassword() {
        return SopApplication.getAppContext().getSharedPreferences(Logger.decode(""), Context.MODE_PRIVATE).getString("", "");
    }

    public static String readSavedServer() {
        return SopApplication.getAppContext().getSharedPreferences(Logger.decode(""), Context.MODE_PRIVATE).getString("", "");
    }

    public static String readSavedToken() {
        return SopApplication.getAppContext().getSharedPreferences(Logger.decode(""), Context.MODE_PRIVATE).getString("", "");
    }

    public static String readSavedPageIndex() {
        return SopApplication.getAppContext().getSharedPreferences(Logger.decode(""), Context.MODE_PRIVATE).getString("", "");
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is not checked.
     */
    public static void savePreference(String key, String value) {
        SharedPreferences.Editor editor = SopApplication.getAppContext().getSharedPreferences(Logger.decode(""), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Takes the first entry of the array under key "0": index 0 is the login, 1 the password and 2
     * the server, while index 3 is read but not kept. On a JSON error the stack trace is printed
     * and AppFlags keeps earlier values; an entry with only two items sets login and password but
     * leaves the server unchanged.
     */
    public static void loadConfig() {
        try {
            JSONObject jObject = new JSONObject(Config.data);
            JSONArray jArray = jObject.getJSONArray("0");
            JSONArray entry = jArray.getJSONArray(0);
            AppFlags.defaultLogin = entry.getString(0);
            AppFlags.defaultPassword = entry.getString(1);
            AppFlags.defaultServer = entry.getString(2);
            entry.getString(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both shapes passed in are changed in place, so other views that share these drawables also
     * get the rounded corners, stroke and alpha. A StateListDrawable uses the first entry whose
     * states match, so the order of addState calls decides which drawable is used.
     */
    public static StateListDrawable createButtonBackground( GradientDrawable focused, GradientDrawable normal) {
        StateListDrawable sd = new StateListDrawable();
        // Round edges
        float radius = 200.0f;
        // Eight values are the x and y radii of the four corners; 200 px fully rounds the ends of
        // any button up to 400 px tall.
        float[] corners = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
        focused.setCornerRadii(corners);

        // A 5 px amber outline marks focus; an alpha of 190 of 255 leaves the focused shape about
        // 75 percent opaque.
        focused.setStroke(5, Color.parseColor("#FFC107"));
        focused.setAlpha(190);


        int[] stated = new int[] {android.R.attr.state_focused};
        sd.addState(stated, focused);

        // Round edges
        GradientDrawable defaultGradient = new GradientDrawable();
        defaultGradient.setColor(Color.parseColor("#9E9E9E"));
        defaultGradient.setCornerRadii(corners);
        // Disabled states
        stated = new int[] {android.R.attr.state_focused, -android.R.attr.state_enabled};
        sd.addState(stated, defaultGradient);

        stated = new int[] {-android.R.attr.state_enabled, -android.R.attr.state_selected};
        sd.addState(stated, defaultGradient);

        stated = new int[] {-android.R.attr.state_enabled};
        sd.addState(stated, defaultGradient);

        // Round edges
        normal.setCornerRadii(corners);

        // An empty state set matches every state, so it must be added last as the fallback for
        // enabled, unfocused buttons.
        int[] def = new int[] {};
        sd.addState(def, normal);

        return sd;
    }
}
