/*
 * Web page fragment with a drop-down bar for switching between related pages. The start URL comes
 * from the KEY_WEB_URL argument, and its DropLink query parameter lists the entries. With two or
 * more entries the bar is shown and the first entry is loaded. Tapping the bar opens a dialog
 * under it whose list, backed by SupplyAdapter, shares mListData and mSelectEntity with the
 * fragment. Choosing an entry loads its page, relabels the bar and closes the dialog, and the
 * bar's arrow points up only while the dialog is open.
 */
package com.tordarex.ui.frg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordarex.constants.ProjectConstants;
import com.tordarex.data.CurrentUser;
import com.tordarex.entity.NavItemRespEntity;
import com.tordarex.muyi.R;
import com.tordarex.ui.base.BaseWebFragment;
import com.tordarex.ui.wdiget.PullableWebView;
import com.tordarex.utils.CookiesUtils;
import com.tordarex.utils.DropDownLinkUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailWebFragment extends BaseWebFragment {

    /**
     * Entries parsed from the DropLink parameter. The adapter reads this list directly, so any
     * change shows the next time the dialog lists it.
     */
    private List<NavItemRespEntity> mListData = new ArrayList<NavItemRespEntity>();
    private SupplyAdapter mAdapter;
    /**
     * Set in loadUrl; responseSupply and row clicks load entry pages through it.
     */
    private WebView mWebView;
    /**
     * The entry whose page is loaded; rows whose URL matches it are drawn pressed.
     */
    private NavItemRespEntity mSelectEntity;

    /**
     * Non-null while a dialog built by showDialog is open; set back to null when a row or the
     * transparent area closes it.
     */
    private Dialog mDialog = null;
    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString("KEY_WEB_URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_supply, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, rebuilding the entries from the URL and setting the
        // bar's state.
        responseSupply();

        view.findViewById(R.id.lin_supply).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    @Override
    public PullableWebView initObtainWebView() {
        return (PullableWebView) getView().findViewById(R.id.web_view);
    }

    @Override
    public void loadUrl(WebView webView) {
        mWebView = webView;
        CookiesUtils.syncWebViewCookiesForUrl(this.getActivity(), ProjectConstants.Url.EK_TOP,
                CurrentUser.getsInstance().obtainUserCookiesInfo());
        webView.loadUrl(mUrl);
    }

    private void responseSupply() {
        try {
            // Any exception while parsing is printed, and the check below then uses whatever
            // mListData holds at that point.
            Uri uri = Uri.parse(mUrl);
            String queryStr = uri.getQueryParameter("DropLink");

            List<NavItemRespEntity> list = DropDownLinkUtils.obtainDropDownItems(queryStr);
            // Replaces the entries, so a view created again lists each entry once.
            mListData.clear();
            mListData.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With zero or one entry there is nothing to switch between, so the bar is hidden. With
        // three entries, for example, the bar is shown, URL_HOST plus the first entry's path is
        // loaded, and the bar is labeled with that entry's name.
        if (1 >= mListData.size()) {
            getView().findViewById(R.id.lin_supply).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.lin_supply).setVisibility(View.VISIBLE);
            mWebView.loadUrl(ProjectConstants.Url.URL_HOST.concat(mListData.get(0).getUrl()));
            mSelectEntity = mListData.get(0);
            ((TextView) getView().findViewById(R.id.txv_supply)).setText(mListData.get(0).getName());
        }
    }

    /**
     * List adapter for the dialog; as an inner class it reads the fragment's entries, selection,
     * web view and dialog.
     */
    public class SupplyAdapter extends BaseAdapter {
        private Context mContext = null;

        public SupplyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on each call, so the click listener and pressed state are set
            // on a new view every time.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_category, null);
            TextView txvName = (TextView) view.findViewById(R.id.txv_product_category_name);
            ImageView imvArrow = (ImageView) view.findViewById(R.id.imv_product_catogrey_item_arrow);
            final NavItemRespEntity entity;
            try {
                entity = mListData.get(position);
                txvName.setText(entity.getName());
                // Selection is matched by URL, so two entries with the same URL both appear
                // pressed.
                txvName.setPressed(mSelectEntity != null && entity.getUrl().equals(mSelectEntity.getUrl()));

                imvArrow.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Acts only once loadUrl has stored the web view. It then selects the
                        // entry, loads URL_HOST plus its path, relabels the bar, closes the dialog
                        // and turns the arrow back down.
                        if (mWebView != null) {
                            mSelectEntity = entity;
                            mWebView.loadUrl(ProjectConstants.Url.URL_HOST.concat(entity.getUrl()));
                            ((TextView) DetailWebFragment.this.getView().findViewById(R.id.txv_supply))
                                    .setText(entity.getName());

                            mDialog.dismiss();
                            mDialog = null;
                            ((ImageView) DetailWebFragment.this.getView().findViewById(R.id.imv_supply))
                                    .setImageResource(R.drawable.ic_arrow_bottom);

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }

    private void showDialog() {
        Activity activity = getActivity();
        // Nothing opens when the fragment is detached or when there are no entries.
        if (activity == null || mListData.size() == 0) {
            return;
        }
        mDialog = new Dialog(activity, R.style.ProjectDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_product_category, null);
        ListView lsvLevelOne = (ListView) view.findViewById(R.id.lsv_category_level_1);
        ListView lsvLevelTwo = (ListView) view.findViewById(R.id.lsv_category_level_2);
        lsvLevelTwo.setVisibility(View.GONE);
        view.findViewById(R.id.lin_product_category_btn).setVisibility(View.GONE);
        // The adapter is created once and reused for later dialogs.
        if (mAdapter == null) {
            mAdapter = new SupplyAdapter(activity);
        }
        lsvLevelOne.setAdapter(mAdapter);

        mDialog.setContentView(view);
        // Top gravity makes params.y below an offset from the top of the screen.
        mDialog.getWindow().setGravity(Gravity.TOP);

        // Get screen info
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Place the dialog just below the supply bar
        int[] locations = new int[2];
        View tabView = getView().findViewById(R.id.lin_supply);
        tabView.getLocationOnScreen(locations);
        // Bottom edge of the bar plus one dp. For example, a bar at y 200 that is 100 px tall, at
        // density 2, gives 302, so on a 1920 px screen the dialog is 1618 px tall and starts at
        // 302.
        int bottom = locations[1] + tabView.getHeight() + (int) (1 * getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = screenWidth;
        params.height = screenHeight - bottom;
        params.y = bottom;

        View viewTakeplace = view.findViewById(R.id.view_transparent);
        // The transparent area is half the screen width tall, and tapping it closes the dialog.
        viewTakeplace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                screenWidth / 2));
        viewTakeplace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                ((ImageView) getView().findViewById(R.id.imv_supply)).setImageResource(R.drawable.ic_arrow_bottom);
            }
        });
        mDialog.getWindow().setAttributes(params);
        mDialog.getWindow().setWindowAnimations(R.style.DialogAnimSlideTop);
        // Touching outside closes the dialog too, and the dismiss listener turns the arrow back
        // down however the dialog closes.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ((ImageView) getView().findViewById(R.id.imv_supply)).setImageResource(R.drawable.ic_arrow_bottom);

            }
        });
        mDialog.show();
        ((ImageView) getView().findViewById(R.id.imv_supply)).setImageResource(R.drawable.ic_arrow_up);
    }
}
