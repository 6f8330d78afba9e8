/*
 * Fills a list view with status entries in the shared category row layout, with the arrow always
 * hidden. The selected row's text is drawn pressed. A click on a row goes to the
 * ProductStatusClick listener with the position and entity. Data and selection changes both redraw
 * the list.
 */
package com.tordarex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordarex.entity.StatusEntity;
import com.tordarex.impl.ProductStatusClick;
import com.tordarex.muyi.R;

import java.util.ArrayList;
import java.util.List;

public class ProductStatusAdapter extends BaseAdapter {
	private List<StatusEntity> mListData = new ArrayList<StatusEntity>();
	private Context mContext = null;
	private ProductStatusClick mListener = null;
	/**
	 * Index of the row drawn pressed; -1 means none, and refreshData restores it.
	 */
	private int mSelectPosition = -1;

	public ProductStatusAdapter(Context context, ProductStatusClick listener) {
		this.mContext = context;
		this.mListener = listener;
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
		// A fresh row is inflated on each call; only the name, pressed state and click are set.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_product_category, null);
		TextView txv_name = (TextView) view
				.findViewById(R.id.txv_product_category_name);
		ImageView imv_arrow = (ImageView) view
				.findViewById(R.id.imv_product_catogrey_item_arrow);

		try {
			final StatusEntity entity = mListData.get(position);
			txv_name.setText(entity.getName());
			txv_name.setPressed(position == mSelectPosition);
			imv_arrow.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onStatusItemClick(position, entity);
					}
				}
			});
		} catch (Exception e) {
			// Any failure while filling the row is printed, and the row is still returned.
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * A null list is ignored and keeps the rows and selection; otherwise the rows are replaced and
	 * the selection is cleared.
	 */
	public void refreshData(List<StatusEntity> listData) {
		if (listData != null) {
			mSelectPosition = -1;
			mListData.clear();
			mListData.addAll(listData);
			notifyDataSetChanged();
		}
	}

	public void setSelectPosition(int position) {
		mSelectPosition = position;
		notifyDataSetChanged();
	}
}
