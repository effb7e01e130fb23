/*
 * Wraps the praise count returned after liking a topic in a single Integer that may be null, read
 * through getPraiseNum.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/**
 * 话题点赞：返回点赞的数量
 *
 */

public class PraiseModel implements Serializable {
    private Integer praiseNum;

    public PraiseModel(Integer praiseNum) {
        this.praiseNum = praiseNum;
    }

    public Integer getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(Integer praiseNum) {
        this.praiseNum = praiseNum;
    }
}
