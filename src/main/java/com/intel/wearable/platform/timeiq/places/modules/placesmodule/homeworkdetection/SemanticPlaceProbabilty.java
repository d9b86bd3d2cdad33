/*
 * Pairs a cluster with a probability value. Both are set at construction and read through getters,
 * though probability also has package access.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.homeworkdetection;

import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;

public class SemanticPlaceProbabilty {
    private Cluster cluster;
    double probability;

    public SemanticPlaceProbabilty(Cluster cluster, double probability) {
        this.cluster = cluster;
        this.probability = probability;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public double getProbability() {
        return probability;
    }
}
