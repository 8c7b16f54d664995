/*
 * Immutable pair of counts set at construction.
 */
package com.biz.sjf.shuijingfangdms.event;

public class DeleteIncompleteTaskEvent {

    private int boxNum;
    private int caseNum;

    public DeleteIncompleteTaskEvent(int boxNum, int caseNum) {
        this.boxNum = boxNum;
        this.caseNum = caseNum;
    }

    public int getBoxNum() {
        return boxNum;
    }

    public int getCaseNum() {
        return caseNum;
    }

    /**
     * Returns the sum of both counts; for example, 3 and 5 give 8.
     */
    public int getAllNum(){
        return boxNum + caseNum;
    }
}
