package com.zalrolix.repository.model;

import com.google.gson.annotations.SerializedName;

/**
 * One A/B test as the server sends it: the experiment's name and the variant this user is in
 * ("A", "B", ...). Models of tests with more settings extend it; Gson fills the fields.
 */
public class BaseABModel {

    @SerializedName("experiment_name")
    private String experimentName;

    @SerializedName("ab_result")
    private String abResult;

    public String getExperimentName() {
        return experimentName;
    }

    public void setExperimentName(String experimentName) {
        this.experimentName = experimentName;
    }

    public String getAbResult() {
        return abResult;
    }

    public void setAbResult(String abResult) {
        this.abResult = abResult;
    }
}
