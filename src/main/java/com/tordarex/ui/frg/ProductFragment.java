/*
 * Shows a product list in a pull-to-refresh web view under a filter bar with a search box and rows
 * for category, status, tags, supplier and order. Each chosen filter is kept in a string field
 * (category id, tags, supplier, search word, status), and loadUrl formats all of them into a
 * search query appended to the page URL. The fragment arguments read in onCreate give the URLs and
 * decide which rows are shown. onViewCreated starts the category, tag and supplier requests.
 * Clicking a row opens a dialog anchored below the bar; only one is tracked in mDialog at a time,
 * and the row arrows point up while it is open and are reset on dismiss. The category and tag
 * dialogs share a two-list layout in which a level-one click fills level two, while the order
 * choice hands a URL to the host activity instead of reloading.
 */
package com.tordarex.ui.frg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordarex.app.ProjectApplication;
import com.tordarex.constants.ProjectConstants;
import com.tordarex.data.CurrentUser;
import com.tordarex.data.DataRequestCreator;
import com.tordarex.entity.NavItemRespEntity;
import com.tordarex.entity.ProductCategoryEntity;
import com.tordarex.entity.ProductCropEntity;
import com.tordarex.entity.ProductTagsEntity;
import com.tordarex.entity.StatusEntity;
import com.tordarex.impl.NavPageItem;
import com.tordarex.impl.ProductCategoryClick;
import com.tordarex.impl.ProductCropClick;
import com.tordarex.impl.ProductOrderClick;
import com.tordarex.impl.ProductStatusClick;
import com.tordarex.impl.ProductTagsClick;
import com.tordarex.muyi.R;
import com.tordarex.ui.adapter.ProductCategoryAdapter;
import com.tordarex.ui.adapter.ProductCropAdapter;
import com.tordarex.ui.adapter.ProductOrderAdapter;
import com.tordarex.ui.adapter.ProductStatusAdapter;
import com.tordarex.ui.adapter.ProductTagAdapter;
import com.tordarex.ui.base.BaseWebFragment;
import com.tordarex.ui.wdiget.PullableWebView;
import com.tordarex.utils.CookiesUtils;
import com.tordarex.utils.DropDownLinkUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductFragment extends BaseWebFragment {

    /**
     * Set by initObtainWebView; every filter action reloads this view through loadUrl.
     */
    private PullableWebView mWebView;
    /**
     * Both category adapters are created on the first category dialog and kept afterwards, so the
     * highlighted entries and the level-two contents survive closing and reopening. The level-one
     * list is filled only when that adapter is created.
     */
    private ProductCategoryAdapter mAdapterCategoryLevelOne;
    private ProductCategoryAdapter mAdapterCategoryLevelTwo;
    /**
     * Both tag adapters are rebuilt each time the tag dialog opens. Their selection is restored
     * from mListSelectTags.
     */
    private ProductTagAdapter mAdapterTagsLevelOne;
    private ProductTagAdapter mAdapterTagsLevelTwo;
    /**
     * The status, supplier and order adapters are each created on the first opening of their
     * dialog and get their list only then. Later openings reuse the same adapter together with its
     * list and its selected position.
     */
    private ProductStatusAdapter mStatusAdapter;
    private ProductCropAdapter mCropAdapter;
    private ProductOrderAdapter mOrderAdapter;
    /**
     * Comes from the KEY_IS_INIT_ACTION_BAR argument and is reported by isInitActionBar. It stays
     * false when there are no arguments.
     */
    private boolean mIsInitAction = false;
    private boolean mIsShowCreate = false;
    /**
     * Defaults to true both here and when the argument is read. Without the argument, the
     * category, tag and supplier rows are shown and the status and order rows are hidden.
     */
    private boolean mIsShowCategoryAndTags = true;
    /**
     * When true, opening the category or supplier dialog also requests proxy ids and passes them
     * to the matching adapters.
     */
    private boolean mIsUnionProduct = false;

    private EditText mEdtInput;
    private TextView mTxvSearch;
    private TextView mTxvCategory;
    private TextView mTxvStatus;
    private TextView mTxvCrop;
    private TextView mTxvTags;
    private TextView mTxvOrder;
    /**
     * Holds whichever filter dialog was built last. Every dialog builder overwrites it, and
     * closeShowDialog dismisses it and sets it to null.
     */
    private Dialog mDialog;
    /**
     * The two list views are looked up again from each new dialog layout. After a dialog is built
     * they always point into that dialog.
     */
    private ListView mLsvLevelOne;
    private ListView mLsvLevelTwo;

    /**
     * The page URL from the arguments. Its DropLink and SearchTip query parameters also drive the
     * order row and the search hint.
     */
    private String mUrl;
    private String mFirstLevelCategoryID = "";
    /**
     * The category entities last clicked at each level. getProductTagsByCategoryID uses them to
     * pick which tags the tag dialog offers.
     */
    private ProductCategoryEntity mFirstLevelCategoryEnitty = null;
    private ProductCategoryEntity mSecondLevelCategoryEntity = null;
    /**
     * These five values fill the search query in loadUrl. An empty string leaves its slot in the
     * query blank.
     */
    private String mCategoryID = "";
    private String mTags = "";
    private String mCrop = "";
    private String mStatus = "";
    private String mSearchWord = "";
    /**
     * Endpoints from the arguments. When one of them is null or empty, its request is skipped, and
     * the matching row then never opens a dialog.
     */
    private String mStatusUrl;
    private String mCategoryUrl;
    private String mCropUrl;
    /**
     * The category tree from the category request. It is appended to, and the category dialog does
     * nothing while it is empty.
     */
    private List<ProductCategoryEntity> mListCategory = new ArrayList<ProductCategoryEntity>();
    /**
     * The tags ticked in the tag dialog. mTags is rebuilt from their No values.
     */
    private List<ProductTagsEntity> mListSelectTags = new ArrayList<ProductTagsEntity>();
    /**
     * The same list instance is passed to both category adapters. It is emptied when the category
     * dialog opens and refilled when the proxy reply arrives.
     */
    private List<String> mProxyCategoryIds = new ArrayList<String>();
    /**
     * The whole tag tree from API_READALLTAG. It is filtered by the chosen category each time the
     * tag dialog opens.
     */
    private List<ProductTagsEntity> mListAllTags = new ArrayList<ProductTagsEntity>();

    /**
     * Returns the flag taken from the arguments, or false when no arguments were given.
     */
    @Override
    protected boolean isInitActionBar() {
        return mIsInitAction;
    }

    /**
     * The arguments are read before super.onCreate, so any use of these flags during the base
     * class's onCreate already sees them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            mUrl = bundle.getString("KEY_WEB_URL");
            mIsInitAction = bundle.getBoolean("KEY_IS_INIT_ACTION_BAR");
            mIsShowCreate = bundle.getBoolean("KEY_IS_SHOW_CREATE");
            // A missing key yields true, matching the field's default.
            mIsShowCategoryAndTags = bundle.getBoolean("KEY_IS_SHOW_CATEGORY_AND_TAGS", true);
            mStatusUrl = bundle.getString("KEY_STATUS_URL");
            mCategoryUrl = bundle.getString("KEY_CATEGORY_URL");
            mCropUrl = bundle.getString("KEY_CROP_URL");
            mIsUnionProduct = bundle.getBoolean("KEY_IS_PRODUCT_UNION", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without being attached, because the fragment machinery attaches
        // the returned view itself.
        return inflater.inflate(R.layout.frg_product, container, false);
    }


    /**
     * initUI runs before the requests because their callbacks write into the views it binds.
     * handleCropAction(true) only decides whether to hide the supplier row and opens no dialog.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        requestProductsCategory();
        requestReadAllTags();
        handleCropAction(true);
    }

    /**
     * Looks the web view up through getView, so it gives a result only once onCreateView has
     * returned.
     */
    @Override
    public PullableWebView initObtainWebView() {
        mWebView = (PullableWebView) getView().findViewById(R.id.web_view);
        return mWebView;
    }

    @Override
    public void loadUrl(WebView webView) {
        // The current user's cookies are synced into the web view for the EK_TOP URL before any
        // load, so that each filtered page is requested with the user's session.
        CookiesUtils.syncWebViewCookiesForUrl(getActivity(), ProjectConstants.Url.EK_TOP, CurrentUser.getsInstance().obtainUserCookiesInfo());
        // The search template takes five %s values in this order: category, tags, crop, search
        // word (URL-encoded), status. Only the template is formatted, so a "%" in mUrl stays as it
        // is. It is joined with "&" when mUrl already has a query and with "?" otherwise. For
        // example, "p?a=1" becomes "p?a=1&" plus the filled template.
        if (mUrl.contains("?")) {
            webView.loadUrl(mUrl.concat("&").concat(String.format(ProjectConstants.Url.EK_PRODUCT_SEARCH,
                    mCategoryID, mTags, mCrop, Uri.encode(mSearchWord), mStatus)));
        } else {
            webView.loadUrl(mUrl.concat("?").concat(String.format(ProjectConstants.Url.EK_PRODUCT_SEARCH,
                    mCategoryID, mTags, mCrop, Uri.encode(mSearchWord), mStatus)));
        }
    }

    /**
     * Binds the bar's views, shows the rows for the current mode, applies the search hint, and
     * routes every click to mClickListener.
     */
    private void initUI(View view) {
        mEdtInput = (EditText) view.findViewById(R.id.edt_product_search);
        mTxvSearch = (TextView) view.findViewById(R.id.txv_product_search);
        mTxvCategory = (TextView) view.findViewById(R.id.txv_product_category);
        mTxvStatus = (TextView) view.findViewById(R.id.txv_product_status);
        mTxvTags = (TextView) view.findViewById(R.id.txv_product_tags);
        mTxvCrop = (TextView) view.findViewById(R.id.txv_product_crop);
        mTxvOrder = (TextView) view.findViewById(R.id.txv_product_order);
        // In this mode the status and order rows are the ones left visible. The order label shows
        // the name of the first DropLink entry, and the label itself is hidden when there is
        // exactly one entry.
        if (!mIsShowCategoryAndTags) {
            view.findViewById(R.id.lin_product_category).setVisibility(View.GONE);
            view.findViewById(R.id.lin_product_tags).setVisibility(View.GONE);
            view.findViewById(R.id.lin_product_crop).setVisibility(View.GONE);

            try {
                // DropLink is parsed into navigation items. Any exception, including one from a
                // missing parameter, is only logged, and the label stays as it is.
                List<NavItemRespEntity> list = DropDownLinkUtils.obtainDropDownItems(Uri.parse(mUrl).getQueryParameter("DropLink"));
                if (1 == list.size()) {
                    mTxvOrder.setVisibility(View.GONE);
                } else {
                    mTxvOrder.setText(list.get(0).getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // In this mode the status and order rows are hidden instead.
            view.findViewById(R.id.lin_product_state).setVisibility(View.GONE);
            view.findViewById(R.id.lin_product_order).setVisibility(View.GONE);
        }

        // In both modes, the whole order row is hidden when DropLink gives null or at most one
        // item. For example, a single entry hides the label above and also hides the row here.
        try {
            List<NavItemRespEntity> listOrder = DropDownLinkUtils.obtainDropDownItems(Uri.parse(mUrl).getQueryParameter("DropLink"));
            if (null == listOrder || listOrder.size() <= 1) {
                view.findViewById(R.id.lin_product_order).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //update the search hint text.
        if (!TextUtils.isEmpty(mUrl)) {
            try {
                // The hint is replaced only when SearchTip is present and not empty. Otherwise the
                // layout's hint stays.
                String SearchTip = Uri.parse(mUrl).getQueryParameter("SearchTip");
                if (!TextUtils.isEmpty(SearchTip)) {
                    mEdtInput.setHint(SearchTip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The confirm and reset buttons are not wired here, because they live in the tag dialog
        // and handleTagAction attaches them to this same listener.
        mEdtInput.addTextChangedListener(mTextWatcher);
        mTxvSearch.setOnClickListener(mClickListener);
        view.findViewById(R.id.lin_product_category).setOnClickListener(mClickListener);
        view.findViewById(R.id.lin_product_state).setOnClickListener(mClickListener);
        view.findViewById(R.id.lin_product_tags).setOnClickListener(mClickListener);
        view.findViewById(R.id.lin_product_crop).setOnClickListener(mClickListener);
        view.findViewById(R.id.lin_product_order).setOnClickListener(mClickListener);
    }


    /**
     * Keeps mSearchWord equal to the trimmed input after every edit. Because of this, a reload
     * from any filter row uses the current text even if the search button was never pressed.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mSearchWord = mEdtInput.getText().toString().trim();
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @SuppressLint("InflateParams")
        @Override
        public void onClick(View v) {
            // One listener serves the bar rows and the tag dialog's buttons, and it dispatches on
            // the view id.
            switch (v.getId()) {
                case R.id.txv_product_search:
                    handleSearchAction();
                    break;
                //Category
                case R.id.lin_product_category:
                    handleCategoryAction();
                    break;
                //状态
                case R.id.lin_product_state:
                    handleStatusAction();
                    break;
                //标签
                case R.id.lin_product_tags:
                    handleTagAction();
                    break;
                //供应商
                case R.id.lin_product_crop:
                    handleCropAction(false);
                    break;
                //排序
                case R.id.lin_product_order:
                    handleOrderAction();
                    break;
                // Confirms the tag choice: it reloads with the mTags built while ticking tags,
                // then closes the dialog.
                case R.id.txv_sure:
                    loadUrl(mWebView);
                    closeShowDialog();
                    break;
                // Clears the tag filter and sets the row label back to "更多" without reloading. The
                // new filter takes effect on the next confirm or on any other reload. The adapters
                // are null-checked because they exist only after the tag dialog has been opened.
                case R.id.txv_reset:
                    mTags = "";
                    mListSelectTags.clear();
                    mTxvTags.setText("更多");
                    if (null != mAdapterTagsLevelTwo) {
                        // Position -1 highlights no row. A fresh empty list is passed so that no
                        // tag stays ticked.
                        mAdapterTagsLevelTwo.setSelectPosition(-1, new ArrayList<ProductTagsEntity>(), false);
                        mAdapterTagsLevelTwo.notifyDataSetChanged();
                    }

                    if (null != mAdapterTagsLevelOne) {
                        mAdapterTagsLevelOne.setSelectPosition(-1, new ArrayList<ProductTagsEntity>(), true);
                        mAdapterTagsLevelOne.notifyDataSetChanged();
                    }

                    break;
            }
        }
    };

    /**
     * Requests the category tree once the view is created, and only when a category URL was given.
     * Both a successful non-empty body and a failure message go to the same parser, whose
     * try/catch absorbs anything that is not the expected JSON.
     */
    private void requestProductsCategory() {
        if (!TextUtils.isEmpty(mCategoryUrl)) {
            new DataRequestCreator().setReqeustUrl(mCategoryUrl).setCallBack(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (null != responseInfo) {
                        String responseStr = responseInfo.result;
                        if (!TextUtils.isEmpty(responseStr)) {
                            handleCategoryResponseResult(responseStr);
                        }
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    handleCategoryResponseResult(s);
                }
            }).commit();
        }
    }

    /**
     * The Data field is read as text and parsed as an array. When Data is missing, optString gives
     * "" and the JSONArray constructor throws; the exception is caught and mListCategory keeps its
     * entries.
     */
    private void handleCategoryResponseResult(String responseStr) {
        try {
            JSONObject jsonResponse = new JSONObject(responseStr);
            JSONArray jsonObjects = new JSONArray(jsonResponse.optString("Data"));
            resolveCategoryData(mListCategory, jsonObjects);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively turns each object's Id, Name and TagCategoryId into an entity and its Childs
     * array into child entities. For example, [{Id:1,Name:"A",Childs:[{Id:2,Name:"B",Childs:[]}]}]
     * gives A with one child B. A null or empty array ends the recursion. An object without Childs
     * makes getJSONArray throw, which aborts the whole parse, and entries added before that
     * remain.
     */
    @SuppressWarnings("unchecked")
    private void resolveCategoryData(List<ProductCategoryEntity> listData, JSONArray jsonObjects) throws Exception {
        if (null == jsonObjects || 0 == jsonObjects.length()) {
            return;
        }
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonObjects.opt(i);
            ProductCategoryEntity levelEntity = new ProductCategoryEntity();
            levelEntity.setId(jsonObject.optInt("Id"));
            levelEntity.setText(jsonObject.optString("Name"));
            levelEntity.setTagCategoryID(jsonObject.optString("TagCategoryId"));
            List<ProductCategoryEntity> childs = new ArrayList<ProductCategoryEntity>();
            JSONArray childArray = jsonObject.getJSONArray("Childs");
            resolveCategoryData(childs, childArray);
            levelEntity.setChilds(childs);
            listData.add(levelEntity);
        }

    }


    /**
     * The keyboard is hidden through the application context's input method service. The text is
     * re-read even though the watcher tracks it, and then the page is reloaded.
     */
    private void handleSearchAction() {
        InputMethodManager imm = (InputMethodManager) ProjectApplication.getsInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtInput.getWindowToken(), 0);
        mSearchWord = mEdtInput.getText().toString().trim();
        loadUrl(mWebView);
    }

    @SuppressLint("InflateParams")
    private void handleCategoryAction() {
        // Returns until the category request has filled the tree, so the row does nothing before
        // then.
        if (null == mListCategory || 0 == mListCategory.size()) {
            return;
        }
        Activity activity = getActivity();
        mDialog = new Dialog(activity, R.style.ProjectDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_product_category, null);
        mLsvLevelOne = (ListView) view.findViewById(R.id.lsv_category_level_1);
        mLsvLevelTwo = (ListView) view.findViewById(R.id.lsv_category_level_2);
        // Hides the confirm/reset button row, which only the tag dialog uses.
        view.findViewById(R.id.lin_product_category_btn).setVisibility(View.GONE);

        // The level-one adapter gets mListCategory once, at creation. Categories that arrive later
        // are not pushed into it.
        if (null == mAdapterCategoryLevelOne) {
            mAdapterCategoryLevelOne = new ProductCategoryAdapter(activity, mLevelOneCategoryClickImpl);
            mAdapterCategoryLevelOne.refreshData(mListCategory);
        }


        if (null == mAdapterCategoryLevelTwo) {
            mAdapterCategoryLevelTwo = new ProductCategoryAdapter(activity, mLevelTwoCategoryClickImpl);
        }
        mLsvLevelOne.setAdapter(mAdapterCategoryLevelOne);
        mLsvLevelTwo.setAdapter(mAdapterCategoryLevelTwo);

        // The dialog is pinned to the top and moved down to just below the category row, and its
        // height fills the rest of the screen. For example, a row at screen y 200 that is 120 px
        // tall at density 3 gives y = 200 + 120 + 3 = 323, and on a 1920 px screen the height is
        // 1920 - 323 = 1597.
        mDialog.setContentView(view);
        mDialog.getWindow().setGravity(Gravity.TOP);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int[] location = new int[2];
        View targetView = getView().findViewById(R.id.lin_product_category);
        targetView.getLocationOnScreen(location);
        int y = location[1] + targetView.getHeight() + (int) (1 * getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = width;
        params.height = height - y;
        params.y = y;

        // The transparent area is given a height of half the screen width, for example 540 px on a
        // 1080 px wide screen. Tapping it closes the dialog.
        View viewTakeplace = view.findViewById(R.id.view_transparent);
        viewTakeplace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 2));
        viewTakeplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShowDialog();
            }
        });


        mDialog.getWindow().setAttributes(params);
        mDialog.getWindow().setWindowAnimations(R.style.DialogAnimSlideTop);
        // Both the outside-tap cancel and closeShowDialog end in onDismiss, which puts every arrow
        // back down.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetIndicatorArrow();
            }
        });
        mDialog.show();
        // Flips the category arrow up while the dialog is open.
        ImageView imv = (ImageView) getView().findViewById(R.id.imv_product_category_arrow);
        imv.setImageResource(R.drawable.ic_arrow_up);
        // In union mode, the proxy ids are fetched again on each opening, for the supplier
        // currently chosen.
        if (mIsUnionProduct) {
            readProxyCategoryIds();
        }
    }

    /**
     * Any category click first clears the tag selection and mTags, because the tags offered depend
     * on the category. At the end, the shared proxy id list is handed to both category adapters
     * again.
     */
    private void responseCategoryAction(int position, ProductCategoryEntity entity, ProductCategoryAdapter currentAdapter, ProductCategoryAdapter nextLevelAdapter) {
        if (null == entity) {
            return;
        }
        currentAdapter.setSelectPosition(position);
        mListSelectTags.clear();
        mTags = "";
        // A leaf, or any level-two entry (there is no third list), ends the choice: it closes the
        // dialog, sets the label and id, reloads, and empties the next level. A level-one node
        // with children only fills the next level.
        if (null == entity.getChilds() || 0 == entity.getChilds().size() || null == nextLevelAdapter) {
            closeShowDialog();
            if ("全部".equals(entity.getText()) && null != mFirstLevelCategoryEnitty) {
                mTxvCategory.setText("全部");
            } else {
                mTxvCategory.setText(entity.getText());
            }
            // The integer id becomes the category slot of the search query, for example 12 becomes
            // "12".
            mCategoryID = String.valueOf(entity.getId());
            loadUrl(mWebView);
            if (null != nextLevelAdapter) {
                nextLevelAdapter.refreshData(new ArrayList<ProductCategoryEntity>());
            }

        } else {
            // Only reached from level one, with a parent that has children. The children replace
            // level two, and nothing is reloaded yet.
            nextLevelAdapter.refreshData(entity.getChilds());
        }

        if (null != mAdapterCategoryLevelTwo) {
            mAdapterCategoryLevelTwo.setProxyIds(mProxyCategoryIds);
        }

        if (null != mAdapterCategoryLevelOne) {
            mAdapterCategoryLevelOne.setProxyIds(mProxyCategoryIds);
        }

    }

    /**
     * Clears the ids and passes the empty list to both adapters before any request is made, so
     * stale ids are dropped while the reply is pending. It requests only when a supplier is chosen
     * and posts that supplier id as CorpId. A failed request leaves the list empty.
     */
    private void readProxyCategoryIds() {
        mProxyCategoryIds.clear();
        if (null != mAdapterCategoryLevelTwo) {
            mAdapterCategoryLevelTwo.setProxyIds(mProxyCategoryIds);
        }

        if (null != mAdapterCategoryLevelOne) {
            mAdapterCategoryLevelOne.setProxyIds(mProxyCategoryIds);
        }

        if (!TextUtils.isEmpty(mCrop)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("CorpId", mCrop);

            new DataRequestCreator().setReqeustUrl(ProjectConstants.Url.API_PRODUCT_CATEGORY_PROXY).setRequestParams(params)
                    .setCallBack(new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (null != responseInfo) {
                                String responseStr = responseInfo.result;
                                if (!TextUtils.isEmpty(responseStr)) {
                                    List<String> ids = new ArrayList<String>();
                                    try {
                                        JSONObject jsonResponse = new JSONObject(responseStr);
                                        JSONArray jsonObjects = new JSONArray(jsonResponse.optString("Data"));
                                        for (int i = 0; i < jsonObjects.length(); i++) {
                                            // Each element is kept in its string form, so a number
                                            // such as 12 becomes "12".
                                            ids.add(jsonObjects.opt(i).toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The shared list is cleared and refilled in place rather than
                                    // replaced. A parse error part-way through keeps the ids read
                                    // before it.
                                    mProxyCategoryIds.clear();
                                    mProxyCategoryIds.addAll(ids);

                                    if (null != mAdapterCategoryLevelOne) {
                                        mAdapterCategoryLevelOne.setProxyIds(mProxyCategoryIds);
                                    }

                                    if (null != mAdapterCategoryLevelTwo) {
                                        mAdapterCategoryLevelTwo.setProxyIds(mProxyCategoryIds);
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    }).commit();
        }
    }

    /**
     * Requested on every view creation, with no URL check. The list is cleared only when a
     * non-empty reply arrives, so a reply replaces the previous tree and a failure leaves it
     * untouched.
     */
    private void requestReadAllTags() {
        new DataRequestCreator().setReqeustUrl(ProjectConstants.Url.API_READALLTAG).setCallBack(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (null != responseInfo) {
                    String responseStr = responseInfo.result;
                    if (!TextUtils.isEmpty(responseStr)) {
                        mListAllTags.clear();
                        try {
                            JSONObject jsonResponse = new JSONObject(responseStr);
                            JSONArray jsonObjects = new JSONArray(jsonResponse.optString("Data"));
                            resolveTagData(mListAllTags, jsonObjects, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        }).commit();
    }

    /**
     * Opens even when no tags match, showing the empty panel in place of the lists. Fresh adapters
     * are built each time, level two is prefilled with the first group's children, and the current
     * selection is passed in as copies of mListSelectTags so the adapters do not share the field's
     * list.
     */
    @SuppressLint("InflateParams")
    private void handleTagAction() {
        List<ProductTagsEntity> listTags = getProductTagsByCategoryID();
        Activity activity = getActivity();
        mDialog = new Dialog(activity, R.style.ProjectDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_product_category, null);
        mLsvLevelOne = (ListView) view.findViewById(R.id.lsv_category_level_1);
        mLsvLevelTwo = (ListView) view.findViewById(R.id.lsv_category_level_2);

        // These two buttons exist only in this dialog and use the shared listener's confirm and
        // reset cases.
        view.findViewById(R.id.txv_sure).setOnClickListener(mClickListener);
        view.findViewById(R.id.txv_reset).setOnClickListener(mClickListener);
        if (listTags.size() == 0) {
            view.findViewById(R.id.lin_category_empty).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lin_category_content).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.lin_category_empty).setVisibility(View.GONE);
            view.findViewById(R.id.lin_category_content).setVisibility(View.VISIBLE);
        }
        mAdapterTagsLevelOne = new ProductTagAdapter(activity, mLevelOneTagsClickImpl);
        mAdapterTagsLevelOne.refreshData(listTags);

        mAdapterTagsLevelTwo = new ProductTagAdapter(activity, mLevelTwoTagsClickImpl);

        if (null != listTags && 0 != listTags.size()) {
            ProductTagsEntity item = listTags.get(0);
            if (null != item.getTags() && 0 != item.getTags().size()) {
                mAdapterTagsLevelTwo.refreshData(item.getTags());
            }
        }

        mLsvLevelOne.setAdapter(mAdapterTagsLevelOne);
        mLsvLevelTwo.setAdapter(mAdapterTagsLevelTwo);

        // Level one highlights position 0 to match the group whose children were preloaded into
        // level two.
        mAdapterTagsLevelOne.setSelectPosition(0, new ArrayList<>(mListSelectTags), true);
        mAdapterTagsLevelTwo.setSelectPosition(-1, new ArrayList<>(mListSelectTags), false);

        mDialog.setContentView(view);
        mDialog.getWindow().setGravity(Gravity.TOP);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int[] location = new int[2];
        // Anchored below the category row, just like the category dialog.
        View targetView = getView().findViewById(R.id.lin_product_category);
        targetView.getLocationOnScreen(location);
        int y = location[1] + targetView.getHeight() + (int) (1 * getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = width;
        params.height = height - y;
        params.y = y;

        View viewTakeplace = view.findViewById(R.id.view_transparent);
        viewTakeplace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 2));
        viewTakeplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShowDialog();
            }
        });
        mDialog.getWindow().setAttributes(params);
        mDialog.getWindow().setWindowAnimations(R.style.DialogAnimSlideTop);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetIndicatorArrow();

            }
        });
        mDialog.show();
        ImageView imv = (ImageView) getView().findViewById(R.id.imv_product_tags_arrow);
        imv.setImageResource(R.drawable.ic_arrow_up);
    }

    /**
     * Returns an empty list when the level-one category is named "全部" or no category has been
     * chosen. Otherwise it uses the level-two TagCategoryID, and falls back to the level-one Id
     * when that is empty or "0". Tags with CategoryId 0 are kept for every category. For example,
     * level-two TagCategoryID "0" and level-one Id 7 give "7": tags with CategoryId 7 or 0 are
     * kept and tags with 5 are dropped.
     */
    private List<ProductTagsEntity> getProductTagsByCategoryID() {
        List<ProductTagsEntity> result = new ArrayList<ProductTagsEntity>();
        String selctedCategoryName = "";
        //judge is the category 全部
        if (null != mFirstLevelCategoryEnitty) {
            selctedCategoryName = mFirstLevelCategoryEnitty.getText();
        }
        if ("全部".equals(selctedCategoryName)) {

        } else {
            String selectedCategoryID = "";
            if (null != mSecondLevelCategoryEntity) {
                selectedCategoryID = mSecondLevelCategoryEntity.getTagCategoryID();
            }

            if (TextUtils.isEmpty(selectedCategoryID) || "0".equals(selectedCategoryID)) {
                if (null != mFirstLevelCategoryEnitty) {
                    selectedCategoryID = mFirstLevelCategoryEnitty.getId() + "";
                }
            }

            if (!TextUtils.isEmpty(selectedCategoryID) && !"0".equals(selectedCategoryID)) {
                try {
                    for (ProductTagsEntity tags : mListAllTags) {
                        int categoryID = tags.getCategoryId();
                        if (0 == categoryID) {
                            result.add(tags);
                        } else {
                            if (!selectedCategoryID.equals(String.valueOf(categoryID))) {
                                continue;
                            }
                            result.add(tags);
                        }
                    }
                } catch (Exception e) {

                }
            }

        }

        return result;
    }

    /**
     * Builds the tag tree recursively from CategoryId, Name, No and the child array Tags. Each
     * field is set in its own try, so one bad field does not drop the entry. When Tags is missing,
     * getJSONArray throws, the exception is caught, and setTags is skipped.
     */
    @SuppressWarnings("unchecked")
    private void resolveTagData(List<ProductTagsEntity> listData, JSONArray jsonObjects, String parentNo) {
        if (null == jsonObjects || 0 == jsonObjects.length()) {
            return;
        }
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonObjects.opt(i);
            ProductTagsEntity levelEntity = new ProductTagsEntity();
            try {
                levelEntity.setCategoryId(jsonObject.optInt("CategoryId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                levelEntity.setName(jsonObject.optString("Name"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A child with an empty No takes its parent's No. For example, a parent "A10"
                // passes "A10" to a child that has no No of its own.
                String no = jsonObject.optString("No");
                if (TextUtils.isEmpty(no)) {
                    no = parentNo;
                }
                levelEntity.setNo(no);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List<ProductTagsEntity> childs = new ArrayList<ProductTagsEntity>();
                JSONArray childArray = jsonObject.getJSONArray("Tags");
                resolveTagData(childs, childArray, levelEntity.getNo());
                levelEntity.setTags(childs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            listData.add(levelEntity);
        }

    }

    /**
     * Only a level-two click, where nextLevelAdapter is null, first drops the selected tags whose
     * No matches an entry in the adapter's toRemoveEntityList. Then a clicked entry without
     * children is toggled in the selection. A level-one group with children only fills level two;
     * any other click rebuilds mTags. The page itself reloads only on confirm.
     */
    private void responseTagsAction(int position, ProductTagsEntity entity,
                                    ProductTagAdapter currentAdapter, ProductTagAdapter nextLevelAdapter, List<ProductTagsEntity> toRemoveEntityList) {
        if (null == entity) {
            return;
        }

        if (null == nextLevelAdapter && null != toRemoveEntityList && 0 != toRemoveEntityList.size()) {
            List<ProductTagsEntity> temp = new ArrayList<ProductTagsEntity>();
            for (int i = 0; i < toRemoveEntityList.size(); i++) {
                ProductTagsEntity item1 = toRemoveEntityList.get(i);
                for (int j = 0; j < mListSelectTags.size(); j++) {
                    ProductTagsEntity item2 = mListSelectTags.get(j);
                    // Entries are matched by No, not by identity, so an equal No from another
                    // entity object counts as the same tag.
                    if (item2.getNo().equals(item1.getNo())) {
                        temp.add(item2);
                    }
                }
            }
            mListSelectTags.removeAll(temp);
        }

        boolean isClearPrevious = (null == entity.getTags() || 0 == entity.getTags().size());
        if (isClearPrevious) {
            if (isContainTag(entity)) {
                mListSelectTags.remove(entity);
            } else {
                mListSelectTags.add(entity);
            }
        }

        if (null != entity.getTags() && 0 != entity.getTags().size() && null != nextLevelAdapter) {
            nextLevelAdapter.refreshData(entity.getTags());
        } else {
            // mTags joins the selected No values with commas and skips any that end in "0". For
            // example, selected "11", "20" and "12" give "11,12".
            mTags = "";
            for (int i = 0; i < mListSelectTags.size(); i++) {
                ProductTagsEntity item = mListSelectTags.get(i);
                if (!item.getNo().endsWith("0")) {
                    mTags = mTags.isEmpty() ? item.getNo() : mTags.concat(",").concat(item.getNo());
                }
            }

            // A level-one entry without children empties level two.
            if (null != nextLevelAdapter) {
                nextLevelAdapter.refreshData(new ArrayList<ProductTagsEntity>());
            }
        }
    }

    /**
     * Compares by No, so this toggle and the removal above agree on what counts as the same tag. A
     * null entity gives false.
     */
    private boolean isContainTag(ProductTagsEntity entity) {
        boolean result = false;
        if (null != entity) {
            for (int i = 0; i < mListSelectTags.size(); i++) {
                ProductTagsEntity item = mListSelectTags.get(i);
                if (entity.getNo().equals(item.getNo())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Fetches the status list on every click, and the dialog is built only once the reply arrives.
     * Without a status URL the row does nothing.
     */
    private void handleStatusAction() {
        if (!TextUtils.isEmpty(mStatusUrl)) {
            new DataRequestCreator().setReqeustUrl(mStatusUrl).setCallBack(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (null != responseInfo) {
                        String responseStr = responseInfo.result;
                        if (!TextUtils.isEmpty(responseStr)) {
                            handleproductStatusAction(responseStr);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    handleproductStatusAction(s);
                }
            }).commit();
        }

    }

    /**
     * Reads the ProductOrderStatus array rather than Data. When it is missing, getJSONArray throws
     * and the list stays empty, so no dialog opens.
     */
    @SuppressLint("InflateParams")
    private void handleproductStatusAction(String responseStr) {
        List<StatusEntity> listStatus = new ArrayList<StatusEntity>();
        try {
            JSONObject jsonResponse = new JSONObject(responseStr);
            JSONArray jsonObjects = jsonResponse.getJSONArray("ProductOrderStatus");
            resolveStatusData(listStatus, jsonObjects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A reply that arrives after the page's view is gone opens nothing.
        if (0 != listStatus.size() && null != getView()) {
            Activity activity = getActivity();
            mDialog = new Dialog(activity, R.style.ProjectDialog);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_product_category, null);
            mLsvLevelOne = (ListView) view.findViewById(R.id.lsv_category_level_1);
            mLsvLevelTwo = (ListView) view.findViewById(R.id.lsv_category_level_2);
            mLsvLevelTwo.setVisibility(View.GONE);
            view.findViewById(R.id.lin_product_category_btn).setVisibility(View.GONE);
            // Only the first reply's list reaches the adapter. Later replies are parsed, but the
            // reused adapter keeps its list.
            if (null == mStatusAdapter) {
                mStatusAdapter = new ProductStatusAdapter(activity, mStatusClickImpl);
                mStatusAdapter.refreshData(listStatus);
            }
            mLsvLevelOne.setAdapter(mStatusAdapter);

            mDialog.setContentView(view);
            mDialog.getWindow().setGravity(Gravity.TOP);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int[] location = new int[2];
            // Anchored below the lin_product row rather than the category row.
            View targetView = getView().findViewById(R.id.lin_product);
            targetView.getLocationOnScreen(location);
            int y = location[1] + targetView.getHeight() + (int) (1 * getResources().getDisplayMetrics().density);
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            params.width = width;
            params.height = height - y;
            params.y = y;
            View viewTakeplace = view.findViewById(R.id.view_transparent);
            viewTakeplace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 2));
            viewTakeplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeShowDialog();
                }
            });


            mDialog.getWindow().setAttributes(params);
            mDialog.getWindow().setWindowAnimations(R.style.DialogAnimSlideTop);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resetIndicatorArrow();
                }
            });
            mDialog.show();
            ImageView imv = (ImageView) getView().findViewById(R.id.imv_product_state_arrow);
            imv.setImageResource(R.drawable.ic_arrow_up);
        }
    }


    /**
     * Copies Name and Value for each entry. optString gives "" for a missing Value, which the
     * click handler treats as no status.
     */
    @SuppressWarnings("unchecked")
    private void resolveStatusData(List<StatusEntity> listStatus, JSONArray jsonObjects) {
        if (null == jsonObjects || 0 == jsonObjects.length()) {
            return;
        }
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonObjects.opt(i);
            StatusEntity levelEntity = new StatusEntity();
            levelEntity.setName(jsonObject.optString("Name"));
            levelEntity.setValue(jsonObject.optString("Value"));
            listStatus.add(levelEntity);
        }

    }


    /**
     * DropLink is parsed again on every click. The whole build is inside one try, so any failure
     * is logged and no dialog appears.
     */
    @SuppressLint("InflateParams")
    private void handleOrderAction() {
        try {
            List<NavItemRespEntity> listOrder = DropDownLinkUtils.obtainDropDownItems(Uri.parse(mUrl).getQueryParameter("DropLink"));
            Activity activity = getActivity();
            mDialog = new Dialog(activity, R.style.ProjectDialog);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_product_category, null);
            mLsvLevelOne = (ListView) view.findViewById(R.id.lsv_category_level_1);
            mLsvLevelTwo = (ListView) view.findViewById(R.id.lsv_category_level_2);
            mLsvLevelTwo.setVisibility(View.GONE);
            view.findViewById(R.id.lin_product_category_btn).setVisibility(View.GONE);
            // The order list goes to the adapter only when the adapter is first created.
            if (null == mOrderAdapter) {
                mOrderAdapter = new ProductOrderAdapter(activity, mProductOrderClick);
                mOrderAdapter.refreshData(listOrder);
            }
            mLsvLevelOne.setAdapter(mOrderAdapter);

            mDialog.setContentView(view);
            mDialog.getWindow().setGravity(Gravity.TOP);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int[] location = new int[2];
            View targetView = getView().findViewById(R.id.lin_product);
            targetView.getLocationOnScreen(location);
            int y = location[1] + targetView.getHeight() + (int) (1 * getResources().getDisplayMetrics().density);
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            params.width = width;
            params.height = height - y;
            params.y = y;

            View viewTakeplace = view.findViewById(R.id.view_transparent);
            viewTakeplace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 2));
            viewTakeplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeShowDialog();

                }
            });

            mDialog.getWindow().setAttributes(params);
            mDialog.getWindow().setWindowAnimations(R.style.DialogAnimSlideTop);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resetIndicatorArrow();
                }
            });
            mDialog.show();
            ImageView imv = (ImageView) getView().findViewById(R.id.imv_product_order_arrow);
            imv.setImageResource(R.drawable.ic_arrow_up);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When isCheckCrop is true (at start-up), the reply can only hide the supplier row. When it is
     * false (a row click), the reply opens the supplier dialog. Without a supplier URL nothing is
     * requested, and the row stays visible but inert.
     */
    private void handleCropAction(final boolean isCheckCrop) {
        if (!TextUtils.isEmpty(mCropUrl)) {
            new DataRequestCreator().setReqeustUrl(mCropUrl).setCallBack(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (null != responseInfo) {
                        String responseStr = responseInfo.result;
                        if (!TextUtils.isEmpty(responseStr)) {
                            handleproductCropAction(responseStr, isCheckCrop);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    handleproductCropAction(s, isCheckCrop);
                }
            }).commit();
        }
    }

    /**
     * Parses the Data array of suppliers, then either hides the row, opens the dialog, or does
     * nothing, depending on the count and on isChecked.
     */
    @SuppressLint("InflateParams")
    private void handleproductCropAction(String responseStr, boolean isChecked) {
        List<ProductCropEntity> listCrop = new ArrayList<ProductCropEntity>();
        try {
            JSONObject jsonResponse = new JSONObject(responseStr);
            JSONArray jsonObjects = new JSONArray(jsonResponse.optString("Data"));
            resolveCropData(listCrop, jsonObjects);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When one or no supplier is returned, a click does nothing and the row stays as it is. A
        // reply that arrives after the page's view is gone changes nothing.
        if (listCrop.size() <= 1) {
            if (isChecked && null != getView()) {
                getView().findViewById(R.id.lin_product_crop).setVisibility(View.GONE);
            }
        } else {
            if (!isChecked && null != getView()) {
                Activity activity = getActivity();
                mDialog = new Dialog(activity, R.style.ProjectDialog);
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_product_category, null);
                mLsvLevelOne = (ListView) view.findViewById(R.id.lsv_category_level_1);
                mLsvLevelTwo = (ListView) view.findViewById(R.id.lsv_category_level_2);
                mLsvLevelTwo.setVisibility(View.GONE);
                view.findViewById(R.id.lin_product_category_btn).setVisibility(View.GONE);
                // The supplier list reaches the adapter only on its first creation.
                if (null == mCropAdapter) {
                    mCropAdapter = new ProductCropAdapter(activity, mCropClickImpl);
                    mCropAdapter.refreshData(listCrop);
                }
                mLsvLevelOne.setAdapter(mCropAdapter);

                mDialog.setContentView(view);
                mDialog.getWindow().setGravity(Gravity.TOP);
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                int[] location = new int[2];
                View targetView = getView().findViewById(R.id.lin_product_category);
                targetView.getLocationOnScreen(location);
                int y = location[1] + targetView.getHeight() + (int) (1 * getResources().getDisplayMetrics().density);
                WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                params.width = width;
                params.height = height - y;
                params.y = y;
                View viewTakeplace = view.findViewById(R.id.view_transparent);
                viewTakeplace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 2));
                viewTakeplace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeShowDialog();
                    }
                });
                mDialog.getWindow().setAttributes(params);
                mDialog.getWindow().setWindowAnimations(R.style.DialogAnimSlideTop);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resetIndicatorArrow();
                    }
                });
                mDialog.show();
                ImageView imv = (ImageView) getView().findViewById(R.id.imv_product_crop_arrow);
                imv.setImageResource(R.drawable.ic_arrow_up);
                // In union mode the proxy supplier ids are requested after the dialog is shown,
                // and they reach the adapter whenever the reply lands.
                if (mIsUnionProduct) {
                    readProxyCropIds();
                }
            }
        }
    }

    /**
     * Copies Name and Id for each supplier. optInt gives 0 when Id is missing.
     */
    @SuppressWarnings("unchecked")
    private void resolveCropData(List<ProductCropEntity> listCrop, JSONArray jsonObjects) {
        if (null == jsonObjects || 0 == jsonObjects.length()) {
            return;
        }
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonObjects.opt(i);
            ProductCropEntity levelEntity = new ProductCropEntity();
            levelEntity.setName(jsonObject.optString("Name"));
            levelEntity.setId(jsonObject.optInt("Id"));
            listCrop.add(levelEntity);
        }

    }

    /**
     * Sends no parameters. Unlike the category version, it does not clear earlier ids before the
     * reply, and it passes a new list straight to the supplier adapter.
     */
    private void readProxyCropIds() {
        new DataRequestCreator().setReqeustUrl(ProjectConstants.Url.API_PRODUCT_CROP_PROXY)
                .setCallBack(new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (null != responseInfo) {
                            String responseStr = responseInfo.result;
                            if (!TextUtils.isEmpty(responseStr)) {
                                List<String> ids = new ArrayList<String>();
                                try {
                                    JSONObject jsonResponse = new JSONObject(responseStr);
                                    JSONArray jsonObjects = new JSONArray(jsonResponse.optString("Data"));
                                    for (int i = 0; i < jsonObjects.length(); i++) {
                                        ids.add(jsonObjects.opt(i).toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (null != mCropAdapter) {
                                    mCropAdapter.setProxyIds(ids);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                }).commit();
    }

    /**
     * Setting mDialog to null makes repeated calls skip the dismiss. The arrows are reset even
     * when no dialog is showing, and dismiss also reaches the onDismiss reset.
     */
    private void closeShowDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        resetIndicatorArrow();
    }

    /**
     * Resets all five arrows, so the caller does not need to know which dialog was open. It relies
     * on getView being non-null.
     */
    private void resetIndicatorArrow() {
        ImageView imv = (ImageView) getView().findViewById(R.id.imv_product_category_arrow);
        imv.setImageResource(R.drawable.ic_arrow_bottom);
        imv = (ImageView) getView().findViewById(R.id.imv_product_state_arrow);
        imv.setImageResource(R.drawable.ic_arrow_bottom);
        imv = (ImageView) getView().findViewById(R.id.imv_product_tags_arrow);
        imv.setImageResource(R.drawable.ic_arrow_bottom);
        imv = (ImageView) getView().findViewById(R.id.imv_product_crop_arrow);
        imv.setImageResource(R.drawable.ic_arrow_bottom);
        imv = (ImageView) getView().findViewById(R.id.imv_product_order_arrow);
        imv.setImageResource(R.drawable.ic_arrow_bottom);
    }

    /**
     * Remembers the level-one entity and clears the level-two one, so tag filtering falls back to
     * the level-one id until a level-two entry is picked.
     */
    private ProductCategoryClick mLevelOneCategoryClickImpl = new ProductCategoryClick() {
        @Override
        public void onCategoryItemClick(int position, ProductCategoryEntity entity) {
            mFirstLevelCategoryID = String.valueOf(entity.getId());
            mFirstLevelCategoryEnitty = entity;
            mSecondLevelCategoryEntity = null;
            responseCategoryAction(position, entity, mAdapterCategoryLevelOne, mAdapterCategoryLevelTwo);

        }
    };

    /**
     * Passing null as the next adapter makes responseCategoryAction treat every level-two click as
     * a final choice.
     */
    private ProductCategoryClick mLevelTwoCategoryClickImpl = new ProductCategoryClick() {
        @Override
        public void onCategoryItemClick(int position, ProductCategoryEntity entity) {
            mSecondLevelCategoryEntity = entity;
            responseCategoryAction(position, entity, mAdapterCategoryLevelTwo, null);
        }
    };

    /**
     * After the selection is updated, level one highlights the clicked group and level two
     * highlights nothing. Both get a fresh copy of the selection.
     */
    private ProductTagsClick mLevelOneTagsClickImpl = new ProductTagsClick() {
        @Override
        public void onTagsItemClick(int position, ProductTagsEntity entity, List<ProductTagsEntity> toRemoveEntityList) {
            responseTagsAction(position, entity, mAdapterTagsLevelOne, mAdapterTagsLevelTwo, toRemoveEntityList);
            mAdapterTagsLevelOne.setSelectPosition(position, new ArrayList<ProductTagsEntity>(mListSelectTags), true);
            mAdapterTagsLevelTwo.setSelectPosition(-1, new ArrayList<ProductTagsEntity>(mListSelectTags), false);
        }
    };


    /**
     * The mirror of the level-one handler: level one loses its highlight and level two highlights
     * the clicked position.
     */
    private ProductTagsClick mLevelTwoTagsClickImpl = new ProductTagsClick() {
        @Override
        public void onTagsItemClick(int position, ProductTagsEntity entity, List<ProductTagsEntity> toRemoveEntityList) {
            responseTagsAction(position, entity, mAdapterTagsLevelTwo, null, toRemoveEntityList);
            mAdapterTagsLevelOne.setSelectPosition(-1, new ArrayList<ProductTagsEntity>(mListSelectTags), true);
            mAdapterTagsLevelTwo.setSelectPosition(position, new ArrayList<ProductTagsEntity>(mListSelectTags), false);
        }
    };


    /**
     * Closes first, then sets mStatus and the label. An empty Value restores the "状态" label;
     * otherwise the entry's name is shown. It then reloads and highlights the chosen row.
     */
    private ProductStatusClick mStatusClickImpl = new ProductStatusClick() {
        @Override
        public void onStatusItemClick(int position, StatusEntity entity) {
            closeShowDialog();
            mStatus = entity.getValue();
            String name = entity.getName();
            if (TextUtils.isEmpty(mStatus)) {
                mTxvStatus.setText("状态");
            } else {
                mTxvStatus.setText(name);
            }

            loadUrl(mWebView);
            mStatusAdapter.setSelectPosition(position);
        }
    };


    /**
     * Instead of reloading this web view, the handler passes the entry's URL to the host activity
     * when that activity implements NavPageItem. A URL not starting with "http" is prefixed with
     * URL_HOST; for example, "/list" becomes URL_HOST + "/list".
     */
    private ProductOrderClick mProductOrderClick = new ProductOrderClick() {
        @Override
        public void onOrderItemClick(int position, final NavItemRespEntity entity) {
            closeShowDialog();
            mTxvOrder.setText(entity.getName());
            String url = entity.getUrl();
            if (!url.startsWith("http")) {
                url = ProjectConstants.Url.URL_HOST.concat(url);
            }
            Activity activity = getActivity();
            if (null != activity && activity instanceof NavPageItem) {
                ((NavPageItem) activity).loadNavUrl(url);
            }
            mOrderAdapter.setSelectPosition(position);
        }
    };

    /**
     * Stores the supplier id as a decimal string, for example 5 becomes "5". The same value is
     * sent as CorpId by the next proxy category request, then the page reloads.
     */
    private ProductCropClick mCropClickImpl = new ProductCropClick() {
        @Override
        public void onCropItemClick(int position, ProductCropEntity entity) {
            closeShowDialog();
            mCrop = String.valueOf(entity.getId());
            String name = entity.getName();
            if (TextUtils.isEmpty(mCrop)) {
                mTxvCrop.setText("供应商");
            } else {
                mTxvCrop.setText(name);
            }
            loadUrl(mWebView);
            mCropAdapter.setSelectPosition(position);
        }
    };
}
