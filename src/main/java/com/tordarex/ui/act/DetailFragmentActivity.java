/*
 * Hosts one fragment, chosen by class name in the launching intent, inside a frame layout built in
 * code, and tracks navigation values taken from the query of the web URL in the fragment's
 * arguments. onCreate registers the activity with NavPageUtils, decodes the URL, reads PageName,
 * PageBack and PageTitle, and stores the title as KEY_WEB_TITLE before creating the fragment.
 * loadNavUrl later points a web fragment at a new URL and refreshes the same values. The back key
 * consults NavPageUtils with mPageBack.
 */
package com.tordarex.ui.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tordarex.impl.NavPageItem;
import com.tordarex.muyi.R;
import com.tordarex.ui.base.BaseActivity;
import com.tordarex.ui.base.BaseWebFragment;
import com.tordarex.utils.NavPageUtils;

import java.net.URLDecoder;

public class DetailFragmentActivity extends BaseActivity implements NavPageItem {

    private Fragment mFragment;

    private FrameLayout mFrlcontent;

    private String mPageName = "";
    private String mPageBack = "";
    private String mPageTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFrlcontent = new FrameLayout(this);
        mFrlcontent.setBackgroundDrawable(null);
        // The id is needed because the fragment transaction places the fragment into this
        // container by R.id.frl_detail.
        mFrlcontent.setId(R.id.frl_detail);
        setContentView(mFrlcontent);

        //压入当前Activity
        NavPageUtils.pushActivity(this);

        //参数处理
        Intent intent = getIntent();
        String fragmentName = intent.getStringExtra("KEY_FRAGMENT_NAME");
        Bundle fragmentBundle = intent.getBundleExtra("KEY_FRAGMENT_ARGUMENTS");

        if (fragmentBundle != null) {
            String url = fragmentBundle.getString("KEY_WEB_URL");
            if (!TextUtils.isEmpty(url)) {
                //URL参数decode处理
                try {
                    // If decoding throws, the URL keeps its undecoded value and is still written
                    // back.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fragmentBundle.putString("KEY_WEB_URL", url);
            }
        }

        // Runs after decoding so that query values are read from the decoded URL; with no URL or
        // bundle the fields keep their empty-string defaults.
        obtainPageNavParams(fragmentBundle);

        if (fragmentBundle != null) {
            fragmentBundle.putString("KEY_WEB_TITLE", mPageTitle);
        }

        if (fragmentName != null && !"".equals(fragmentName)) {
            replaceFragmentTo(fragmentName, fragmentBundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    @Override
    public void reload() {
        // Only web fragments can reload; other fragment types ignore the request.
        if (mFragment != null && mFragment instanceof BaseWebFragment) {
            ((BaseWebFragment) mFragment).reload();
        }
    }

    @Override
    public String getNavPageName() {
        return mPageName;
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void loadNavUrl(String url) {
        if (mFragment != null && mFragment instanceof BaseWebFragment) {
            ((BaseWebFragment) mFragment).loadCookiesUrl(url);

            // Unlike onCreate, this URL is parsed without decoding; each value is replaced, so a
            // missing PageName or PageTitle becomes null and a missing PageBack becomes "Back".
            Uri uri = Uri.parse(url);
            try {
                mPageName = uri.getQueryParameter("PageName");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mPageBack = uri.getQueryParameter("PageBack");
                if (TextUtils.isEmpty(mPageBack))
                    mPageBack = "Back";
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mPageTitle = uri.getQueryParameter("PageTitle");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // As when the page opened: the fragment reads its title from KEY_WEB_TITLE.
            mFragment.getArguments().putString("KEY_WEB_TITLE", mPageTitle);
            ((BaseWebFragment) mFragment).setPageTitle();
        }
    }

    /**
     * 替换加载Fragment
     *
     * @param fragmentName
     * @param fragmentBundle
     */
    private void replaceFragmentTo(String fragmentName, Bundle fragmentBundle) {
        // A fragment restored under the same tag is reused and keeps its own arguments, so the
        // bundle prepared in onCreate reaches only a newly created fragment.
        mFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
        if (mFragment == null) {
            mFragment = instantiateFragment(fragmentName, fragmentBundle);
        }

        if (mFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frl_detail, mFragment, fragmentName);
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    private Fragment instantiateFragment(String fragmentName, Bundle fragmentBundle) {
        Fragment fragment = null;

        try {
            // An unknown or non-instantiable class name is logged and yields null, so no fragment
            // is shown.
            fragment = Fragment.instantiate(this, fragmentName, fragmentBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    /**
     * 页面参数处理
     *
     * @param bundle
     */
    private void obtainPageNavParams(Bundle bundle) {
        if (bundle != null) {
            String url = bundle.getString("KEY_WEB_URL");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                try {
                    // Example: ...?PageName=list&PageTitle=Shop gives mPageName list, mPageBack
                    // Back and mPageTitle Shop; getQueryParameter throws for opaque URIs such as
                    // mailto:x, leaving that field unchanged.
                    mPageName = uri.getQueryParameter("PageName");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mPageBack = uri.getQueryParameter("PageBack");
                    if (TextUtils.isEmpty(mPageBack))
                        mPageBack = "Back";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mPageTitle = uri.getQueryParameter("PageTitle");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理返回事件
     */
    private void handleBackAction() {
        // When NavPageUtils reports that it did not handle the back step, the inherited back
        // handling runs instead.
        if (!NavPageUtils.popActivity(mPageBack, "", "")) {
            super.onBackPressed();
        }
    }
}
