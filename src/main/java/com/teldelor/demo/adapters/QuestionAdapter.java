/*
 * Feeds a RecyclerView with one header row, then one row per entry of items, then one footer row
 * where a new question is typed. getItemViewType classifies each position, onCreateViewHolder
 * inflates the matching layout for that type, and onBindViewHolder casts the holder back using the
 * same position tests, so these three methods must stay in step. Positions are shifted by one
 * around the header. With header and footer on, position 0 is the header, positions 1..n map to
 * items[0..n-1], and position n+1 is the footer. The footer passes its typed text to the listener
 * given to the constructor.
 */
package com.teldelor.demo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.questions.BaseQuestion;
import com.teldelor.demo.models.questions.Question;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be non-null before the adapter is used, because getItemCount, getItemViewType and
     * onBindViewHolder all read it; while the header is on, entries are indexed at position minus
     * one.
     */
    protected List<BaseQuestion> items;
    /**
     * Each flag adds one row to getItemCount and must be true for its position test to be checked
     * at all.
     */
    private boolean mWithHeader = true;
    private boolean mWithFooter = true;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; the values
     * only need to be distinct.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_QUESTION = 1;
    private static final int TYPE_ITEM_ANSWER = 2;
    private static final int TYPE_FOOTER = 3;
    private final long userId;
    private final String title;
    private final OnQuestionAdapterListener listener;

    /**
     * Receives the footer's current text when one of its two buttons is tapped; which method fires
     * depends on whether anonym_button or as_me_button was pressed.
     */
    public interface OnQuestionAdapterListener {
        void onSelectAscAnonym(String text);
        void onSelectAscAsMe(String text);
    }

    /**
     * Holder for the footer row; its listeners are wired once here, when the row is inflated, not
     * on each bind.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final EditText editText;
        private final View ascAnonym;
        private final View ascAsMe;

        public FooterViewHolder(View itemView) {
            super(itemView);
            editText = (EditText)itemView.findViewById(R.id.question_text);
            ascAnonym = itemView.findViewById(R.id.anonym_button);
            ascAnonym.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at tap time, so it is whatever has been typed so far,
                    // possibly empty.
                    listener.onSelectAscAnonym(editText.getText().toString());
                }
            });
            ascAsMe = itemView.findViewById(R.id.as_me_button);
            ascAsMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectAscAsMe(editText.getText().toString());
                }
            });

            // The checkbox gates input: unchecking disables the text field and both buttons, and
            // checking enables them. Until the first change, their enabled state is whatever
            // question_footer declares.
            CheckBox confirmBox = (CheckBox)itemView.findViewById(R.id.confirm_box);
            confirmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editText.setEnabled(isChecked);
                    ascAnonym.setEnabled(isChecked);
                    ascAsMe.setEnabled(isChecked);
                }
            });
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final CacheableExternalImage logoImage;
        public final TextView titleLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.logoImage = (CacheableExternalImage) itemView.findViewById(R.id.logo_image);


            this.titleLabel = (TextView)itemView.findViewById(R.id.title_label);
        }
    }

    /**
     * Question and answer holders only keep the inflated row; binding sets nothing on them.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {

        public QuestionViewHolder(View itemView) {
            super(itemView);

        }
    }

    class AnswerViewHolder extends RecyclerView.ViewHolder {

        public AnswerViewHolder(View itemView) {
            super(itemView);

        }
    }

    public QuestionAdapter(long userId, String title, OnQuestionAdapterListener listener) {
        this.userId = userId;
        this.title = title;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inf = LayoutInflater.from(parent.getContext());


        // Unknown view types fall through to null; getItemViewType only ever returns the four
        // codes above.
        return (viewType == TYPE_ITEM_QUESTION) ? getQuestionView(inf, parent)
                : (viewType == TYPE_ITEM_ANSWER) ? getAnswerView(inf, parent)
                : (viewType == TYPE_HEADER) ? getHeaderView(inf, parent)
                : (viewType == TYPE_FOOTER) ? getFooterView(inf, parent)
                : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header shows an image looked up with the fixed key "visitor" and the constructor's
        // userId, plus the constructor's title.
        if (mWithHeader && isPositionHeader(position)) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            ((HeaderViewHolder) viewHolder).logoImage.setImageSource("visitor", userId);
            holder.titleLabel.setText(title);
        } else if (mWithFooter && isPositionFooter(position)) {
            FooterViewHolder holder = (FooterViewHolder)viewHolder;
        }
        else {
            // the header occupies the first position
            BaseQuestion question = items.get(mWithHeader ? position - 1 : position);
            // Any entry that is a Question uses the question holder; every other BaseQuestion gets
            // the answer holder, matching getItemViewType.
            if (question instanceof Question) {
                QuestionViewHolder holder = (QuestionViewHolder)viewHolder;
            }
            else {
                AnswerViewHolder holder = (AnswerViewHolder)viewHolder;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with both flags on give 5 rows; an empty list still gives 2, with the
        // header at 0 and the footer at 1.
        int s = items.size();
        if (mWithHeader) s++;
        if (mWithFooter) s++;
        return s;
    }

    @Override
    public int getItemViewType(int position) {
        if (mWithHeader && isPositionHeader(position)) return TYPE_HEADER;
        // Header and footer are tested before items is indexed, so the footer position never
        // reaches items.get, where it would be out of range.
        if (mWithFooter && isPositionFooter(position)) return TYPE_FOOTER;

        // Example with the header on: position 2 maps to items[1].
        BaseQuestion question = items.get(mWithHeader ? position - 1 : position);
        return question instanceof Question ? TYPE_ITEM_QUESTION : TYPE_ITEM_ANSWER;

    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private boolean isPositionFooter(int position) {
        // Depends on getItemCount, so the footer always follows the last item as the list size
        // changes.
        return position == getItemCount() - 1;
    }

    private RecyclerView.ViewHolder getFooterView(LayoutInflater inf, ViewGroup parent) {
        FooterViewHolder holder = new FooterViewHolder(inf.inflate(R.layout.question_footer, parent, false));
        return holder;
    }

    private RecyclerView.ViewHolder getHeaderView(LayoutInflater inf, ViewGroup parent) {
        HeaderViewHolder holder = new HeaderViewHolder(inf.inflate(R.layout.question_header, parent, false));
        return holder;
    }

    private RecyclerView.ViewHolder getQuestionView(LayoutInflater inf, ViewGroup parent) {
        QuestionViewHolder holder = new QuestionViewHolder(inf.inflate(R.layout.question_item, parent, false));

        return holder;
    }

    private RecyclerView.ViewHolder getAnswerView(LayoutInflater inf, ViewGroup parent) {
        AnswerViewHolder holder = new AnswerViewHolder(inf.inflate(R.layout.answer_item, parent, false));

        return holder;
    }
}
