/*
 * A Serializable holder of one vote: id, name, a multiple-choice flag, an expiry flag, an
 * option-id string, a total count, a point value and a list of Option.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;
import java.util.List;

/** A vote with its options. */
public class VoteModel implements Serializable {
    /**
     * A boxed Integer, so it may be null, while totalNum and point are primitives that default to
     * 0.
     */
    private Integer voteId;
    private String voteName;
    private String multChoice;
    private String isExpired;
    /**
     * Option ids are packed into one String rather than a list; any splitting is left to callers.
     */
    private String optionIds;
    /**
     * Each Option carries its own num count; nothing here keeps totalNum in step with those
     * counts.
     */
    private int totalNum;
    private int point;
    /**
     * The setter stores the list reference as given, without copying it.
     */
    private List<Option> options;

    public Integer getVoteId() {
        return voteId;
    }

    public void setVoteId(Integer voteId) {
        this.voteId = voteId;
    }

    public String getVoteName() {
        return voteName;
    }

    public void setVoteName(String voteName) {
        this.voteName = voteName;
    }

    public String getMultChoice() {
        return multChoice;
    }

    public void setMultChoice(String multChoice) {
        this.multChoice = multChoice;
    }

    public String getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(String isExpired) {
        this.isExpired = isExpired;
    }

    public String getOptionIds() {
        return optionIds;
    }

    public void setOptionIds(String optionIds) {
        this.optionIds = optionIds;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }
}
