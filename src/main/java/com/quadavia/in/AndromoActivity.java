/*
 * Sets up each screen in a fixed order: the subclass's layout first, then its toolbar as the
 * action bar, then the Up arrow. Subclasses answer the abstract questions, and onCreate and
 * onOptionsItemSelected act on those answers. The answers are read during super.onCreate, so they
 * must not depend on state a subclass sets later in its own onCreate. NavigationHelper answers
 * isParentReachable by trying to load the parent classes by name.
 */
package com.quadavia.in;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base class of the app's screens: lays out the screen, makes its Toolbar the action bar and
 * shows Up where the screen's parent is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout hook runs before the toolbar lookup because R.id.toolbar can be found only
        // once the layout is in place. A screen whose toolbar is enabled must have a view with
        // that id.
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
        }

        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when no toolbar was set and the theme supplies none, so Up is
        // then skipped instead of failing.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the title is dropped.
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up on a detail screen goes back to the gallery below it.
        if (item.getItemId() == android.R.id.home && isDetailActivity()) {
            finish();
            return true;
        }
        // Up on screens that are not detail screens, and every other item, gets
        // AppCompatActivity's own handling.
        return super.onOptionsItemSelected(item);
    }

    public static class NavigationHelper {

        /**
         * True when one of the activity's parent class names is a class of this app, looked up
         * by name as the galleries look up their detail screens.
         */
        public static boolean isParentReachable(AndromoActivity activity, String navigationStyle) {
            // Returns at the first parent class that loads, and an empty array gives false.
            // Class.forName also initializes the class it finds.
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class.forName(className);
                    return true;
                } catch (ClassNotFoundException e) {
                }
            }
            return false;
        }
    }
}
