package com.ss.popupWidget;

import android.app.Application;

/**
 * Owns the single widget host and counts its users, so listening runs while at least one user is
 * registered.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate () {

        super.onCreate();
        widgetHost = new MyAppWidgetHost(this, 0);
        return;
    }

    /***
     *
     * Returns application's AppWidgetHost instance
     *
     * @return MyAppWidgetHost instance
     */

    public MyAppWidgetHost getAppWidgetHost () {

        return widgetHost;
    }

    /***
     *
     * Increases listeners counter, if necessary starts listening
     *
     * @return false if fails, true if successful
     */

    public boolean increaseWidgetHostListener () {

        // The count rises even if starting fails, so every call needs one matching decrease.
        countAwhListeners ++;
        return startAppWidgetHostListening();
    }

    /***
     *
     * Decreases listeners counter, if last listener stops listening
     *
     */

    public void decreaseWidgetHostListener () {

        if ( --countAwhListeners == 0) {
            stopAppWidgetHostListening();
        }
        return;
    }

    private boolean startAppWidgetHostListening () {

       boolean result = true;
       // Starts only once. On failure, including out of memory, the flag stays false so a later
       // call retries.
       if ( !isWidgetHostStarted) try {
           widgetHost.startListening();
           isWidgetHostStarted = true;
       }
        catch ( Exception e ) { result = false; }
        catch ( OutOfMemoryError e ) { result = false; }
        return result;
    }

    private void stopAppWidgetHostListening () {

        if ( isWidgetHostStarted) {
            widgetHost.stopListening();
            isWidgetHostStarted = false;
        }
    }

    private MyAppWidgetHost widgetHost;                                 // Widget host instance
    private boolean isWidgetHostStarted = false;                        // Whether the host is listening
    private int     countAwhListeners;                                  // Number of listeners
}
