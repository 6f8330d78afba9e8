/*
 * Shows a web page with a supplier picker bar above it. The supplier entries come from the
 * "DropLink" query parameter of the URL passed in the fragment arguments. onCreate reads that URL,
 * and onViewCreated builds the supplier list and wires the bar to showDialog. The loadUrl override
 * syncs cookies and loads the URL. When more than one supplier is found, the first is selected and
 * its page loaded. Picking another supplier in the drop-down dialog reloads the web view with that
 * supplier's address and updates the bar's label and arrow. mListData, mSelectEntity, mWebView and
 * mDialog are shared between the fragment and its inner adapter.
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

/**
 * 供应商网页Fragment
 */
public class SupplyFragment extends BaseWebFragment {

    /**
     * URL from the "KEY_WEB_URL" argument. It is both the page loaded by loadUrl and the source of
     * the "DropLink" parameter read by responseSupply. It stays null when the fragment has no
     * arguments.
     */
    private String mUrl;

    /** 网页 */
    private WebView mWebView;

    /** 供应商数据源 */
    private List<NavItemRespEntity> mListData = new ArrayList<>();

    /** 供应商下拉列表Dialog */
    private Dialog mDialog = null;

    /** 供应商下拉列表适配器 */
    private SupplyAdapter mAdapter;

    /** 选中的供应商 */
    private NavItemRespEntity mSelectEntity;

    @Override
    protected boolean isInitActionBar() {
        return false;
    }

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
        // Runs here rather than in onCreate because responseSupply uses getView() to reach the
        // picker bar. When two or more suppliers are found it also loads into mWebView, so loadUrl
        // must already have stored the web view by then.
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
        // Relies on getView(), so this is only valid after onCreateView has inflated frg_supply.
        return (PullableWebView) getView().findViewById(R.id.web_view);
    }

    @Override
    public void loadUrl(WebView webView) {
        // Kept so that responseSupply and the adapter's row click can later load supplier pages
        // into the same web view.
        mWebView = webView;

        // 同步Cookies
        CookiesUtils.syncWebViewCookiesForUrl(getActivity(), ProjectConstants.Url.EK_TOP,
                CurrentUser.getsInstance().obtainUserCookiesInfo());
        // Cookies are written for the EK_TOP address before this load, so the user's cookie string
        // is in CookieManager when the request starts.
        webView.loadUrl(mUrl);
    }

    /**
     * 获取供应商列表
     */
    private void responseSupply() {
        // 初始化供应商列表
        try {
            // Any exception in this block is printed and skipped, so the visibility check below
            // still runs on whatever mListData holds.
            Uri uri = Uri.parse(mUrl);
            // The parameter value is a key into the user's nav JSON, not the list itself;
            // DropDownLinkUtils resolves it to entries.
            String value = uri.getQueryParameter("DropLink");
            List<NavItemRespEntity> listAdd = DropDownLinkUtils.obtainDropDownItems(value);
            // Replaces the entries, so a view created again lists each supplier once.
            mListData.clear();
            // Order is kept from the nav JSON, so entry 0 below is the first supplier listed
            // there.
            mListData.addAll(listAdd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With zero or one supplier there is nothing to choose: the bar is hidden and the page
        // from loadUrl stays. With, for example, three suppliers the bar is shown and entry 0's
        // Url, prefixed with URL_HOST, replaces the page.
        if (1 >= mListData.size()) {
            getView().findViewById(R.id.lin_supply).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.lin_supply).setVisibility(View.VISIBLE);

            // 初始化网页
            mWebView.loadUrl(ProjectConstants.Url.URL_HOST.concat(mListData.get(0).getUrl()));
            // Marks entry 0 as selected so the adapter draws it pressed the first time the dialog
            // opens.
            mSelectEntity = mListData.get(0);

            // 显示选中的供应商名称
            ((TextView) getView().findViewById(R.id.txv_supply)).setText(mListData.get(0).getName());
        }
    }

    /**
     * 显示供应商下拉列表
     */
    private void showDialog() {
        // Each call builds a fresh dialog from the category layout, with only the first list shown
        // and the button bar hidden. The dialog is sized to run from just below the picker bar to
        // the screen bottom, and the bar arrow is flipped up while it is open.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // With no suppliers the dialog is not built at all.
        if (0 == mListData.size()) {
            return;
        }
        // A new Dialog replaces mDialog on every call; the row click and the transparent area
        // clear it again after dismissing.
        mDialog = new Dialog(activity, R.style.ProjectDialog);
        View layContent = LayoutInflater.from(activity).inflate(R.layout.dialog_product_category, null);
        ListView lsvCategoryOne = (ListView) layContent.findViewById(R.id.lsv_category_level_1);
        ListView lsvCategoryTwo = (ListView) layContent.findViewById(R.id.lsv_category_level_2);

        // 一级菜单全占
        lsvCategoryTwo.setVisibility(View.GONE);

        // 隐藏按钮栏
        layContent.findViewById(R.id.lin_product_category_btn).setVisibility(View.GONE);

        // The adapter is created once and reused; it reads mListData and mSelectEntity directly,
        // so each new dialog shows their current values.
        if (null == mAdapter) {
            mAdapter = new SupplyAdapter(activity);
        }
        lsvCategoryOne.setAdapter(mAdapter);

        mDialog.setContentView(layContent);
        mDialog.getWindow().setGravity(Gravity.TOP);
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size in pixels gives the full dialog width and the height left below the bar.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // 计算距离顶部位置
        LinearLayout.LayoutParams params;
        int[] location = new int[2];
        View laypout = getView().findViewById(R.id.lin_supply);
        // After the next three steps, location[1] is the bar's bottom edge plus 1dp. For example,
        // bar top 200px, height 120px and density 3 give 200 + 120 + 3 = 323.
        laypout.getLocationOnScreen(location);
        location[1] += laypout.getHeight();
        int space = (int) (1 * getResources().getDisplayMetrics().density);
        location[1] += space;

        // Dialog“显示顶部”“全屏”
        WindowManager.LayoutParams wl = mDialog.getWindow().getAttributes();
        wl.width = screenWidth;
        // Continuing the example, the height is screenHeight - 323 and y is 323. With TOP gravity,
        // y is the offset from the top, so the dialog fills exactly the space under the bar.
        wl.height = screenHeight - location[1];
        wl.y = location[1];

        // 空透明View占位
        View layTransparent = layContent.findViewById(R.id.view_transparent);
        // The transparent placeholder is as tall as half the screen width, for example 540px on a
        // 1080px-wide screen; tapping it closes the dialog.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);
        layTransparent.setLayoutParams(params);
        layTransparent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null check because a row click may already have dismissed the dialog and cleared
                // mDialog.
                if (null != mDialog) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                ((ImageView) getView().findViewById(R.id.imv_supply)).setImageResource(R.drawable.ic_arrow_bottom);
            }
        });

        // Size and position are applied after setContentView and before show, so the dialog opens
        // with them.
        mDialog.getWindow().setAttributes(wl);
        mDialog.getWindow().setWindowAnimations(R.style.DialogAnimSlideTop);
        mDialog.setCanceledOnTouchOutside(true);
        // Outside touches, back presses and explicit dismissals all pass through this listener,
        // which turns the arrow back down.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ((ImageView) getView().findViewById(R.id.imv_supply)).setImageResource(R.drawable.ic_arrow_bottom);
            }
        });
        // The arrow is set up only after show, and the dismiss listener is what turns it back
        // down.
        mDialog.show();

        // 下拉框弹出状态
        ((ImageView) getView().findViewById(R.id.imv_supply)).setImageResource(R.drawable.ic_arrow_up);
    }

    /**
     * Binds mListData into the dialog's first list. Each row shows a supplier name and is pressed
     * when its Url equals the selected supplier's. Tapping a row loads that supplier's page.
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
            // A new row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_category, null);
            TextView txvName = (TextView) view.findViewById(R.id.txv_product_category_name);
            ImageView imvArrow = (ImageView) view.findViewById(R.id.imv_product_catogrey_item_arrow);
            try {
                final NavItemRespEntity entity = mListData.get(position);
                txvName.setText(entity.getName());
                // Selection is matched by Url, so entries that share a Url all appear pressed.
                txvName.setPressed(null != mSelectEntity && entity.getUrl().equals(mSelectEntity.getUrl()));
                imvArrow.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing until loadUrl has stored the web view.
                        if (null != mWebView) {
                            mSelectEntity = entity;
                            mWebView.loadUrl(ProjectConstants.Url.URL_HOST.concat(entity.getUrl()));
                            ((TextView) SupplyFragment.this.getView().findViewById(R.id.txv_supply)).setText(entity.getName());
                            // Clearing mDialog after dismissing makes the next showDialog build a
                            // new dialog.
                            mDialog.dismiss();
                            mDialog = null;
                            ((ImageView) SupplyFragment.this.getView().findViewById(R.id.imv_supply)).setImageResource(R.drawable.ic_arrow_bottom);
                        }
                    }
                });
            } catch (Exception e) {
                // On an exception the row is still returned, showing its layout defaults.
                e.printStackTrace();
            }
            return view;
        }
    }
}
