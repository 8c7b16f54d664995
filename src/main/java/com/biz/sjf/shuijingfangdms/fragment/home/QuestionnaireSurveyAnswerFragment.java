/*
 * Walks the user through a questionnaire one question at a time and submits the chosen options.
 * The view model's list of questions is observed, and its first entry is shown. The previous and
 * next click handlers move the 1-based index questionnaireNum, swap entity and refill the adapter
 * with that question's options. Selections for every question are kept in one shared answerMap
 * keyed by option code, so going back restores checked states and the final submit sends every
 * code marked true. Stepping past the last question calls commitAnswer, and its observed result
 * shows a dialog that can only be closed by confirming, which closes the screen.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.QuestionnaireSurveyAnswerEntity;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.QuestionnaireSurveyViewModel;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：问卷调查回答
 */
public class QuestionnaireSurveyAnswerFragment extends BaseLiveDataFragment<QuestionnaireSurveyViewModel> {

    /**
     * Option adapter whose items are the current question's answer beans; each navigation replaces
     * them wholesale with setNewData.
     */
    protected BaseQuickAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private TextView mTvTitle;
    private LinearLayout mLlUpward;
    private LinearLayout mLlDown;

    /** 当前题号（从1开始） */
    private int questionnaireNum;

    /**
     * Question currently shown. The item binder and the click listener read isRadio() from it, so
     * it must be set before options are bound.
     */
    private QuestionnaireSurveyAnswerEntity entity;

    /**
     * All questions from the view model, in display order; entry questionnaireNum - 1 is the one
     * on screen.
     */
    private List<QuestionnaireSurveyAnswerEntity> entityList;

    /**
     * Adapter position of the chosen option in a single-choice question, or null when none. It is
     * reset to null whenever a new option list is loaded, so a position left over from another
     * question is never cleared by mistake.
     */
    private Integer answerNum = null;

    /**
     * Checked state of every option ever bound, keyed by option code and shared by all questions.
     * Entries are never removed, so options that share a code across questions also share one
     * state.
     */
    private HashMap<Integer, Boolean> answerMap = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is created here, before onViewCreated, because initView uses mViewModel
        // right away.
        initViewModel(QuestionnaireSurveyViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_questionnaire_survey_answer_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.questionnaire_survey_title);

        initView();
    }

    private void initView() {

        mRecyclerView = findViewById(R.id.recycler_view);
        mTvTitle = findViewById(R.id.tvTitle);
        mLlUpward = findViewById(R.id.llUpward);
        mLlDown = findViewById(R.id.llDown);

        addItemDecorationLine(mRecyclerView);

        // A code already in answerMap gets its stored state back; an unseen code is recorded as
        // false. After binding, every displayed option therefore has an entry.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<QuestionnaireSurveyAnswerEntity.AnswerBean>(R.layout.home_questionnaire_survey_answer_item,
                (holder, bean) -> {

                    holder.setText(R.id.cbAnswer, bean.getQuestionOption());

                    CheckBox checkBox = holder.getView(R.id.cbAnswer);
                    if (answerMap.keySet().contains(bean.getCode())) {

                        checkBox.setChecked(answerMap.get(bean.getCode()));

                        // When a single-choice question is rebound, remember which position holds
                        // the stored choice so that a later click can clear it.
                        if (entity.isRadio() && answerMap.get(bean.getCode())) {
                            answerNum = holder.getLayoutPosition();
                        }
                    } else {
                        answerMap.put(bean.getCode(), false);

                        checkBox.setChecked(false);
                    }

                    // For single choice, the previous choice is set to false and its row redrawn,
                    // then this option becomes the only true one. Example: tapping position 2
                    // after position 0 stores code0=false, redraws row 0, then sets answerNum=2
                    // and code2=true.
                    checkBox.setOnClickListener(v -> {

                        if (entity.isRadio()) {

                            if (answerNum != null) {
                                QuestionnaireSurveyAnswerEntity.AnswerBean previousAnswer = (QuestionnaireSurveyAnswerEntity.AnswerBean) mAdapter.getItem(answerNum);
                                answerMap.put(previousAnswer.getCode(), false);

                                mAdapter.notifyItemChanged(answerNum);
                            }

                            answerNum = holder.getLayoutPosition();
                            answerMap.put(bean.getCode(), true);
                        } else {

                            // Multiple choice just copies the checkbox's toggled state into the
                            // map.
                            answerMap.put(bean.getCode(), checkBox.isChecked());
                        }
                    });
                }));

        /** 上一题 */
        RxUtil.click(mLlUpward).subscribe(o -> {

            // There is no lower-bound check here; the button is hidden once the index reaches 1.
            questionnaireNum--;

            setTitle(new StringBuffer(getString(R.string.questionnaire_survey_title)).append("（").append(questionnaireNum).append("/").append(entityList.size()).append("）").toString());

            if (questionnaireNum <= 1) {
                mLlUpward.setVisibility(View.GONE);
            } else {
                mLlUpward.setVisibility(View.VISIBLE);
            }

            // Going back from the last question restores the "next" label that the commit label
            // replaced. Example: with 5 questions, going from 5 to 4 matches size - 1.
            if (questionnaireNum == entityList.size() - 1) {
                ((TextView) findViewById(R.id.tvDown)).setText(R.string.questionnaire_survey_down);
            }

            entity = entityList.get(questionnaireNum - 1);

            StringBuffer buffer = new StringBuffer().append(questionnaireNum).append("、").append(entity.getQuestion()).append(getString(entity.isRadio() ? R.string.questionnaire_survey_is_radio : R.string.questionnaire_survey_not_radio));

            mTvTitle.setText(buffer);

            // The binder restores states already in answerMap for the new option list.
            mAdapter.setNewData(entity.getAnswer());

            answerNum = null;
        });

        /** 下一题 */
        RxUtil.click(mLlDown).subscribe(o -> {

            // Moving on requires at least one option of the current question to be marked true in
            // answerMap.
            boolean selected = false;

            for (QuestionnaireSurveyAnswerEntity.AnswerBean bean : entity.getAnswer()) {
                if (answerMap.keySet().contains(bean.getCode())) {
                    if (answerMap.get(bean.getCode())) {
                        selected = true;
                        break;
                    }
                }
            }

            if (!selected) {
                ToastUtils.showLong(getBaseActivity(), R.string.questionnaire_survey_not_select);
                return;
            }

            questionnaireNum++;

            mLlUpward.setVisibility(View.VISIBLE);

            setTitle(new StringBuffer(getString(R.string.questionnaire_survey_title)).append("（").append(questionnaireNum).append("/").append(entityList.size()).append("）").toString());

            // Landing on the last question turns the button into commit. Stepping past it, or any
            // step in a one-question survey, undoes the increment and submits instead. Example:
            // with 3 questions, a click on 3 gives 4 > 3, so the index goes back to 3 and
            // commitAnswer runs.
            if (questionnaireNum == entityList.size()) {
                ((TextView) findViewById(R.id.tvDown)).setText(R.string.common_commit);
            } else if (questionnaireNum > entityList.size() || (entityList.size() == 1)) {
                questionnaireNum--;
                setTitle(new StringBuffer(getString(R.string.questionnaire_survey_title)).append("（").append(questionnaireNum).append("/").append(entityList.size()).append("）").toString());

                commitAnswer();

                return;
            }

            entity = entityList.get(questionnaireNum - 1);

            StringBuffer buffer = new StringBuffer().append(questionnaireNum).append("、").append(entity.getQuestion()).append(getString(entity.isRadio() ? R.string.questionnaire_survey_is_radio : R.string.questionnaire_survey_not_radio));

            mTvTitle.setText(buffer);

            mAdapter.setNewData(entity.getAnswer());

            answerNum = null;
        });

        // Progress is shown before the questions are requested; the list observer and the commit
        // observer both hide it.
        getBaseActivity().setProgressVisible(true);
        mViewModel.getQuestionnaireSurveyAnswerEntityInfo();
        mViewModel.getQuestionnaireSurveyAnswerEntity().observe(this, list -> {

            getBaseActivity().setProgressVisible(false);

            answerNum = null;

            // A null or empty list shows a toast and closes the screen.
            if (Lists.isNotEmpty(list)) {

                questionnaireNum = 1;

                entityList = list;

                setTitle(new StringBuffer(getString(R.string.questionnaire_survey_title)).append("（").append(questionnaireNum).append("/").append(entityList.size()).append("）").toString());

                entity = entityList.get(questionnaireNum - 1);

                StringBuffer buffer = new StringBuffer().append(questionnaireNum).append("、").append(entity.getQuestion()).append(getString(entity.isRadio() ? R.string.questionnaire_survey_is_radio : R.string.questionnaire_survey_not_radio));

                mTvTitle.setText(buffer);

                mAdapter.setNewData(entity.getAnswer());

                // A one-question survey starts with the commit label, because the next click
                // submits straight away.
                if (entityList.size() == 1) {
                    ((TextView) findViewById(R.id.tvDown)).setText(R.string.common_commit);
                }
            } else {
                ToastUtils.showLong(getBaseActivity(), getString(R.string.questionnaire_survey_is_null));

                finish();
            }
        });

        // The dialog cannot be cancelled or dismissed by touching outside it; only its confirm
        // button, which finishes the screen, closes it.
        mViewModel.getCommitAnswer().observe(this, response -> {

            getBaseActivity().setProgressVisible(false);

            ToastUtils.showLong(getBaseActivity(), R.string.common_commit_success);

            Dialog mMessageDialog = HeroDialogUtils.showMessageDialog(getContext(),
                    getString(R.string.common_prompt),
                    getString(R.string.questionnaire_survey_commit_success),
                    getString(R.string.common_confirm),
                    o -> finish()
            );
            mMessageDialog.setCanceledOnTouchOutside(false);
            mMessageDialog.setCancelable(false);
        });

    }

    /**
     * Gathers the codes from every question that are marked true into a comma-separated string.
     * Example: {3=true, 5=false, 8=true} gives "3,8". The order follows HashMap iteration, not
     * question order.
     */
    private void commitAnswer() {

        getBaseActivity().setProgressVisible(true);

        StringBuffer buffer = new StringBuffer();

        for (Map.Entry<Integer, Boolean> entry : answerMap.entrySet()) {
            if (entry.getValue()) {
                buffer.append(entry.getKey());
                buffer.append(",");
            }
        }

        // Removes the trailing comma left by the loop.
        buffer.deleteCharAt(buffer.length() - 1);
        mViewModel.getCommitAnswerInfo(buffer.toString());
    }

    /**
     * Leaving asks for confirmation first. Cancel does nothing, and only confirm finishes the
     * screen.
     */
    @Override
    public boolean onBackPressed() {

        HeroDialogUtils.showMessageDialog(getActivity(), getString(R.string.common_prompt),
                getString(R.string.questionnaire_survey_backpressed),
                getString(R.string.common_cancel),
                getString(R.string.common_confirm),
                o -> {
                }, o -> {
                    finish();
                }
        );

        return false;
    }
}
