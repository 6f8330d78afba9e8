/*
 * Base fragment that gives each screen a shared action bar setup with a centered white title, an
 * up button that goes back, Umeng page tracking and keyboard hiding on pause. Subclasses tune it
 * through isInitActionBar, obtainPageTitle and onBackPressed. When the action bar setup is
 * skipped, mActionBar and mTxvTitle stay null.
 */
package com.tordarex.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tordarex.app.ProjectApplication;
import com.tordarex.muyi.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    private ActionBar mActionBar;
    private TextView mTxvTitle;

    public ActionBar getSupportActionBar() {
        return this.mActionBar;
    }

    public TextView getPageTitleView() {
        return mTxvTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment's onCreateOptionsMenu and onOptionsItemSelected are called; they
        // clear the menu and handle the up button.
        this.setHasOptionsMenu(true);
        if (isInitActionBar()) {
            // The host must be an ActionBarActivity, or this cast fails.
            ActionBarActivity activity = (ActionBarActivity) getActivity();
            mActionBar = activity.getSupportActionBar();
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_back);
            mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));
            mActionBar.show();
            // customActionBarTitle must run before setPageTitle, since it creates the TextView
            // that setPageTitle writes to.
            customActionBarTitle();
            setPageTitle();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); // “MainScreen”为统计界面名称
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MainScreen");
        View view = getView();
        if (view != null) {
            // The keyboard is hidden through this view's window token, and only when the view
            // exists.
            InputMethodManager imm = (InputMethodManager) ProjectApplication.getsInstance().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or by earlier fragments, so only
        // items added after this call remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow is routed to onBackPressed. The super result is returned either way.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the same title view is set back as the custom view,
        // because another fragment may have replaced it on the shared action bar.
        if (!hidden) {
            customActionBarTitle();
        }
    }

    /**
     * Creates the title TextView once and reuses it afterwards; does nothing when no action bar
     * was set up.
     */
    private void customActionBarTitle() {
        if (mActionBar != null) {
            if (mTxvTitle == null) {
                mTxvTitle = new TextView(this.getActivity());
                mTxvTitle.setTextSize(16);
                mTxvTitle.setTextColor(Color.WHITE);
            }
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            // Clears only the horizontal gravity bits and sets them to center, keeping whatever
            // vertical bits the default params carry.
            lp.gravity = (lp.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
            mActionBar.setCustomView(mTxvTitle, lp);
        }
    }

    /**
     * Writes the subclass title only when it is non-empty, and expects customActionBarTitle to
     * have already created mTxvTitle.
     */
    public void setPageTitle() {
        String title = this.obtainPageTitle();
        if (title != null && title.length() != 0) {
            mTxvTitle.setText(title);
        }
    }

    protected boolean isInitActionBar() {
        return true;
    }

    protected void onBackPressed() {
        getActivity().onBackPressed();
    }

    protected String obtainPageTitle() {
        return "";
    }

    /**
     * Forwards to the host's app info request only when the host is a BaseActivity; otherwise
     * nothing happens.
     */
    protected void requestAppInfo() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).requestAppInfo();
        }
    }
}
