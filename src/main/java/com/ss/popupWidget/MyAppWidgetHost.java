/*
 * Application's widget host whose onCreateView returns a MyAppWidgetHostView, so views from
 * createView can be cast to that type, as MainActivity.popUp does; hostId keeps this host's widget
 * ids apart from other hosts'.
 */
package com.ss.popupWidget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The app's widget host: every widget it hosts is shown in a MyAppWidgetHostView.
 */
public class MyAppWidgetHost extends AppWidgetHost {

    public MyAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new MyAppWidgetHostView(context);
    }
}
