package com.tordarex.impl;

import com.tordarex.entity.ProductCropEntity;

/**
 * Receives the tapped crop entry together with its position.
 */
public interface ProductCropClick {
    /**
     * item 点击
     *
     * @param position
     * @param cropEntity
     */
    void onCropItemClick(int position, ProductCropEntity cropEntity);
}
