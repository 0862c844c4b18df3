/*
 * Shows FaqObject rows in a RecyclerView: setData stores the list and redraws all rows, and
 * onBindViewHolder copies the question and answer at the row's position into the holder's two text
 * views.
 */
package com.belrolin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.model.faq.FaqObject;

import java.util.List;

/**
 * FAQ rows: each question with its answer.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {
    private final Activity mActivity;
    private List<FaqObject> faqList;

    public FaqAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs only after setData, because getItemCount reports 0 while the list is null.
        holder.tvQuestion.setText(faqList.get(position).getQuestion());
        holder.tvAnswer.setText(faqList.get(position).getAnswer());
    }

    @Override
    public int getItemCount() {
        return faqList != null ? faqList.size() : 0;
    }

    /**
     * Keeps the caller's list object itself, so later edits to it appear only after another call
     * here or a notify.
     */
    public void setData(List<FaqObject> faqList) {
        this.faqList = faqList;
        notifyDataSetChanged();
    }

    /**
     * Finds both text views once per inflated row, and recycled rows reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvQuestion;
        private final TextView tvAnswer;

        ViewHolder(View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tvQuestion);
            tvAnswer = itemView.findViewById(R.id.tvAnswer);
        }
    }
}
