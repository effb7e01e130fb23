package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** One node of a topic's flow (TopicDetail.flowList). */
public class FlowList implements Serializable {
    private String nodeCode;

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }
}
