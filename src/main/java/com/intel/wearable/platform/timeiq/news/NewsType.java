/*
 * Five news categories; NewsNetworkProvider requests every one in this order.
 */
package com.intel.wearable.platform.timeiq.news;

public enum NewsType {
    TOP_STORIES, WORLD_NEWS, SPORT_NEWS, TECH_NEWS, FINANCIAL_NEWS
}
