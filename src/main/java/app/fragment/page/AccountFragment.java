/*
 * Shows the signed-in user's account page. onCreateView binds the layout and styles it from shapes
 * held by the activity. onVisible sets loaded and calls refreshAccountInfo, which fills the name,
 * status, expiry and provider fields from ApiClient.authInfo and stores a status code in a shared
 * static field. buildTabs builds a scrolling row of category tab buttons from Config.settingsJson
 * and registers each button and its image URL in ButtonRegistry at the same index; onClick then
 * selects a tab, loads its image once, and routes focus when the stack image is clicked. onKey
 * moves D-pad focus among the tabs, the stack image, the logout button and the category layout,
 * and static helpers reach the live fragment through currentInstance().
 */
package app.fragment.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import app.AppFlags;
import app.Logger;
import app.TabIndex;
import app.api.ApiClient;
import app.api.Config;
import app.data.DataLoader;
import app.api.RequestRunnable;
import app.media.image.ImageLoader;
import app.util.CacheUtil;
import ui.tab.registry.ButtonRegistry;

import app.fragment.BaseFragment;
import app.fragment.LiveFragment;
import app.fragment.SettingFragment;
import app.fragment.SettingsPanel;
import app.fragment.UserFragment;

import com.flix.prime.R;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.HttpParams;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.android.SopApplication;
import org.sopcast.android.SopCast;

public class AccountFragment extends BaseFragment implements View.OnKeyListener, View.OnClickListener {
    /**
     * Set to "0" when the image for selectedImageUrl still has to be shown and "1" once
     * loadSelectedImage has loaded it; onClick puts it back to "0" only when the selected tab's
     * URL changes.
     */
    public static String imageLoaded = "0";
    /**
     * Becomes "1" after a right press on the last tab has clicked that tab, so more right presses
     * there don't click again; a left press or any other key-up in the tab row sets it back to
     * "0".
     */
    public static String rightPressed = "0";
    /**
     * Tag, the tab name, of the first tab, set by selectFirstTab; onKey compares a left-pressed
     * tab's tag with it to find the left edge of the tab row.
     */
    public static Object selectedTag;
    /**
     * Read only by onClick: when the user status is "0", a tab click loads the tab image only
     * while this is "0".
     */
    public static String tabFlag = "0";
    /**
     * The static view fields below are assigned in onCreateView, so each new inflation replaces
     * them for every reader.
     */
    public static LinearLayout categoryLayout;
    public static TextView noticeText;
    public static LinearLayout infoPanel;
    public static String leftPressed = "0";
    public static RelativeLayout backgroundLayout;
    public static String selectedImageUrl;
    public LinearLayout topLayout;
    public LinearLayout buttonContainer;
    public ImageView stackImage;
    /**
     * Tab that was last clicked; onKey, getSelectedKind and the focus moves back to the tab row
     * dereference it, so selectFirstTab or a tab click must set it before those paths run.
     */
    public Button selectedButton;
    public Button logoutButton;
    public TextView serviceNameText;
    public TextView resellerText;
    public TextView usernameText;
    public TextView userStatusText;
    public TextView expireTimeText,expireNoticeText;
    public TextView phoneText;
    public TextView websiteText;
    public RelativeLayout servicePeriodPanel;
    public LinearLayout firstPanel;
    public LinearLayout secondPanel;
    public ImageView providerIcon;
    public LinearLayout supportOptions;
    /**
     * Ends up as the final button that buildTabs created; onKey dereferences it on every right
     * press that is not on the logout button or the stack image.
     */
    public Button lastTabButton;
    /**
     * Hidden until addInfoRow adds a row whose value is non-empty.
     */
    public LinearLayout dynamicPanel;
    /**
     * False until onVisible runs; refreshAccountInfo returns at once while it is false.
     */
    public boolean loaded = false;

    public VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root does not take layout params from the
        // container.
        View view = inflater.inflate(R.layout.userviewpager_loginsuccess, null);
        logoutButton = view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);
        logoutButton.setOnKeyListener(this);
        buttonContainer = view.findViewById(R.id.b_container);
        serviceNameText = view.findViewById(R.id.service_name);
        noticeText = view.findViewById(R.id.sawq);
        infoPanel = view.findViewById(R.id.stst);
        categoryLayout = view.findViewById(R.id.hgog);
        categoryLayout.setOnClickListener(this);
        categoryLayout.setOnKeyListener(this);
        providerIcon = view.findViewById(R.id.provider_icon_up);
        videoView = view.findViewById(R.id.video_view2);
        stackImage = view.findViewById(R.id.stackimage);
        stackImage.setOnClickListener(this);
        stackImage.setOnKeyListener(this);
        resellerText = view.findViewById(R.id.reseller);
        usernameText = view.findViewById(R.id.username);
        userStatusText = view.findViewById(R.id.user_status);
        expireTimeText = view.findViewById(R.id.expire_time);
        expireNoticeText = view.findViewById(R.id.expire_notice);
        phoneText = view.findViewById(R.id.phone);
        websiteText = view.findViewById(R.id.website);
        firstPanel = view.findViewById(R.id.mm1);
        secondPanel = view.findViewById(R.id.mm2);
        dynamicPanel = view.findViewById(R.id.mm0);
        supportOptions = view.findViewById(R.id.supoption);
        backgroundLayout = view.findViewById(R.id.hjbg);
        servicePeriodPanel=view.findViewById(R.id.servie_period_panel);
        // Flags from AppFlags decide whether the service period panel and the logout button appear
        // at all.
        if (!AppFlags.showServicePeriod) {
            servicePeriodPanel.setVisibility(View.GONE);
        }
        if (!AppFlags.showLogout) {
            logoutButton.setVisibility(View.GONE);
            // With logout hidden, the service name text is made focusable in its place.
            serviceNameText.setFocusable(true);
        }
        String noticeString = SopCast.noticeMessage;
        noticeText.setText(noticeString);
        // The shape objects are shared through static fields of the activity, and the builder
        // helpers change their corner radii (and, for buildStrokeBackground, their stroke) in
        // place, so every view that uses the same shape shows those changes.
        GradientDrawable infoForeground = SopCast.infoPanelShape;
        StateListDrawable infoPanelBackground = makeSimpleBackground(infoForeground);
        infoPanel.setBackground(infoPanelBackground);
        GradientDrawable btnDrawable = SopCast.categoryShape;
        StateListDrawable categoryBackground = buildStrokeBackground(btnDrawable);
        categoryLayout.setBackground(categoryBackground);
        GradientDrawable drawable = SopCast.logoutShape;
        StateListDrawable logoutBackground = buildStrokeBackground(drawable);
        logoutButton.setBackground(logoutBackground);
        RelativeLayout bgLayout = backgroundLayout;
        Bitmap bgBitmap = SopCast.backgroundBitmap;
        Context ctx = SopApplication.instance.getApplicationContext();
        // The background bitmap goes onto the root RelativeLayout through the activity's helper,
        // using the application context.
        SopCast.applyBackground(ctx, bgBitmap, bgLayout);
        return view;
    }

    public void refreshAccountInfo() {
        Logger.log("");
        Logger.log("");
        if (!loaded) {
            Logger.log("");
            Logger.log("");
            return;
        }
        // Nothing updates unless both the auth info and its service are present.
        if (ApiClient.authInfo != null && ApiClient.authInfo.service != null) {
            // Resets the status colour on each refresh, because the disabled branch below turns it
            // red and the red would otherwise persist.
            this.userStatusText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.user_center_txt_color));
            if (ApiClient.authInfo.user != null) {
                String username = ApiClient.authInfo.user.user_name;
                if (username != null) {
                    username = SopCast.formatUserName(username);
                    this.usernameText.setText(username);
                }
                // Stored even when the user name is null, so the shared current name reflects the
                // latest auth info.
                SopCast.currentUserName = username;
                this.usernameText.setSelected(true);
                // Maps user_status to a shared code: -1 gives "3" (registered), 0 gives "0"
                // (disabled, red text), and any other value gives "1" (enabled); onKey and onClick
                // branch on these codes.
                String status = this.getResources().getString(R.string.user_status_enabled);
                SopCast.userStatus = "1";
                if (ApiClient.authInfo.user.user_status == -1) {
                    SopCast.userStatus = "3";
                    status = this.getResources().getString(R.string.user_status_registered);
                } else if (ApiClient.authInfo.user.user_status == 0) {
                    SopCast.userStatus = "0";
                    status = this.getResources().getString(R.string.user_status_disabled);
                    this.userStatusText.setTextColor(Color.RED);
                }
                this.userStatusText.setText(status);
                // EndTime is compared with System.currentTimeMillis below, so it is in
                // milliseconds; zero or negative means no limit.
                long expireTime = ApiClient.authInfo.user.EndTime;
                if (expireTime > 0) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
                    SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
                    SopCast.expireDateText = dateFormat.format(expireTime);
                    this.expireTimeText.setText(format.format(expireTime));
                    // Remaining time in whole hours, with the clock corrected by
                    // CacheUtil.timeOffset and the result truncated toward zero. For example,
                    // 180,000,000 ms left gives 50 hours, so days = 2 and hours = 2. When the time
                    // has already passed, both values are negative and are clamped to 0.
                    long timeLeft = (expireTime - (System.currentTimeMillis() + CacheUtil.timeOffset)) / 3600L / 1000L;
                    int days = (int) (timeLeft / 24);
                    int hours = (int) (timeLeft % 24);
                    if (days < 0) {
                        days = 0;
                    }
                    if (hours < 0) {
                        hours = 0;
                    }
                    // Under one full day the hours wording is used; for example, 5 hours left
                    // shows the hours text with 5, and an expired account shows it with 0.
                    if(days == 0)
                    {
                        String myText=this.getString(R.string.service_expire_info_hours);
                        String updateText=String.format(myText,hours);
                        this.expireNoticeText.setText(updateText);
                    }
                    else{
                        String myText=this.getString(R.string.service_expire_info);
                        String updateText=String.format(myText,days);
                        this.expireNoticeText.setText(updateText);
                    }
                } else {
                    this.expireTimeText.setText(this.getResources().getString(R.string.nolimit));
                }
            }
            // Runs after the expiry text is set, so a type 1 (demo) service replaces that notice
            // with the demo wording and forces it visible.
            if (ApiClient.authInfo.service.type == 1) {
                expireNoticeText.setVisibility(View.VISIBLE);
                this.expireNoticeText.setText(this.getResources().getString(R.string.demo_service));
            }
            // Set all the account information on the provider information section
            serviceNameText.setVisibility(View.VISIBLE);
            serviceNameText.setText(AccountFragment.under("", ""));
            resellerText.setVisibility(View.VISIBLE);
            resellerText.setText(AccountFragment.under("", ""));
            phoneText.setVisibility(View.VISIBLE);
            phoneText.setText(AccountFragment.under("", ""));
            websiteText.setVisibility(View.VISIBLE);
            websiteText.setText(AccountFragment.under("", ""));
            providerIcon.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Does something only when AppFlags.showLogout is set and the button exists: it shows a hidden
     * button when visible is true and hides a shown one when visible is false; in every other case
     * the state is left as it is.
     */
    public void setLogoutVisible(boolean visible) {
        if (AppFlags.showLogout) {
            if (logoutButton != null && logoutButton.getVisibility() != View.VISIBLE && visible) {
                logoutButton.setVisibility(View.VISIBLE);
                return;
            }
        }
        if (AppFlags.showLogout) {
            if (logoutButton != null && logoutButton.getVisibility() == View.VISIBLE && !visible) {
                logoutButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects key "3" in the settings JSON to hold an array: element 0 is an array whose first
     * string is the row label, and element 1 is an array of tabs, each [name, imageUrl, kind]. The
     * label is added to the container first, then a horizontal scroll view with the tabs. A
     * JSONException stops the build where it happens, and views added up to then stay.
     */
    public static void buildTabs(AccountFragment fragment, LinearLayout container) {
        Context ctx = fragment.getContext();
        try {
            String config = Config.settingsJson;
            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            JSONArray categories = new JSONObject(config).getJSONArray("3");
            JSONArray tabs = categories.getJSONArray(1);
            int tabCount = tabs.length();
            LinearLayout tabContainer = new LinearLayout(ctx);
            HorizontalScrollView scrollView = new HorizontalScrollView(ctx);
            tabContainer.setFocusable(false);
            tabContainer.setFocusableInTouchMode(false);
            tabContainer.setClickable(false);
            container.setClickable(false);
            TextView label = new TextView(ctx);
            label.setText(categories.getJSONArray(0).getString(0));
            label.setTextColor(Color.parseColor("#FFFFFF"));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            container.addView(label, tabParams);
            for (int i = 0; i < tabCount; i++) {
                String tabName = tabs.getJSONArray(i).getString(0);
                // Index i in both registries matches tab index i in the JSON, which onClick relies
                // on when it maps a tag back to its image URL.
                ButtonRegistry.imageUrls.add(i, tabs.getJSONArray(i).getString(1));
                Button tabButton = new Button(ctx, null, android.R.attr.insetBottom);
                tabButton.setText(tabName);
                // The tab name doubles as the tag, and onClick and getSelectedKind match tabs by
                // this tag.
                tabButton.setTag(tabName);
                tabButton.setBackground(makeTabBackground(SopCast.categoryTabShape));
                tabButton.setPadding(32, 8, 32, 8);
                tabButton.setTextColor(Color.parseColor("#FFFFFF"));
                tabButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                tabParams.setMarginEnd(8);
                tabButton.setFocusable(true);
                tabButton.setClickable(true);
                // Listeners and lastTabButton go to the fragment in the activity's page holder,
                // not to the fragment argument.
                AccountFragment instance = currentInstance();
                tabButton.setOnClickListener(instance);
                tabButton.setOnKeyListener(instance);
                // Each pass overwrites lastTabButton, so after the loop it holds the final tab,
                // which onKey treats as the right edge of the row.
                if (i != tabCount) {
                    instance.lastTabButton = tabButton;
                }
                tabContainer.addView(tabButton, tabParams);
                ButtonRegistry.buttons.add(i, tabButton);
            }
            // The wrappers are neither focusable nor clickable, so D-pad focus lands on the tab
            // buttons themselves.
            scrollView.setFocusable(false);
            scrollView.setFocusableInTouchMode(false);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setClickable(false);
            scrollView.addView(tabContainer, topParams);
            container.addView(scrollView, topParams);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the focus with the D-pad between the tab buttons, the stack image,
     * the logout button and the category layout.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getRepeatCount() == 0) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    break;
            }
        }
        // In most branches ACTION_DOWN is consumed by returning true, which stops the framework's
        // default focus search; the chosen move then happens on ACTION_UP. Right presses on the
        // logout button or the stack image are swallowed so focus stays there.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (logoutButton.hasFocus()) {
                return true;
            }
            if (stackImage.hasFocus()) {
                return true;
            }
            // On the last tab, key-down is consumed so focus doesn't leave the row. The first
            // key-up clicks the tab once and sets rightPressed, and leftPressed is cleared so a
            // later left-edge press can click again.
            if (lastTabButton.hasFocus()) {
                leftPressed = "0";
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (rightPressed.equals("0")) {
                        Button tabButton = (Button) view;
                        tabButton.performClick();
                        rightPressed = "1";
                    }
                    return false;
                } else {
                    return true;
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (buttonContainer.hasFocus()) {
                // Left on the first tab: the first key-up clicks it and sets leftPressed, then
                // sends focus to the settings tab if the tab still has focus. A later key-up with
                // leftPressed already "1" goes to the settings tab without clicking.
                if (view.getTag().equals(AccountFragment.selectedTag)) {
                    rightPressed = "0";
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (leftPressed.equals("0")) {
                            Button mClickedTabBtn = (Button) view;
                            mClickedTabBtn.performClick();
                            leftPressed = "1";

                            if (mClickedTabBtn.hasFocus()) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    RadioButton settingButton = SopCast.getInstance().settingsTab;
                                    settingButton.requestFocus();
                                    settingButton.requestFocusFromTouch();
                                    return true;
                                } else {
                                    return true;
                                }
                            }
                            return false;
                        } else {
                            RadioButton settingButton = SopCast.getInstance().settingsTab;
                            settingButton.requestFocus();
                            settingButton.requestFocusFromTouch();
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            // Left from the stack image sends focus to the settings tab.
            if (stackImage.hasFocus()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    RadioButton settingButton = SopCast.getInstance().settingsTab;
                    settingButton.requestFocus();
                    settingButton.requestFocusFromTouch();
                    return true;
                } else {
                    return true;
                }
            }
            // For the logout button and the category layout, left moves on only when the user
            // status is not "0"; with a disabled user the key is swallowed and focus stays.
            if (logoutButton.hasFocus()) {
                if (!SopCast.userStatus.equals("0")) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        categoryLayout.requestFocus();
                        categoryLayout.requestFocusFromTouch();
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
            if (categoryLayout.hasFocus()) {
                if (!SopCast.userStatus.equals("0")) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        selectedButton.requestFocus();
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }

        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down from the selected tab records the tab that received the key as selectedButton
            // and moves focus to the stack image.
            if (selectedButton.hasFocus()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    selectedButton = (Button) view;
                    stackImage.requestFocus();
                    stackImage.requestFocusFromTouch();
                    return true;
                } else {
                    return true;
                }
            }
            // Down from the logout button or the category layout returns to the selected tab,
            // unless the user is disabled, in which case the key is swallowed.
            if (logoutButton.hasFocus()) {
                if (!SopCast.userStatus.equals("0")) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        selectedButton.requestFocus();
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
            if (categoryLayout.hasFocus()) {
                if (!SopCast.userStatus.equals("0")) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        selectedButton.requestFocus();
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
            if (stackImage.hasFocus()) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up from any tab goes to the category layout; up on the logout button or the category
            // layout is swallowed; up from the stack image returns to the selected tab.
            if (buttonContainer.hasFocus()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    categoryLayout.requestFocus();
                    categoryLayout.requestFocusFromTouch();
                    return true;
                } else {
                    return true;
                }
            }
            if (logoutButton.hasFocus()) {
                return true;
            }
            if (categoryLayout.hasFocus()) {
                return true;
            }
            if (stackImage.hasFocus()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    selectedButton.requestFocus();
                    return true;
                } else {
                    return true;
                }
            }
        }

        // Any other key-up while the tab row has focus, such as moving between tabs, clicks the
        // tab that received the key and clears both edge flags, so moving along the row selects
        // each tab in turn.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (buttonContainer.hasFocus()) {
                rightPressed = "0";
                leftPressed = "0";
                Button tabButton = (Button) view;
                tabButton.performClick();
            }
        }
        return false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // loaded must be set before the refresh, or refreshAccountInfo would return at its guard.
        loaded = true;
        Logger.log("");
        Logger.log("");
        refreshAccountInfo();
    }

    /**
     * Finds the tab entry whose name equals the selected button's tag and returns its third
     * element, the kind. It returns 0 when no name matches or when anything throws, including a
     * null selectedButton, so focusPanelForKind then does nothing.
     */
    public static int getSelectedKind() {
        try {

            String config = Config.settingsJson;
            JSONArray categories = new JSONObject(config).getJSONArray("3");
            int tabCount = categories.getJSONArray(1).length();
            for (int i = 0; i < tabCount; i++) {
                String tabName = categories.getJSONArray(1).getJSONArray(i).getString(0);
                Object selectedTag = currentInstance().selectedButton.getTag();
                if (tabName.equals(selectedTag)) {
                    return categories.getJSONArray(1).getJSONArray(i).getInt(2);
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return 0;
    }

    /**
     * Kind 1 checks the home tab and gives touch focus to SettingsPanel.focusView; kind 2 checks
     * the guide tab and focuses LiveFragment.focusView; 0 and any other value leave focus
     * unchanged.
     */
    public static void focusPanelForKind(int kind) {

        if (kind == 0) {
            return;
        } else if (kind == 1) {
            RadioButton home = SopCast.getInstance().homeTab;
            home.requestFocus();
            home.setChecked(true);
            SettingsPanel.focusView.requestFocusFromTouch();
        }
        if (kind == 2) {
            RadioButton tvGuide = SopCast.getInstance().guideTab;
            tvGuide.requestFocus();
            tvGuide.setChecked(true);
            LiveFragment.focusView.requestFocusFromTouch();
        }
    }

    /**
     * Needs buildTabs to have registered at least one button, because get(0) throws on an empty
     * list. performClick runs onClick, which already sets selectedButton; the fields are then set
     * again here.
     */
    public static void selectFirstTab() {
        Button firstTab = ButtonRegistry.buttons.get(0);
        firstTab.performClick();
        selectedTag = firstTab.getTag();
        currentInstance().selectedButton = firstTab;
    }

    /**
     * Builds the request params from Config.apiClient and runs RequestRunnable on a new thread;
     * the method returns without waiting for it.
     */
    public void startBackgroundRequest() {
        ApiClient client = Config.apiClient;
        HttpParams params = ApiClient.buildParams(client);
        Thread requestThread = new Thread(new RequestRunnable(client, params));
        requestThread.start();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id: the stack image, the category layout and the logout button
        // each have their own branch, and any other view is handled as a tab button.
        int id = view.getId();
        if (id == R.id.stackimage) {
            int kind = AccountFragment.getSelectedKind();
            focusPanelForKind(kind);
            return;
        }
        // The category layout opens the settings page, puts focus on its player layout and checks
        // the settings tab.
        if(id == R.id.hgog) {
            SopCast.getInstance().viewPager.setCurrentItem(TabIndex.settingsPage);
            SettingFragment.playerLayout.requestFocus();
            SopCast.getInstance().settingsTab.setChecked(true);
            return;
        }
        if (id == R.id.logout) {
            // Logout releases the engine, drops the HTTP cache, the loaded data and the auth info,
            // and removes the listed cache entries before clearing the whole cache. It then resets
            // the login screen, and the process ends with System.exit(0), so nothing after that
            // call runs.
            CacheManager.getInstance().clear();

            SopCast.engine.release();

            DataLoader.data = null;
            ApiClient.authInfo = null;
            CacheUtil.remove(TabIndex.loginCache);
            CacheUtil.remove(TabIndex.accountCache);
            CacheUtil.remove(TabIndex.channelCache);
            CacheUtil.remove(TabIndex.groupCache);
            CacheUtil.remove(TabIndex.guideCache);
            CacheUtil.clearAll();
            SopCast instance = (SopCast) getActivity();
            SopCast.handler.sendEmptyMessage(83);
            instance.viewPager.setCurrentItem(TabIndex.userPage);

            UserFragment fragment = instance.pages.userPage;
            fragment.accountFragment.setLogoutVisible(false);
            fragment.loginPager.setCurrentItem(0);
            fragment.loginFragment.updateLayoutVisibility();
            fragment.loginFragment.passwordInput.setText("");
            SopCast.resetSession(0);
            LoginFragment.savePreference("", SopCast.nbs(0));
            System.exit(0);
            return;
        }
        // Clears the selected state on every registered tab and finds the index whose name equals
        // the clicked view's tag; if none matches, index 0 is used.
        try {
            String config = Config.settingsJson;
            JSONArray categories = new JSONObject(config).getJSONArray("3");
            int tabCount = categories.getJSONArray(1).length();
            int tabIndex = 0;
            for (int i = 0; i < tabCount; i++) {
                String tabName = categories.getJSONArray(1).getJSONArray(i).getString(0);
                ButtonRegistry.buttons.get(i).setSelected(false);
                Object tag = view.getTag();
                if (tag.equals(tabName)) {
                    tabIndex = i;
                }
            }
            selectedButton = (Button) view;
            selectedButton.requestFocus();
            selectedButton.requestFocusFromTouch();
            selectedButton.setSelected(true);
            // The image is marked for reload only when the URL changes, so clicking the same tab
            // again keeps the current bitmap.
            if (!ButtonRegistry.imageUrls.get(tabIndex).equals(selectedImageUrl)) {
                imageLoaded = "0";
            }
            selectedImageUrl = ButtonRegistry.imageUrls.get(tabIndex);
            SopCast.refreshHome(SopCast.getInstance());
            // With status "1" the image always loads and sdw is hidden; with "0" it loads only
            // while tabFlag is "0", but sdw is still hidden; with status "3" neither happens.
            if (SopCast.userStatus.equals("1")) {
                AccountFragment fragment = currentInstance();
                fragment.loadSelectedImage();
                SopCast.getInstance().sdw.setVisibility(View.GONE);
            }
            if (SopCast.userStatus.equals("0")) {
                if (tabFlag.equals("0")) {
                    currentInstance().loadSelectedImage();
                }
                SopCast.getInstance().sdw.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * imageLoaded is set before the load, so repeat calls for the same URL do nothing until
     * onClick resets the flag for a new URL.
     */
    public void loadSelectedImage() {
        if (imageLoaded.equals("0")) {
            imageLoaded = "1";
            Bitmap loadedImage = ImageLoader.loadBitmap(selectedImageUrl);
            stackImage.setImageBitmap(loadedImage);
        }
    }


    /**
     * Radius 200 on all eight values, an x and a y for each of the four corners, rounds the ends
     * fully on views up to 400 px tall. Focused or selected states use the given shape with an
     * amber stroke, and the empty state set is added last as the default because a
     * StateListDrawable uses the first entry that matches.
     */
    public static StateListDrawable buildStrokeBackground(GradientDrawable stroke) {
        StateListDrawable result = new StateListDrawable();
        float radius = 200.0F;
        float[] corners = new float[8];
        for (int i = 0; i < 8; i++) {
            corners[i] = radius;
        }
        stroke.setCornerRadii(corners);
        stroke.setStroke(3, Color.parseColor("#FFC107"));
        result.addState(new int[]{android.R.attr.state_focused}, stroke);
        result.addState(new int[]{android.R.attr.state_selected}, stroke);
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(Color.parseColor("#424242"));
        fill.setCornerRadii(corners);
        result.addState(new int[0], fill);
        return result;
    }

    /**
     * Concatenates the two parts and passes the result through the double Base64 decode in
     * decodePayload.
     */
    public static String under(String data, String key) {
        String combined = data.concat(key);
        return decodePayload(combined);
    }

    /**
     * A single default entry, so the shape shows the same in every state, with only its corners
     * rounded.
     */
    public static StateListDrawable makeSimpleBackground(GradientDrawable bg) {
        StateListDrawable result = new StateListDrawable();
        float radius = 200.0F;
        float[] corners = new float[8];
        for (int i = 0; i < 8; i++) {
            corners[i] = radius;
        }
        bg.setCornerRadii(corners);
        result.addState(new int[0], bg);
        return result;
    }

    /**
     * The order gives focus priority: a focused tab uses the given shape even when selected. A
     * selected or checked tab is blue, and a tab that is neither focused nor selected (nor
     * checked) gets dark grey with a grey stroke.
     */
    public static StateListDrawable makeTabBackground(GradientDrawable bg) {
        StateListDrawable result = new StateListDrawable();
        float radius = 200.0F;
        float[] corners = new float[8];
        for (int i = 0; i < 8; i++) {
            corners[i] = radius;
        }
        bg.setCornerRadii(corners);
        result.addState(new int[]{android.R.attr.state_focused}, bg);
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setColor(Color.parseColor("#1E88E5"));
        selectedDrawable.setCornerRadii(corners);
        result.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        result.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
        GradientDrawable checkedDrawable = new GradientDrawable();
        checkedDrawable.setColor(Color.parseColor("#424242"));
        checkedDrawable.setCornerRadii(corners);
        checkedDrawable.setStroke(3, Color.parseColor("#757575"));
        result.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected}, checkedDrawable);
        return result;
    }

    /**
     * Expects key "2" to hold [[label], [value]]. The label and value views go into separate
     * columns, so the two columns stay aligned row by row. A row with an empty value is not added,
     * and any exception is printed and the row is skipped.
     */
    public static void addInfoRow(Context ctx,
                                  String entry,
                                  LinearLayout labelColumn,
                                  LinearLayout valueColumn) {
        try {
            JSONArray pair = new JSONObject(entry).getJSONArray("2");
            String label = pair.getJSONArray(0).getString(0);
            String value = pair.getJSONArray(1).getString(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            TextView labelView = new TextView(ctx);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
            labelView.setTextColor(Color.parseColor("#B0BEC5"));
            labelView.setLayoutParams(params);
            labelView.setMaxLines(2);
            labelView.setGravity(Gravity.CENTER);
            TextView valueView = new TextView(ctx);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            valueView.setTypeface(valueView.getTypeface(), Typeface.BOLD);
            valueView.setTextColor(Color.parseColor("#FFFFFF"));
            valueView.setLayoutParams(params);
            valueView.setMaxLines(1);
            valueView.setSingleLine(true);
            valueView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 scrolls the marquee forever, and setSelected(true) is what
            // starts the marquee on a single-line view.
            valueView.setMarqueeRepeatLimit(-1);
            valueView.setHorizontallyScrolling(true);
            valueView.setFreezesText(true);
            valueView.setSelected(true);
            valueView.setMaxWidth(500);
            valueView.setGravity(Gravity.CENTER);
            if (!value.equals("")) {
                labelView.setText(label);
                labelColumn.addView(labelView, params);
                valueView.setText(value);
                valueColumn.addView(valueView, params);
                currentInstance().dynamicPanel.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Static helpers call this instead of holding a reference, so they act on whichever fragment
     * the activity's page holder currently holds.
     */
    public static AccountFragment currentInstance() {
        SopCast activity = SopCast.getInstance();
        return SopCast.getPageHolder(activity).accountFragment;
    }

    // Decodes a string that was Base64-encoded twice.
    public static String decodePayload(String payload) {
        // new String uses the platform default charset, and an input that is not valid Base64
        // throws IllegalArgumentException, which is not caught here.
        byte[] first = Base64.decode(payload, Base64.DEFAULT);
        byte[] second = Base64.decode(new String(first), Base64.DEFAULT);
        String result = new String(second);
        return result;
    }

    /**
     * Acts only when a non-empty saved login exists: it copies the saved login, password, server
     * and token into AppFlags and parses the saved page index, where a non-numeric value throws
     * NumberFormatException.
     */
    public static void restoreSettings() {
        String savedLogin = LoginFragment.readSavedLogin();
        if (savedLogin != null && !"".equals(savedLogin)) {
            AppFlags.savedLogin = LoginFragment.readSavedLogin();
            AppFlags.savedPassword = LoginFragment.readSavedPassword();
            AppFlags.savedServer = LoginFragment.readSavedServer();
            AppFlags.savedToken = LoginFragment.readSavedToken();
            LoginFragment.pageIndex = Integer.parseInt(LoginFragment.readSavedPageIndex());
        }
    }
}
