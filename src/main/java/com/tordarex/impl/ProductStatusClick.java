package com.tordarex.impl;

import com.tordarex.entity.StatusEntity;

/**
 * Receives the tapped status entry together with its position.
 */
public interface ProductStatusClick {
    /**
     * item 点击
     *
     * @param position
     * @param statusEntity
     */
    void onStatusItemClick(int position, StatusEntity statusEntity);
}
