/*
 * Fills a list view with product categories, one row per category. The selected row is
 * highlighted, and categories whose id is in the proxy list get a suffix on their name. A click on
 * a row goes to the ProductCategoryClick listener with the position and entity. refreshData,
 * setSelectPosition and setProxyIds each redraw the list after changing state.
 */
package com.tordarex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordarex.entity.ProductCategoryEntity;
import com.tordarex.impl.ProductCategoryClick;
import com.tordarex.muyi.R;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryAdapter extends BaseAdapter {

	private List<ProductCategoryEntity> mListData = new ArrayList<ProductCategoryEntity>();
	private Context mContext = null;
	private ProductCategoryClick mListener = null;
	/**
	 * Index of the highlighted row; -1 means none, and refreshData restores it.
	 */
	private int mSelectPosition = -1;
	/**
	 * Ids are held as strings, so isProxyCategory converts the int id before comparing.
	 */
	private List<String> mProxyIds = new ArrayList<String>();

	public ProductCategoryAdapter(Context context, ProductCategoryClick listener) {
		mContext = context;
		mListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so every visual state is set explicitly, including a
		// transparent background for unselected rows.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_product_category, null);
		final TextView txv_name = (TextView) view
				.findViewById(R.id.txv_product_category_name);

		final ImageView imv_arrow = (ImageView) view
				.findViewById(R.id.imv_product_catogrey_item_arrow);

		try {
			final ProductCategoryEntity entity = mListData.get(position);
			String name = entity.getText();
            // Example: id 12 matches the string "12" in mProxyIds, and the name gets the suffix.
            if(isProxyCategory(entity.getId())){
                name += "－已代理";
            }
			txv_name.setText(name);
			txv_name.setPressed(position == mSelectPosition);
			if(position==mSelectPosition) {
			    view.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
			}else{
			    view.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
			}
			// The arrow shows only for categories that report children.
			imv_arrow.setVisibility(entity.isHasChildren() ? View.VISIBLE
					: View.GONE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCategoryItemClick(position, entity);
					}
				}
			});

		} catch (Exception e) {
			// Any failure while filling the row is printed, and the partly filled row is still
			// returned.
			e.printStackTrace();
		}
		return view;
	}
	
	private boolean isProxyCategory(int categoryId){
	    return mProxyIds.contains(String.valueOf(categoryId));
	}

	/**
	 * A null list is ignored and keeps the current rows and selection; otherwise the rows are
	 * replaced and the selection is cleared.
	 */
	public void refreshData(List<ProductCategoryEntity> listData) {
		if (null != listData) {
			mSelectPosition = -1;
			mListData.clear();
			mListData.addAll(listData);
			notifyDataSetChanged();
		}
	}

	public void setSelectPosition(int selectPosition) {
		mSelectPosition = selectPosition;
		notifyDataSetChanged();
	}

	/**
	 * Null is ignored; otherwise the given ids replace the previous set and the rows are redrawn
	 * with updated suffixes.
	 */
	public void setProxyIds(List<String> proxyIds) {
		if(null != proxyIds) {
            mProxyIds.clear();
            mProxyIds.addAll(proxyIds);
            notifyDataSetChanged();
        }
	}
}
