/*
 * A Serializable holder of one choice: its id, the option text, a subject, a count and an answer
 * flag. VoteModel keeps a list of these.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** One option of a vote or question. */
public class Option implements Serializable {
    /**
     * optionId and num are boxed, so either may be null; unboxing one without a check throws
     * NullPointerException.
     */
    private Integer optionId;
    private String options;
    private String subject;
    private Integer num;
    /**
     * The flag is kept as a String; nothing here converts it to a boolean.
     */
    private String isAnswer;

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }
}
