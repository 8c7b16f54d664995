/*
 * One question, a flag for single or multiple choice, and its options, all filled from the
 * response because there are no setters.
 */
package com.biz.sjf.shuijingfangdms.entity;

import java.util.List;

/**
 * One questionnaire question with its options. radio true means a single choice.
 */
public class QuestionnaireSurveyAnswerEntity {

    private String question;
    private boolean radio;
    private List<AnswerBean> answer;

    public String getQuestion() {
        return question;
    }

    public boolean isRadio() {
        return radio;
    }

    public List<AnswerBean> getAnswer() {
        return answer;
    }

    /**
     * One option. The code is the key of the chosen answers and is what gets committed.
     */
    public static class AnswerBean {

        private String questionOption;
        /**
         * An int, so a missing code reads as 0, the same as an option whose code really is 0.
         */
        private int code;

        public String getQuestionOption() {
            return questionOption;
        }

        public int getCode() {
            return code;
        }
    }
}
