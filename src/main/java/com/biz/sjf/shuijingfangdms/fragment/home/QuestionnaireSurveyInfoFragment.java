/*
 * Loads the current questionnaire through QuestionnaireSurveyViewModel and fills the info card
 * from it, or swaps the card for an empty notice when the answer is null. The observer is
 * registered before the request is made, and it hides the progress bar whatever the result. The
 * start button opens QuestionnaireSurveyAnswerFragment inside FragmentParentActivity.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.viewmodel.QuestionnaireSurveyViewModel;
import com.biz.util.RxUtil;

/**
 * The current questionnaire: its name, period and introduction, and a button that opens the
 * questions. With no questionnaire only a notice is shown.
 */
public class QuestionnaireSurveyInfoFragment extends BaseLiveDataFragment<QuestionnaireSurveyViewModel> {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so mViewModel is ready when onViewCreated observes it.
        initViewModel(QuestionnaireSurveyViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_survey_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.questionnaire_survey_title);
        TextView tvName = view.findViewById(R.id.tvSurveyName);
        TextView tvTime = view.findViewById(R.id.tvSurveyTime);
        TextView tvContent = view.findViewById(R.id.tvSurveyContent);
        View llSurvey = view.findViewById(R.id.llSurvey);
        View tvEmpty = view.findViewById(R.id.tvSurveyEmpty);

        // Only the fragment class is passed along, so none of the loaded questionnaire data
        // travels with the tap, and each tap opens a new screen.
        RxUtil.click(view.findViewById(R.id.btnSurveyStart)).subscribe(o ->
                FragmentParentActivity.startActivity(getBaseActivity(), QuestionnaireSurveyAnswerFragment.class));

        mViewModel.questionnaireSurvey.observe(this, entity -> {
            setProgressVisible(false);
            // The card and the notice are toggled together so exactly one of them is visible. The
            // early return keeps the text views from reading a null entity.
            llSurvey.setVisibility(entity == null ? View.GONE : View.VISIBLE);
            tvEmpty.setVisibility(entity == null ? View.VISIBLE : View.GONE);
            if (entity == null) {
                return;
            }
            tvName.setText(entity.questionnaireName);
            // The period is a format resource that takes beginTime first and endTime second.
            tvTime.setText(getString(R.string.questionnaire_survey_period, entity.beginTime, entity.endTime));
            tvContent.setText(entity.content);
        });
        // Shown here and hidden again by the observer once the answer arrives.
        setProgressVisible(true);
        mViewModel.getQuestionnaireSurvey();
    }
}
