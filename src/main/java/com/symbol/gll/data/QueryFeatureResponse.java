package com.symbol.gll.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The features of one license document.
 */
public class QueryFeatureResponse {

    private final List<Feature> mListFeature = new ArrayList<Feature>();

    public List<Feature> getListFeature() {
        return mListFeature;
    }
}
