/*
 * Keeps the list of popup widgets the user has added, loaded from a JSON file in onCreate and
 * rewritten through changed after every add, settings edit or delete. Adding follows the app
 * widget host protocol: allocate an id from the application's host, run the system picker, run the
 * provider's configure activity if it declares one, and free the id when either step fails. A tap
 * builds a host view for the entry's widget id and shows it in a dialog sized, dimmed and rounded
 * by that entry.
 */
package com.ss.popupWidget;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.app.HelperActivity;
import com.ss.app.MyActivity;
import com.ss.app.OnActivityResult;
import com.ss.view.PopupMenu;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The launcher screen: the saved popup widgets, one row each. Add picks an app widget, a tap pops
 * it up, a long press offers its settings and delete.
 */
public class MainActivity extends MyActivity {
    /**
     * Package-visible name of the JSON file under getFilesDir that load reads and save writes.
     */
    static final String FILE_WIDGETS = "widgets.json";

    /**
     * All nonzero; the MyActivity tests show that a request with code 0 is not awaited.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CONFIGURE = 2;
    private static final int REQUEST_SETTINGS = 3;

    /**
     * Backing list of the adapter and the source of save; list positions index it directly, so it
     * must only change together with a call to changed.
     */
    private final ArrayList<WidgetInfo> widgets = new ArrayList<>();
    private ArrayAdapter<WidgetInfo> adapter;
    private MainListView list;
    private AppWidgetManager widgetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        widgetManager = AppWidgetManager.getInstance(this);
        load();
        // The platform row has an icon and text1; the base binds toString to text1, then getView
        // overwrites the icon and text with the entry's own icon and title.
        adapter = new ArrayAdapter<WidgetInfo>(this, android.R.layout.activity_list_item, android.R.id.text1, widgets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final WidgetInfo info = getItem(position);
                ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(info.getIconDrawable(getContext()));
                ((TextView) view.findViewById(android.R.id.text1)).setText(info.getTitle(getContext()));
                return view;
            }
        };
        list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popUp(widgets.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final WidgetInfo info = widgets.get(position);
                PopupMenu.open(MainActivity.this, MainActivity.this, view, info.getTitle(MainActivity.this), null,
                        new CharSequence[]{getString(R.string.settings), getString(R.string.delete)},
                        PopupMenu.COLOR_FILTER_NONE, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                                // Index 0 is the settings item; any other index, here only 1,
                                // deletes the entry.
                                if (which == 0) openSettings(info);
                                else delete(info);
                            }
                        });
                // Returning true consumes the long press, so the item click does not also pop the
                // widget up.
                return true;
            }
        });
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
    }

    @Override
    protected void onStart() {
        // Matched by decreaseWidgetHostListener in onStop, so each start is undone exactly once.
        super.onStart();
        ((MyApplication) getApplication()).increaseWidgetHostListener();
    }

    @Override
    protected void onStop() {
        ((MyApplication) getApplication()).decreaseWidgetHostListener();
        super.onStop();
    }

    @Override
    protected boolean onActivityResultEx(int requestCode, int resultCode, Intent data) {
        // Every launch in this class passes its own callback, so nothing is handled here.
        return false;
    }

    private MyAppWidgetHost getHost() {
        return ((MyApplication) getApplication()).getAppWidgetHost();
    }

    /**
     * The standard host way: a new id, the system picker, then the provider's configure activity
     * when it has one. The id is freed when either is cancelled.
     */
    private void pick() {
        // The id is allocated first because the picker binds the chosen provider to the id it
        // receives in EXTRA_APPWIDGET_ID.
        final int widgetId = getHost().allocateAppWidgetId();
        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        startActivityForResult(intent, REQUEST_PICK, new OnActivityResult() {
            @Override
            public void onActivityResult(HelperActivity activity, int requestCode, int resultCode, Intent data) {
                final AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(widgetId);
                // A cancelled pick, or one that left no provider bound to the id, frees the id on
                // the host.
                if (resultCode != RESULT_OK || info == null) {
                    getHost().deleteAppWidgetId(widgetId);
                } else if (info.configure == null) {
                    add(widgetId);
                } else {
                    final Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                            .setComponent(info.configure)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    startActivityForResult(configure, REQUEST_CONFIGURE, new OnActivityResult() {
                        @Override
                        public void onActivityResult(HelperActivity activity, int requestCode, int resultCode, Intent data) {
                            if (resultCode == RESULT_OK) add(widgetId);
                            else getHost().deleteAppWidgetId(widgetId);
                        }
                    });
                }
            }
        });
    }

    /**
     * A new entry for a bound widget id, with the defaults of WidgetInfo.resetPreferences.
     */
    private void add(int widgetId) {
        // Defaults and the new id go into the default SharedPreferences first, so loadPreferences
        // below reads them back into the new entry.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        WidgetInfo.resetPreferences(this);
        prefs.edit().putInt("widgetId", widgetId).apply();
        final WidgetInfo info;
        try {
            info = new WidgetInfo(null, widgetManager);
        } catch (JSONException e) {
            return;
        }
        info.loadPreferences(prefs, widgetManager);
        info.ver = prefs.getInt("ver", 0);
        long pid = 0;
        // pid becomes one more than the largest pid in the list, or 0 for an empty list; e.g. pids
        // 0, 4 and 2 give 5, so pids stay unique even after deletes leave gaps.
        for (WidgetInfo w : widgets) pid = Math.max(pid, w.pid + 1);
        info.pid = pid;
        // Requested before the list and adapter change, so the layout that the change causes is
        // the one animated.
        list.animateItemsOnNextLayout();
        widgets.add(info);
        changed();
    }

    private void popUp(WidgetInfo info) {
        // MyAppWidgetHost.onCreateView always returns a MyAppWidgetHostView, so the cast holds; a
        // new view is made on every tap.
        final MyAppWidgetHostView view = (MyAppWidgetHostView) getHost().createView(this, info.id, info.providerInfo);
        WidgetInfo.applyBackgroundTo(this, view, info.background);
        view.setRoundRadius(info.roundRadius);
        final Dialog dialog = new Dialog(this);
        // FEATURE_NO_TITLE must be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams(info.width, info.height));
        final Window window = dialog.getWindow();
        if (info.dim) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // dimAmount is a percentage from 0 to 100, the range SettingsActivity sets, so e.g. 60
            // becomes a window dim of 0.6.
            window.setDimAmount(info.dimAmount / 100f);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.setCanceledOnTouchOutside(info.closeByTouch);
        dialog.show();
    }

    private void openSettings(final WidgetInfo info) {
        // The entry's values are copied into the default SharedPreferences that SettingsActivity
        // edits; the callback reads them back and saves whatever the result code is.
        info.putPreferences(this);
        startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS, new OnActivityResult() {
            @Override
            public void onActivityResult(HelperActivity activity, int requestCode, int resultCode, Intent data) {
                info.loadPreferences(PreferenceManager.getDefaultSharedPreferences(MainActivity.this), widgetManager);
                changed();
            }
        });
    }

    private void delete(WidgetInfo info) {
        info.onDelete(this);
        getHost().deleteAppWidgetId(info.id);
        list.animateItemsOnNextLayout();
        widgets.remove(info);
        changed();
    }

    private void changed() {
        // Every list change passes through here, so the rows and the file are updated together;
        // save rewrites the whole file each time.
        adapter.notifyDataSetChanged();
        save();
    }

    /**
     * The list is kept as a JSON array of WidgetInfo.toJSONObject in the app's private files.
     */
    private void load() {
        final File file = new File(getFilesDir(), FILE_WIDGETS);
        if (!file.exists()) return;
        try {
            // The file is read as UTF-8 and parsed as one array; entries are built in order, so
            // the list order survives a restart.
            final JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                widgets.add(new WidgetInfo(array.getJSONObject(i), widgetManager));
            }
        } catch (IOException | JSONException e) {
            // A read or parse error keeps the entries added before it, and the app goes on with
            // that shorter list.
            e.printStackTrace();
        }
    }

    private void save() {
        try {
            final JSONArray array = new JSONArray();
            for (WidgetInfo info : widgets) array.put(info.toJSONObject());
            // Files.write with no options creates or truncates the file, so after a successful
            // write it holds exactly the current list.
            Files.write(new File(getFilesDir(), FILE_WIDGETS).toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
