/*
 * Holds the full configuration of one popup widget: which app widget it shows (by id), its icon
 * and title, geometry, background, edge values, auto-close and swipe-to-close rules, animation,
 * position, effect and dimming. The settings move between three forms. A JSONObject is read by the
 * JSON constructor through fromJSONObject and written by toJSONObject. The default
 * SharedPreferences are written by putPreferences, read by loadPreferences and reset to defaults
 * by resetPreferences. providerInfo is looked up from AppWidgetManager by id, while pname and
 * cname keep the provider's package and class so getTitle and both writers can still use them when
 * no provider is found. applyBackgroundTo turns the background string into a view background.
 */
package com.ss.popupWidget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class WidgetInfo {

    /**
     * Each row pairs a skin key with a drawable resource id. applyBackgroundTo scans the rows in
     * order for an exact key match. A background that has the skin prefix but matches no row
     * leaves the view's background unchanged.
     */
    static final Object mapSkin[][] = new Object[][] {
            {"com.ss.popupWidget.skin.win98", R.drawable.win98},
            {"com.ss.popupWidget.skin.xp", R.drawable.xp},
            {"com.ss.popupWidget.skin.win7", R.drawable.win7},
            {"com.ss.popupWidget.skin.macos", R.drawable.macos},
    };

    /**
     * Legacy "popupTo" codes, read only by fromJSONObject, which splits each one into an animation
     * and a position value.
     */
    static final int POPUP_TO_TOP = 0;
    static final int POPUP_TO_BOTTOM = 1;
    static final int POPUP_TO_LEFT = 2;
    static final int POPUP_TO_RIGHT = 3;
    static final int POPUP_TO_CENTER = 4;
    static final int POPUP_TO_SCREEN_CENTER = 5;

    /**
     * Values for the animation field; in preferences they are stored as decimal strings.
     */
    static final int ANIMATION_POPUP = 0;
    static final int ANIMATION_SLIDE_FROM_LEFT = 1;
    static final int ANIMATION_SLIDE_FROM_TOP = 2;
    static final int ANIMATION_SLIDE_FROM_RIGHT = 3;
    static final int ANIMATION_SLIDE_FROM_BOTTOM = 4;
    static final int ANIMATION_FADE = 5;
    static final int ANIMATION_POPUP_FROM = 6;

    /**
     * Values for the position field. POSITION_DEFAULT (top) is the fallback in the JSON
     * constructor, resetPreferences and loadPreferences.
     */
    static final int POSITION_CENTER = 0;
    static final int POSITION_LEFT = 1;
    static final int POSITION_TOP = 2;
    static final int POSITION_RIGHT = 3;
    static final int POSITION_BOTTOM = 4;
    static final int POSITION_SCREEN_CENTER = 5;
    static final int POSITION_SCREEN_LEFT = 6;
    static final int POSITION_SCREEN_TOP = 7;
    static final int POSITION_SCREEN_RIGHT = 8;
    static final int POSITION_SCREEN_BOTTOM = 9;
    static final int POSITION_DEFAULT = POSITION_TOP;

    /**
     * Further legacy popupTo codes. They run from 6 to 10, so they never clash with the POPUP_TO_*
     * codes (0 to 5) in the same switch.
     */
    static final int SLIDE_FROM_LEFT = 8;
    static final int SLIDE_FROM_TOP = 6;
    static final int SLIDE_FROM_RIGHT = 9;
    static final int SLIDE_FROM_BOTTOM = 7;

    static final int FADE_IN = 10;

    /**
     * Fallbacks used whenever the JSON or preferences lack effect, duration or offset.
     */
    static final int DEFAULT_EFFECT = 0;
    static final int DEFAULT_DURATION = 400;

    static final int DEFAULT_OFFSET = 0;

    /**
     * Marks an entry that has no pid yet; both constructors start from it, and only fromJSONObject
     * can replace it.
     */
    static final long NEW_PID = -1;

    /**
     * Version number stored with the data. resetPreferences fills it from the package versionCode,
     * and fromJSONObject converts -1 coordinates only when it is below 307.
     */
    int ver;
    long pid;
    int id;

    String icon;
    String title;

    boolean fitInScreen;

    boolean customPos;
    /**
     * Integer.MIN_VALUE marks each of these as unset; the JSON constructor, fromJSONObject,
     * resetPreferences and loadPreferences all use it as the default.
     */
    int startX, startY, startW, startH;
    /**
     * The JSON constructor does not preset x, y, width or height, so they stay 0 unless the JSON
     * supplies them. loadPreferences instead defaults width and height to WRAP_CONTENT.
     */
    int x, y;
    int width, height;

    /**
     * The string format is interpreted by applyBackgroundTo; "0" parses as colour 0, which is
     * transparent.
     */
    String background;

    boolean customMargins;
    /**
     * These four are stored and loaded next to customMargins under the keys "l", "t", "r" and "b",
     * each defaulting to 0.
     */
    int l, t, r, b;
    int roundRadius;

    boolean autoClose;
    int autoCloseDelay;
    boolean resetAutoCloseDelay;

    boolean closeByTouch;
    boolean closeBySwipe;

    /**
     * In preferences the four flags collapse into one string set of "l", "u", "r" and "d"; in JSON
     * each flag is its own boolean.
     */
    boolean swipeLeft, swipeUp, swipeRight, swipeDown;

    int animation;
    int position; // or popupTo
    int duration;
    int offset;

    int effect;
    boolean reflection;
    int opacity;

    boolean dim;
    int dimAmount;

    /**
     * null when the id has no bound app widget, and always null for a copy made by the copy
     * constructor.
     */
    AppWidgetProviderInfo providerInfo;
    String pname, cname; // in case appwidget has been removed after this object init

    /**
     * Copies every layout and behaviour setting but none of the identity. pid is reset to NEW_PID,
     * id to 0, icon and title to "", and the provider fields to null, so the copy refers to no app
     * widget until those are set.
     */
    WidgetInfo(final WidgetInfo src) {
        ver = src.ver;
        pid = NEW_PID;
        id = 0;

        icon = "";
        title = "";

        fitInScreen = src.fitInScreen;

        customPos = src.customPos;
        x = src.x;
        y = src.y;
        width = src.width;
        height = src.height;
        startX = src.startX;
        startY = src.startY;
        startW = src.startW;
        startH = src.startH;

        background = src.background;

        customMargins = src.customMargins;
        l = src.l;
        t = src.t;
        r = src.r;
        b = src.b;
        roundRadius = src.roundRadius;

        autoClose = src.autoClose;
        autoCloseDelay = src.autoCloseDelay;
        resetAutoCloseDelay = src.resetAutoCloseDelay;

        closeByTouch = src.closeByTouch;
        closeBySwipe = src.closeBySwipe;

        swipeLeft = src.swipeLeft;
        swipeUp = src.swipeUp;
        swipeRight = src.swipeRight;
        swipeDown = src.swipeDown;

        animation = src.animation;
        position = src.position;
        duration = src.duration;
        offset = src.offset;

        effect = src.effect;
        reflection = src.reflection;
        opacity = src.opacity;

        dim = src.dim;
        dimAmount = src.dimAmount;

        providerInfo = null;
        pname = null;
        cname = null;
    }

    /**
     * Sets every default first, then lets fromJSONObject overwrite whatever the JSON holds. A
     * JSONException escapes only when "id" is missing or not an integer, because fromJSONObject
     * catches the failure of every other key. widgetManager is dereferenced only when json is
     * non-null.
     */
    @SuppressWarnings("WeakerAccess")
    WidgetInfo(final JSONObject json, final AppWidgetManager widgetManager)
            throws JSONException {
        ver = 0;
        pid = NEW_PID;
        id = 0;
        icon = "";
        title = "";

        fitInScreen = true;

        customPos = false;
        // MIN_VALUE means "no start rectangle recorded".
        startH = startW = startY = startX = Integer.MIN_VALUE;

        background = "0";

        customMargins = false;

        autoClose = true;
        autoCloseDelay = 0;
        resetAutoCloseDelay = false;

        closeByTouch = closeBySwipe = true;
        swipeDown = swipeRight = swipeUp = swipeLeft = true;

        animation = ANIMATION_POPUP;
        position = POSITION_DEFAULT;
        duration = DEFAULT_DURATION;
        offset = DEFAULT_OFFSET;

        effect = DEFAULT_EFFECT;
        reflection = true;
        opacity = 100;

        dim = false;
        dimAmount = 50;

        // A null json yields a default object with id 0 and no provider.
        if (json == null) {
            return;
        }

        fromJSONObject(json);

        // A found provider overrides the pname and cname read from the JSON; if none is found, the
        // JSON values are kept.
        providerInfo = widgetManager.getAppWidgetInfo(id);
        if (providerInfo != null) {
            pname = providerInfo.provider.getPackageName();
            cname = providerInfo.provider.getClassName();
        }
    }

    /**
     * Dispatches on prefix. A skin key selects from mapSkin; "internal.<n>" uses resource id n;
     * "image:<path>" loads the path; "i:<name>" loads the file from the app's images dir. Anything
     * else is tried as hex ARGB, and if that fails it is loaded as a Uri. Any exception, including
     * a null string, leaves the view transparent.
     */
    @SuppressWarnings("deprecation")
    static void applyBackgroundTo(final Context context, final View view,
                                  final String background) {
        try {
            if (background.startsWith("com.ss.popupWidget.skin.")) {
                for (Object skin[] : mapSkin) {
                    if (TextUtils.equals((CharSequence) skin[0], background)) {
                        view.setBackgroundResource((int) skin[1]);
                        break;
                    }
                }
            } else if (background.startsWith("internal.")) {
                // Nine is the length of "internal.", so "internal.123" gives resource id 123.
                final int id = Integer.parseInt(background.substring(9));
                view.setBackgroundResource(id);
            } else if (background.startsWith("image:")) {
                // Six is the length of "image:".
                U.setBackground(view, U.loadDrawable(context, background.substring(6)));
            } else if (background.startsWith("i:")) {
                // Two is the length of "i:"; the rest is a file name relative to the images dir,
                // the same file onDelete removes.
                U.setBackground(view, U.loadDrawable(context,
                        new File(C.getSafeDir(context, "images"),
                                background.substring(2)).getPath()));
            } else {
                try {
                    // Long.parseLong accepts colours with the alpha high bit set, and the int cast
                    // restores the ARGB bits. For example, "ff000000" parses to 4278190080 and
                    // casts to -16777216, opaque black; Integer.parseInt would throw on it.
                    view.setBackgroundColor((int) Long.parseLong(background, 16));
                } catch (NumberFormatException e) {
                    // Non-hex text such as a content Uri lands here.
                    U.setBackground(view, U.loadDrawable(context,
                            Uri.parse(background)));
                }
            }
        } catch (Exception e) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Each key is read in its own try, so one missing or mistyped key never blocks the rest. Some
     * catches reset the field to an explicit default; others keep the value the constructor
     * already set. Legacy "popupTo" is handled before "animation" and "position", so when both
     * kinds are present the newer keys win.
     */
    @SuppressWarnings("WeakerAccess")
    private void fromJSONObject(final JSONObject json)
            throws JSONException {
        try {
            // Missing "ver" counts as 0, which also makes the pre-307 coordinate conversion below
            // apply.
            ver = json.getInt("ver");
        } catch (JSONException e) {
            ver = 0;
        }
        try {
            pid = json.getLong("pid");
        } catch (JSONException e) {
            pid = NEW_PID;
        }
        // The only key read without a fallback; its exception propagates to the constructor's
        // caller.
        id = json.getInt("id");

        try {
            icon = json.getString("icon");
        } catch (JSONException e) {
            icon = "";
        }
        try {
            title = json.getString("title");
        } catch (JSONException e) {
            title = "";
        }

        // Keys with empty catches keep the constructor default, or 0 for x, y, width and height.
        try {
            fitInScreen = json.getBoolean("fitInScreen");
        } catch (JSONException e) {
        }

        try {
            customPos = json.getBoolean("customPos");
        } catch (JSONException e) {
        }
        try {
            x = json.getInt("x");
        } catch (JSONException e) {
        }
        if (ver < 307 && x == -1) { // versions before 307 used -1 for an unset coordinate
            x = Integer.MIN_VALUE;
        }
        try {
            y = json.getInt("y");
        } catch (JSONException e) {
        }
        if (ver < 307 && y == -1) { // versions before 307 used -1 for an unset coordinate
            y = Integer.MIN_VALUE;
        }
        try {
            width = json.getInt("width");
        } catch (JSONException e) {
        }
        try {
            height = json.getInt("height");
        } catch (JSONException e) {
        }
        // Unlike x and y, the start values are reset to MIN_VALUE on failure rather than left
        // untouched.
        try {
            startX = json.getInt("startX");
        } catch (JSONException e) {
            startX = Integer.MIN_VALUE;
        }
        try {
            startY = json.getInt("startY");
        } catch (JSONException e) {
            startY = Integer.MIN_VALUE;
        }
        try {
            startW = json.getInt("startW");
        } catch (JSONException e) {
            startW = Integer.MIN_VALUE;
        }
        try {
            startH = json.getInt("startH");
        } catch (JSONException e) {
            startH = Integer.MIN_VALUE;
        }
        // Splits one legacy code into two fields. For example, popupTo 2 (POPUP_TO_LEFT) gives
        // ANIMATION_POPUP with POSITION_LEFT, while popupTo 9 (SLIDE_FROM_RIGHT) gives
        // ANIMATION_SLIDE_FROM_RIGHT with POSITION_SCREEN_CENTER. A code outside 0 to 10 matches
        // no case and leaves both fields unchanged.
        try {
            int popupTo = json.getInt("popupTo");
            switch (popupTo) {
                case POPUP_TO_TOP:
                case POPUP_TO_BOTTOM:
                case POPUP_TO_LEFT:
                case POPUP_TO_RIGHT:
                case POPUP_TO_CENTER:
                case POPUP_TO_SCREEN_CENTER:
                    animation = ANIMATION_POPUP;
                    break;
                case SLIDE_FROM_TOP:
                    animation = ANIMATION_SLIDE_FROM_TOP;
                    break;
                case SLIDE_FROM_BOTTOM:
                    animation = ANIMATION_SLIDE_FROM_BOTTOM;
                    break;
                case SLIDE_FROM_LEFT:
                    animation = ANIMATION_SLIDE_FROM_LEFT;
                    break;
                case SLIDE_FROM_RIGHT:
                    animation = ANIMATION_SLIDE_FROM_RIGHT;
                    break;
                case FADE_IN:
                    animation = ANIMATION_FADE;
                    break;
            }
            // Every slide and fade code centres on the screen; only the five edge and centre popup
            // codes keep a position relative to the widget.
            switch (popupTo) {
                case POPUP_TO_TOP:
                    position = POSITION_TOP;
                    break;
                case POPUP_TO_BOTTOM:
                    position = POSITION_BOTTOM;
                    break;
                case POPUP_TO_LEFT:
                    position = POSITION_LEFT;
                    break;
                case POPUP_TO_RIGHT:
                    position = POSITION_RIGHT;
                    break;
                case POPUP_TO_CENTER:
                    position = POSITION_CENTER;
                    break;
                case POPUP_TO_SCREEN_CENTER:
                case SLIDE_FROM_TOP:
                case SLIDE_FROM_BOTTOM:
                case SLIDE_FROM_LEFT:
                case SLIDE_FROM_RIGHT:
                case FADE_IN:
                    position = POSITION_SCREEN_CENTER;
                    break;
            }
        } catch (JSONException e) {
        }

        // Older data stored an int "color" instead of a background string. It is turned into hex,
        // for example -1 becomes "ffffffff", which applyBackgroundTo parses back to the same
        // colour. With neither key present the background falls back to "0".
        try {
            background = json.getString("background");
        } catch (JSONException e) {
            try {
                background = Integer.toHexString(json.getInt("color"));
            } catch (Exception e1) {
                background = "0";
            }
        }
        try {
            customMargins = json.getBoolean("customMargins");
        } catch (JSONException e) {
            customMargins = false;
        }
        try {
            l = json.getInt("l");
        } catch (JSONException e) {
            l = 0;
        }
        try {
            t = json.getInt("t");
        } catch (JSONException e) {
            t = 0;
        }
        try {
            r = json.getInt("r");
        } catch (JSONException e) {
            r = 0;
        }
        try {
            b = json.getInt("b");
        } catch (JSONException e) {
            b = 0;
        }
        try {
            roundRadius = json.getInt("roundRadius");
        } catch (JSONException e) {
            roundRadius = 0;
        }

        try {
            autoClose = json.getBoolean("autoClose");
        } catch (JSONException e) {
        }
        try {
            autoCloseDelay = json.getInt("autoCloseDelay");
        } catch (JSONException e) {
        }
        try {
            resetAutoCloseDelay = json.getBoolean("resetAutoCloseDelay");
        } catch (JSONException e) {
        }

        try {
            closeByTouch = json.getBoolean("closeByTouch");
        } catch (JSONException e) {
        }
        try {
            closeBySwipe = json.getBoolean("closeBySwipe");
        } catch (JSONException e) {
        }

        try {
            swipeLeft = json.getBoolean("swipeLeft");
        } catch (JSONException e) {
        }
        try {
            swipeUp = json.getBoolean("swipeUp");
        } catch (JSONException e) {
        }
        try {
            swipeRight = json.getBoolean("swipeRight");
        } catch (JSONException e) {
        }
        try {
            swipeDown = json.getBoolean("swipeDown");
        } catch (JSONException e) {
        }

        // Read after the popupTo block on purpose, so explicit values replace the ones derived
        // from the legacy code.
        try {
            animation = json.getInt("animation");
        } catch (JSONException e) {
        }
        try {
            position = json.getInt("position");
        } catch (JSONException e) {
        }
        try {
            duration = json.getInt("duration");
        } catch (JSONException e) {
            duration = DEFAULT_DURATION;
        }
        try {
            offset = json.getInt("offset");
        } catch (JSONException e) {
            offset = DEFAULT_OFFSET;
        }

        try {
            effect = json.getInt("effect");
        } catch (JSONException e) {
            effect = DEFAULT_EFFECT;
        }
        try {
            reflection = json.getBoolean("reflection");
        } catch (JSONException e) {
        }
        try {
            opacity = json.getInt("opacity");
        } catch (JSONException e) {
            opacity = 100;
        }

        try {
            dim = json.getBoolean("dim");
        } catch (JSONException e) {
            dim = false;
        }
        try {
            dimAmount = json.getInt("dimAmount");
        } catch (JSONException e) {
            dimAmount = 50;
        }

        // Kept only as a fallback; the JSON constructor replaces both whenever the provider is
        // still installed.
        try {
            pname = json.getString("pname");
        } catch (JSONException e) {
            pname = null;
        }
        try {
            cname = json.getString("cname");
        } catch (JSONException e) {
            cname = null;
        }
    }

    /**
     * Writes, under the same keys loadPreferences reads, the same defaults that the JSON
     * constructor uses, so a later loadPreferences yields a fresh configuration. apply() commits
     * asynchronously.
     */
    static void resetPreferences(final Context context) {
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        try {
            // If the package lookup fails, the stored "ver" is simply left as it was.
            editor.putInt("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        editor.putInt("widgetId", 0);
        editor.putString("icon", "");
        // putPreferences writes "defaultIcon" from getDefaultIconPath; removing it here keeps an
        // old widget's icon path from lingering.
        editor.remove("defaultIcon");
        editor.putString("title", "");
        editor.putBoolean("fitInScreen", true);
        editor.putBoolean("customPos", false);
        editor.putInt("x", 0);
        editor.putInt("y", 0);
        // Removing width and height makes loadPreferences fall back to WRAP_CONTENT rather than to a
        // stored value.
        editor.remove("width");
        editor.remove("height");
        editor.putInt("startX", Integer.MIN_VALUE);
        editor.putInt("startY", Integer.MIN_VALUE);
        editor.putInt("startW", Integer.MIN_VALUE);
        editor.putInt("startH", Integer.MIN_VALUE);
        editor.putString("background", "0");
        editor.putBoolean("customMargins", false);
        editor.putInt("l", 0);
        editor.putInt("t", 0);
        editor.putInt("r", 0);
        editor.putInt("b", 0);
        editor.putInt("roundRadius", 0);
        editor.putBoolean("autoClose", true);
        editor.putInt("autoCloseDelay", 0);
        editor.putBoolean("resetAutoCloseDelay", false);
        editor.putBoolean("closeByTouch", true);
        editor.putBoolean("closeBySwipe", true);
        // Filled from the swipe_directions_entry_values array; loadPreferences looks for "l", "u",
        // "r" and "d" in this set.
        editor.putStringSet("swipeDirections",
                new HashSet<>(Arrays.asList(context.getResources().
                        getStringArray(R.array.swipe_directions_entry_values))));
        // Animation, position and effect are kept as decimal strings, matching the
        // Integer.parseInt calls in loadPreferences.
        editor.putString("animation", Integer.toString(ANIMATION_POPUP));
        editor.putString("position", Integer.toString(POSITION_DEFAULT));
        editor.putInt("duration", DEFAULT_DURATION);
        editor.putInt("offset", DEFAULT_OFFSET);
        editor.putString("effect", Integer.toString(DEFAULT_EFFECT));
        editor.putBoolean("reflection", true);
        editor.putInt("opacity", 100);
        editor.putBoolean("dim", false);
        editor.putInt("dimAmount", 50);
        // Removed, not nulled, so putPreferences and loadPreferences start without a stale
        // provider.
        editor.remove("pname");
        editor.remove("cname");
        editor.apply();
    }

    /**
     * Loads the provider's own icon resource through the provider package's Resources. It returns
     * null when there is no provider or when any step fails; the stack trace is printed and not
     * rethrown.
     */
    Drawable getDefaultIconDrawable(final Context context) {
        if (providerInfo != null) {
            try {
                return context.getPackageManager().getResourcesForApplication(
                        providerInfo.provider.getPackageName()).getDrawable(providerInfo.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    String getDefaultIconPath(final Context context) {
        if (providerInfo != null) {
            try {
                // A context for the provider package is needed because the icon id belongs to that
                // package's resources, not to this app's.
                final Context appWidgetPkgContext = context.createPackageContext(providerInfo.provider.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
                return "res://" + appWidgetPkgContext.getResources().getResourceName(providerInfo.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Tries the user-chosen icon first, then the provider's default icon, and finally a
     * question-mark drawable. This method therefore never returns null unless the last resource
     * lookup fails.
     */
    Drawable getIconDrawable(final Context context) {
        Drawable drawableIcon = U.loadIcon(context, icon);
        if (drawableIcon == null) {
            drawableIcon = getDefaultIconDrawable(context);
        }
        if (drawableIcon == null) {
            drawableIcon = context.getResources().getDrawable(R.drawable.ic_question);
            // SRC_ATOP tints only the icon's opaque pixels with the accent colour, keeping its
            // shape.
            drawableIcon.setColorFilter(context.getResources().
                            getColor(R.color.colorAccent),
                    PorterDuff.Mode.SRC_ATOP);
        }
        return drawableIcon;
    }

    /**
     * Falls back in order: the user title, then the cached package name when the provider is gone,
     * then the "unknown" string, then the provider's label.
     */
    @SuppressLint("NewApi")
    String getTitle(final Context context) {
        if (title != null && !title.isEmpty()) {
            return title;
        } else if (providerInfo == null) {
            if (pname != null) {
                return pname;
            } else {
                return context.getString(R.string.unknown);
            }
        } else {
            // loadLabel is used from API 21 up; older versions read the label field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return providerInfo.loadLabel(context.getPackageManager());
            } else {
                return providerInfo.label;
            }
        }
    }

    /**
     * Reverses putPreferences key by key. ver and pid are not read, so both keep their current
     * values.
     */
    void loadPreferences(final SharedPreferences preferences,
                         final AppWidgetManager widgetManager) {
        id = preferences.getInt("widgetId", 0);
        icon = preferences.getString("icon", "");
        title = preferences.getString("title", "");
        fitInScreen = preferences.getBoolean("fitInScreen", true);
        customPos = preferences.getBoolean("customPos", false);
        x = preferences.getInt("x", 0);
        y = preferences.getInt("y", 0);
        width = preferences.getInt("width", ViewGroup.LayoutParams.WRAP_CONTENT);
        height = preferences.getInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        startX = preferences.getInt("startX", Integer.MIN_VALUE);
        startY = preferences.getInt("startY", Integer.MIN_VALUE);
        startW = preferences.getInt("startW", Integer.MIN_VALUE);
        startH = preferences.getInt("startH", Integer.MIN_VALUE);
        background = preferences.getString("background", "0");
        customMargins = preferences.getBoolean("customMargins", false);
        l = preferences.getInt("l", 0);
        t = preferences.getInt("t", 0);
        r = preferences.getInt("r", 0);
        b = preferences.getInt("b", 0);
        roundRadius = preferences.getInt("roundRadius", 0);
        autoClose = preferences.getBoolean("autoClose", true);
        autoCloseDelay = preferences.getInt("autoCloseDelay", 0);
        resetAutoCloseDelay = preferences.getBoolean("resetAutoCloseDelay", false);
        closeByTouch = preferences.getBoolean("closeByTouch", true);
        closeBySwipe = preferences.getBoolean("closeBySwipe", true);
        // A missing set is treated as empty, so every swipe direction turns off. The JSON path
        // defaults them all to on instead.
        final Set<String> swipeDirs = preferences.getStringSet("swipeDirections", new HashSet<>());
        swipeLeft = swipeDirs.contains("l");
        swipeUp = swipeDirs.contains("u");
        swipeRight = swipeDirs.contains("r");
        swipeDown = swipeDirs.contains("d");
        // Stored as strings, so a non-numeric value would throw NumberFormatException from
        // parseInt.
        animation = Integer.parseInt(preferences.getString("animation",
                Integer.toString(ANIMATION_POPUP)));
        position = Integer.parseInt(preferences.getString("position",
                Integer.toString(POSITION_DEFAULT)));
        duration = preferences.getInt("duration", DEFAULT_DURATION);
        offset = preferences.getInt("offset", DEFAULT_OFFSET);
        effect = Integer.parseInt(preferences.getString("effect",
                Integer.toString(DEFAULT_EFFECT)));
        reflection = preferences.getBoolean("reflection", true);
        opacity = preferences.getInt("opacity", 100);
        dim = preferences.getBoolean("dim", false);
        dimAmount = preferences.getInt("dimAmount", 50);
        // Unlike the JSON constructor, a missing provider clears pname and cname here rather than
        // keeping older values.
        providerInfo = widgetManager.getAppWidgetInfo(id);
        if (providerInfo != null) {
            pname = providerInfo.provider.getPackageName();
            cname = providerInfo.provider.getClassName();
        } else {
            pname = null;
            cname = null;
        }
    }

    /**
     * Only "i:" backgrounds point to a file this app owns in its images dir, so only that kind is
     * removed; other background kinds are left alone.
     */
    void onDelete(final Context context) {
        if (background != null && background.startsWith("i:")) {
            final File image = new File(C.getSafeDir(context, "images"),
                    background.substring(2));
            //noinspection ResultOfMethodCallIgnored
            image.delete();
        }
    }

    /**
     * Writes every field under the keys loadPreferences reads, plus "defaultIcon", which
     * loadPreferences itself does not read. pid is not stored.
     */
    void putPreferences(final Context context) {
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("ver", ver);
        editor.putInt("widgetId", id);
        editor.putString("icon", icon);
        editor.putString("defaultIcon", getDefaultIconPath(context));
        editor.putString("title", title);
        editor.putBoolean("fitInScreen", fitInScreen);
        editor.putBoolean("customPos", customPos);
        editor.putInt("x", x);
        editor.putInt("y", y);
        editor.putInt("width", width);
        editor.putInt("height", height);
        editor.putInt("startX", startX);
        editor.putInt("startY", startY);
        editor.putInt("startW", startW);
        editor.putInt("startH", startH);
        editor.putString("background", background);
        editor.putBoolean("customMargins", customMargins);
        editor.putInt("l", l);
        editor.putInt("t", t);
        editor.putInt("r", r);
        editor.putInt("b", b);
        editor.putInt("roundRadius", roundRadius);
        editor.putBoolean("autoClose", autoClose);
        editor.putInt("autoCloseDelay", autoCloseDelay);
        editor.putBoolean("resetAutoCloseDelay", resetAutoCloseDelay);
        editor.putBoolean("closeByTouch", closeByTouch);
        editor.putBoolean("closeBySwipe", closeBySwipe);
        // The four flags collapse into a set of one-letter codes that match the contains() checks
        // in loadPreferences.
        final Set<String> swipeDirs = new HashSet<>();
        if (swipeLeft) {
            swipeDirs.add("l");
        }
        if (swipeRight) {
            swipeDirs.add("r");
        }
        if (swipeUp) {
            swipeDirs.add("u");
        }
        if (swipeDown) {
            swipeDirs.add("d");
        }
        editor.putStringSet("swipeDirections", swipeDirs);
        editor.putString("animation", Integer.toString(animation));
        editor.putString("position", Integer.toString(position));
        editor.putInt("duration", duration);
        editor.putInt("offset", offset);
        editor.putString("effect", Integer.toString(effect));
        editor.putBoolean("reflection", reflection);
        editor.putInt("opacity", opacity);
        editor.putBoolean("dim", dim);
        editor.putInt("dimAmount", dimAmount);
        // Three cases apply. A live provider refreshes pname and cname and writes them. Otherwise
        // the cached pair is written only when both values are present. Failing that, both keys
        // are removed so no half-pair remains.
        if (providerInfo != null) {
            pname = providerInfo.provider.getPackageName();
            editor.putString("pname", pname);
            cname = providerInfo.provider.getClassName();
            editor.putString("cname", cname);
        } else if (pname != null && cname != null) {
            editor.putString("pname", pname);
            editor.putString("cname", cname);
        } else {
            editor.remove("pname");
            editor.remove("cname");
        }
        editor.apply();
    }

    /**
     * Mirrors fromJSONObject but always writes the newer "animation", "position" and "background"
     * keys, never "popupTo" or "color", so reading the result back skips the legacy conversions. A
     * null icon, title or background is omitted and falls back to "", "" or "0" on reading. Like
     * putPreferences, it refreshes pname and cname from a live provider as a side effect.
     */
    JSONObject toJSONObject()
            throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("ver", ver);
        json.put("pid", pid);
        json.put("id", id);
        if (icon != null) {
            json.put("icon", icon);
        }
        if (title != null) {
            json.put("title", title);
        }
        json.put("fitInScreen", fitInScreen);
        json.put("customPos", customPos);
        json.put("x", x);
        json.put("y", y);
        json.put("width", width);
        json.put("height", height);
        json.put("startX", startX);
        json.put("startY", startY);
        json.put("startW", startW);
        json.put("startH", startH);
        if (background != null) {
            json.put("background", background);
        }
        json.put("customMargins", customMargins);
        json.put("l", l);
        json.put("t", t);
        json.put("r", r);
        json.put("b", b);
        json.put("roundRadius", roundRadius);
        json.put("autoClose", autoClose);
        json.put("autoCloseDelay", autoCloseDelay);
        json.put("resetAutoCloseDelay", resetAutoCloseDelay);
        json.put("closeByTouch", closeByTouch);
        json.put("closeBySwipe", closeBySwipe);
        json.put("swipeLeft", swipeLeft);
        json.put("swipeUp", swipeUp);
        json.put("swipeRight", swipeRight);
        json.put("swipeDown", swipeDown);
        json.put("animation", animation);
        json.put("position", position);
        json.put("duration", duration);
        json.put("offset", offset);
        json.put("effect", effect);
        json.put("reflection", reflection);
        json.put("opacity", opacity);
        json.put("dim", dim);
        json.put("dimAmount", dimAmount);
        if (providerInfo != null) {
            pname = providerInfo.provider.getPackageName();
            json.put("pname", pname);
            cname = providerInfo.provider.getClassName();
            json.put("cname", cname);
        } else if (pname != null && cname != null) {
            json.put("pname", pname);
            json.put("cname", cname);
        }
        return json;
    }
}
