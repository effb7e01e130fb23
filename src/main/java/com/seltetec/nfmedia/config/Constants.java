package com.seltetec.nfmedia.config;

import com.squareup.okhttp.MediaType;

/**
 * Constants of the new-generation screens: the JSON media type of posted bodies and the topic
 * templates chosen by a flow node's code. The node codes of the templates are assumed (the
 * capture codes node5/6/7/11 are the ones CaptureResultUploadActivity handles).
 */
public class Constants {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public enum TemplateType {
        VOTE("node1"), COMMENT("node2"), SPEEK18("node3"), SPEEK8("node4"), SPEEK_OTHER("node8"),
        CAPTURE("node5", "node6", "node7", "node11");

        private final String[] nodeCodes;

        TemplateType(String... nodeCodes) {
            this.nodeCodes = nodeCodes;
        }

        public static TemplateType getTemplateType(String nodeCode) {
            for (TemplateType type : values()) {
                for (String code : type.nodeCodes) {
                    if (code.equalsIgnoreCase(nodeCode)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }
}
