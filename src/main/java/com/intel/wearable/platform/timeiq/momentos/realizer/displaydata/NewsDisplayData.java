/*
 * Wraps one NewsModel as display data tagged with the NEWS interest type, keeping the base data
 * time of -1. Equality and hash code follow the wrapped model alone, and a null model equals only
 * another null one.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.displaydata;

import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;
import com.intel.wearable.platform.timeiq.news.NewsModel;

/**
 * Display data for news
 *
 */
public class NewsDisplayData extends DisplayData {
    private final NewsModel newsModel;

    /**
     * The model reference is stored as given, null included.
     */
    public NewsDisplayData(NewsModel newsModel){
        this.newsModel = newsModel;
    }

    @Override
    public InterestType getInterestType() {
        return InterestType.NEWS;
    }

    public NewsModel getNewsModel() {
        return newsModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsDisplayData that = (NewsDisplayData) o;

        return newsModel != null ? newsModel.equals(that.newsModel) : that.newsModel == null;

    }

    @Override
    public int hashCode() {
        return newsModel != null ? newsModel.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "NewsDisplayData{" +
                "newsModel=" + newsModel +
                '}';
    }
}
