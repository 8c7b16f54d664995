/*
 * Empty marker class with no members or data.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine

class HistoricRecordsDocumentsFilterEvent
