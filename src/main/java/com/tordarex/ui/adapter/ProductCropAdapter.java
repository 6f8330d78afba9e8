/*
 * Fills a list view with crops in the same row layout used for categories, without the arrow.
 * Crops whose id is among the proxy ids get a suffix. A click on a row goes to the
 * ProductCropClick listener with the position and entity. Each setter redraws the list after
 * changing state.
 */
package com.tordarex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordarex.entity.ProductCropEntity;
import com.tordarex.impl.ProductCropClick;
import com.tordarex.muyi.R;

import java.util.ArrayList;
import java.util.List;

public class ProductCropAdapter extends BaseAdapter {

	private List<ProductCropEntity> mListData = new ArrayList<ProductCropEntity>();
	private Context mContext = null;
	private ProductCropClick mListener = null;
	/**
	 * Index of the row whose text is drawn pressed; -1 means none, and refreshData restores it.
	 */
	private int mSelectPosition = -1;
    private List<String> mProxyIds = new ArrayList<String>();

	public ProductCropAdapter(Context context, ProductCropClick listener) {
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
		// A fresh row is inflated on each call, from the category row layout.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_product_category, null);
		TextView txv_name = (TextView) view
				.findViewById(R.id.txv_product_category_name);
		ImageView imv_arrow = (ImageView) view
				.findViewById(R.id.imv_product_catogrey_item_arrow);

		try {
			final ProductCropEntity entity = mListData.get(position);
			String name = entity.getName();
            // Ids are compared as strings, so id 7 matches "7" in mProxyIds.
            if(isCropProxy(entity.getId())){
                name += "－已代理";
            }
			txv_name.setText(name);
			// Only the pressed text marks the selection; the row background is left as inflated.
			txv_name.setPressed(position == mSelectPosition);
			imv_arrow.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCropItemClick(position, entity);
					}
				}
			});
		} catch (Exception e) {
			// Any failure while filling the row is printed, and the row is still returned.
			e.printStackTrace();
		}
		return view;
	}
	
	private boolean isCropProxy(int cropId){
        return mProxyIds.contains(String.valueOf(cropId));
    }

	/**
	 * A null list is ignored; otherwise the rows are replaced and the selection is cleared.
	 */
	public void refreshData(List<ProductCropEntity> listData) {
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
	 * Null is ignored; otherwise the given ids replace the previous set.
	 */
	public void setProxyIds(List<String> proxyIds) {
        if(null != proxyIds) {
            mProxyIds.clear();
            mProxyIds.addAll(proxyIds);
            notifyDataSetChanged();
        }
    }
}
