package com.tordarex.impl;

import com.tordarex.entity.ProductCategoryEntity;

/**
 * Receives the tapped category entry together with its position.
 */
public interface ProductCategoryClick {
    /**
     * item 点击
     *
     * @param position
     * @param categoryEntity
     */
    void onCategoryItemClick(int position, ProductCategoryEntity categoryEntity);
}
