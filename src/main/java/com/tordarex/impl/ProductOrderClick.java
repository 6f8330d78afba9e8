package com.tordarex.impl;

import com.tordarex.entity.NavItemRespEntity;

/**
 * Receives the tapped order entry together with its position.
 */
public interface ProductOrderClick {
    /**
     * item 点击
     *
     * @param position
     * @param orderEntity
     */
    void onOrderItemClick(int position, NavItemRespEntity orderEntity);
}
