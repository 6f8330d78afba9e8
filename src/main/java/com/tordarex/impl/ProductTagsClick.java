package com.tordarex.impl;

import com.tordarex.entity.ProductTagsEntity;

import java.util.List;

/**
 * Besides the tapped tag and its position, the handler also gets the whole tags list.
 */
public interface ProductTagsClick {
    /**
     * item 点击
     *
     * @param position
     * @param tagsEntity
     * @param tagsList
     */
    void onTagsItemClick(int position, ProductTagsEntity tagsEntity, List<ProductTagsEntity> tagsList);
}
