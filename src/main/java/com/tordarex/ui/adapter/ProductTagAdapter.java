/*
 * Fills a list view with one level of product tags, giving each row two separate marks. Pressed
 * text shows selection, and a gray background shows the row at mPosition. On the first level, a
 * row counts as selected when any of its child tags is in the selected list under a name other
 * than "全部", or when it has no children. On other levels, a row is selected when a selected tag
 * has the same no and typeNo. A click on a row goes to the listener with the position, the entity
 * and the whole list.
 */
package com.tordarex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordarex.entity.ProductTagsEntity;
import com.tordarex.impl.ProductTagsClick;
import com.tordarex.muyi.R;

import java.util.ArrayList;
import java.util.List;

public class ProductTagAdapter extends BaseAdapter {


	private List<ProductTagsEntity> mListData = new ArrayList<ProductTagsEntity>();
	private Context mContext = null;
	private ProductTagsClick mListener = null;
	/**
	 * The selected tags used by both checks. After setSelectPosition this is the caller's own list
	 * object.
	 */
	private List<ProductTagsEntity> mSelctTags = new ArrayList<ProductTagsEntity>();
	/**
	 * Row drawn with the gray background; -1 means none, and refreshData leaves it as it is.
	 */
	private int mPosition = -1;
	/**
	 * Chooses which selection check getView uses for the pressed state.
	 */
	private boolean mIsFirstLevel = false;

	public ProductTagAdapter(Context context, ProductTagsClick listener) {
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
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_product_category, null);
		TextView txv_name = (TextView) view
				.findViewById(R.id.txv_product_category_name);
		ImageView imv_arrow = (ImageView) view
				.findViewById(R.id.imv_product_catogrey_item_arrow);

		try {
			final ProductTagsEntity entity = mListData.get(position);
			txv_name.setText(entity.getName());
			if (mIsFirstLevel) {
				txv_name.setPressed(isChildTagsSelect(entity));
			} else {
				txv_name.setPressed(isTagSelect(entity));
			}
			if(position==mPosition) {
			    view.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
			}else{
			    view.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
			}
			// A null or empty child list hides the arrow.
			boolean hasChildren = entity.getTags() != null && entity.getTags().size() != 0;
			imv_arrow.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// Passes the adapter's own list rather than a copy.
						mListener.onTagsItemClick(position, entity,mListData);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void refreshData(List<ProductTagsEntity> listData) {
		if (listData != null) {
			// Clears the selected tags in place, and that list may be the one the caller passed to
			// setSelectPosition.
			mSelctTags.clear();
			mListData.clear();
			mListData.addAll(listData);
			notifyDataSetChanged();
		}
	}

	public void setSelectPosition(int position,
			List<ProductTagsEntity> selctTags, boolean isFirstLevel) {
		mIsFirstLevel = isFirstLevel;
		// Passing -1 keeps the current highlighted row, so a caller can change only the selection
		// and the level.
		if (-1 != position) {
			mPosition = position;
		}
		// Stored by reference, so a later refreshData empties this same list for the caller too.
		mSelctTags = selctTags;
		notifyDataSetChanged();
	}

	/**
	 * Example: a tag with children numbered "1" and "2" is selected when the selected list holds a
	 * tag numbered "2" named anything but "全部". A tag with no children always counts as selected.
	 */
	private boolean isChildTagsSelect(ProductTagsEntity entity) {
		boolean isSelected = false;
		List<ProductTagsEntity> childTags = entity.getTags();
		if (childTags == null || childTags.size() == 0) {
			isSelected = true;
		} else {
		    if(mIsFirstLevel){
		        for(int i=0;i<mSelctTags.size();i++){
		            ProductTagsEntity selectItem = mSelctTags.get(i);
		            for(int j = 0;j<childTags.size();j++){
		                ProductTagsEntity item = childTags.get(j);
		                // 一级标签以子Tag选择状态判断
		                if ( item.getNo().equals(selectItem.getNo())) {
		                    // A match named "全部" leaves the result false and the search goes on,
		                    // so only a match under another name stops it.
		                    if( "全部".equals(selectItem.getName())){
		                        isSelected = false;
		                    }else{
		                        isSelected = true;
		                        break; 
		                    }
		                }
		            }
		            if(isSelected)
		                break;
		        }
		    }else{
		        isSelected = false;
		    }
		}
		return isSelected;
	}

	/**
	 * A row matches only when both its no and its typeNo equal those of one selected tag. Null or
	 * empty selections give false.
	 */
	private boolean isTagSelect(ProductTagsEntity entity) {
		boolean isSelected = false;
		if (mSelctTags == null || mSelctTags.size() == 0) {
			isSelected = false;
		} else {
			for (int i = 0; i < mSelctTags.size(); i++) {
				ProductTagsEntity item = mSelctTags.get(i);
				if (item.getNo().equals(entity.getNo()) && item.getTypeNo()==entity.getTypeNo()) {
					isSelected = true;
					break;
				}
			}
		}
		return isSelected;
	}
}
