package com.biz.sjf.shuijingfangdms.fragment.home;

import com.biz.base.BaseLiveDataFragment;

/**
 * 描述：问卷调查
 */
public class QuestionnaireSurveyWebFragment extends BaseLiveDataFragment {
}
