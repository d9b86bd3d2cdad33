/*
 * Describes one category found for a place: a free-text name, a category type, the providers that
 * reported it and a confidence value. Two objects are equal only when all four fields match.
 * compareTo, however, ranks them by category type alone, following the declaration order of
 * SemanticCategoryType.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SemanticCategory implements Comparable<SemanticCategory> {

    private String categoryName;
    private SemanticCategoryType categoryType;
    /**
     * The first constructor and the setter store the given set as is; the second constructor
     * builds its own one-element HashSet.
     */
    private Set<SemanticProvider> providers;
    private double confidence;

    public SemanticCategory(String categoryName, SemanticCategoryType categoryType, Set<SemanticProvider> providers, double confidence) {
        this.categoryName = categoryName;
        this.categoryType = categoryType;
        this.providers = providers;
        this.confidence = confidence;
    }

    public SemanticCategory(String categoryName, SemanticCategoryType categoryType, SemanticProvider provider, double confidence) {
        this.categoryName = categoryName;
        this.categoryType = categoryType;
        // The resulting set is a mutable HashSet. A null provider becomes a set holding a single
        // null.
        this.providers = new HashSet<>(Arrays.asList(provider));
        this.confidence = confidence;
    }
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public SemanticCategoryType getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(SemanticCategoryType categoryType) {
        this.categoryType = categoryType;
    }

    public Set<SemanticProvider> getProviders() {
        return providers;
    }

    public void setProviders(Set<SemanticProvider> providers) {
        this.providers = providers;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SemanticCategory that = (SemanticCategory) o;

        if (Double.compare(that.confidence, confidence) != 0) return false;
        if (categoryName != null ? !categoryName.equals(that.categoryName) : that.categoryName != null)
            return false;
        if (categoryType != that.categoryType) return false;
        return providers != null ? providers.equals(that.providers) : that.providers == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = categoryName != null ? categoryName.hashCode() : 0;
        result = 31 * result + (categoryType != null ? categoryType.hashCode() : 0);
        result = 31 * result + (providers != null ? providers.hashCode() : 0);
        // Folds the double's 64 bits into an int by XORing the high and low halves, the same way
        // Double.hashCode does.
        temp = Double.doubleToLongBits(confidence);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public int compareTo(SemanticCategory o) {
        int ordinal = this.getCategoryType().ordinal();
        int ordinalOther = o.getCategoryType().ordinal();
        return ordinal > ordinalOther ? 1 : (ordinal < ordinalOther ? -1 : 0);
    }
}
