/*
 * Shows a preview's vocabulary words, then its sentences, then at most one footer item holding all
 * tips, as a single RecyclerView list. The three lists come from the content bean passed to the
 * constructor. getItemCount recomputes the section sizes and stores them in fields.
 * getItemViewType and onBindViewHolder read those fields to map a flat position to a section and
 * an index, so they depend on getItemCount having run first, as RecyclerView does before it asks
 * for view types.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class PreviewMobileContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PreviewMobileContentAdapter";
    private final int sentenceFirstTopMargin;
    private int sentenceTopMargin;
    private Context context;
    /**
     * Section sizes cached by getItemCount: words, sentences, tips (0 or 1), words plus sentences,
     * and the grand total.
     */
    private int countWord;
    private int countSentence;
    private int countTips;
    private int countTipsBeforCount;
    private int countTotal;

    private List<String> vocabularyList;
    private List<String> sentenceList;
    private List<String> tipsList;

    public final int VIEW_TYPE_PREVIEW_CONTENT_WORD = 1;
    public final int VIEW_TYPE_PREVIEW_CONTENT_SENTENCE = 2;
    public final int VIEW_TYPE_PREVIEW_CONTENT_BOTTOM = 3;

    /**
     * A null content leaves all three lists null, and getItemCount then reports zero items.
     */
    public PreviewMobileContentAdapter(Context context, PreviewOldMaterialsEntity.PreviewGoalBean content) {
        this.context = context;
    if (content == null) {
            LogUtil.e(TAG, "className:PreviewMobileContentAdapter methodName:PreviewMobileContentAdapter\tpreview Content data is null");
        } else {

            this.vocabularyList = content.vocabulary;
            this.sentenceList = content.sentence;
            this.tipsList = content.tips;
        }
        Resources resources = context.getResources();
        sentenceFirstTopMargin = (int) resources.getDimension(R.dimen.preview_pad_sentence_top_margin);
    }

    /**
     * Returns the word count stored by the most recent getItemCount call, or 0 if it has not run
     * yet.
     */
    public int getCountWord() {
        return countWord;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_PREVIEW_CONTENT_WORD:
                View view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_preview_mobile_content_word, parent, false);
                holder = new ViewHolderPreviewContentWord(view);
                break;
            case VIEW_TYPE_PREVIEW_CONTENT_SENTENCE:
                View view1 = LayoutInflater.from(context).inflate(R.layout.layout_view_type_preview_mobile_content_sentence, parent, false);
                //保存句子的topMargin值
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view1.getLayoutParams();
                // The cast works because inflating with the parent, without attaching, gives the
                // view the RecyclerView's layout params. Each new sentence holder overwrites this
                // field with the same value from the layout.
                sentenceTopMargin = layoutParams.topMargin;
                LogUtil.i(TAG, "className:PreviewContentAdapter methodName:onCreateViewHolder\ttopMargin:" + sentenceTopMargin);
                holder = new ViewHolderPreviewContentSentence(view1);
                break;
            case VIEW_TYPE_PREVIEW_CONTENT_BOTTOM:
                View view2 = LayoutInflater.from(context).inflate(R.layout.layout_view_type_preview_mobile_content_bottom, parent, false);
                holder = new ViewHolderPreviewContentTips(view2);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case VIEW_TYPE_PREVIEW_CONTENT_WORD:
                ViewHolderPreviewContentWord viewHolderPreviewPadWord = (ViewHolderPreviewContentWord) holder;
                //按position决定标题的显示方式
                TextView tvTitle = viewHolderPreviewPadWord.tvTitle;
                // Only the first word shows the title. The second keeps the title's space with
                // INVISIBLE, while later words drop it with GONE.
                if (position == 0) {
                    tvTitle.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    tvTitle.setVisibility(View.INVISIBLE);
                } else {
                    tvTitle.setVisibility(View.GONE);
                }
                // For words the flat position is already the list index, because words occupy
                // positions 0 to countWord - 1.
                viewHolderPreviewPadWord.tvWord.setText(vocabularyList.get(position));
                break;
            case VIEW_TYPE_PREVIEW_CONTENT_SENTENCE:
                ViewHolderPreviewContentSentence viewHolderPreviewPadSentence = (ViewHolderPreviewContentSentence) holder;
                // Sentences start right after the words. With 3 words, position 4 maps to sentence
                // index 1, and only index 0 shows the sentence title.
                int index = position - countWord;
                viewHolderPreviewPadSentence.tvTitle.setVisibility((index == 0 ? View.VISIBLE : View.GONE));
                viewHolderPreviewPadSentence.tvSentence.setText(sentenceList.get(index));
                break;
            case VIEW_TYPE_PREVIEW_CONTENT_BOTTOM:
                ViewHolderPreviewContentTips viewHolderPreviewPadTips = (ViewHolderPreviewContentTips) holder;
                // The footer is hidden when there are no tips. getItemCount also gives it no slot
                // then, so this branch covers an empty list only if a holder is bound anyway.
                if (tipsList == null || tipsList.size() == 0) {
                    viewHolderPreviewPadTips.itemView.setVisibility(View.GONE);
                } else {
                    viewHolderPreviewPadTips.itemView.setVisibility(View.VISIBLE);
                    // The text is cleared first because holders are recycled and the loop only
                    // appends. Each tip becomes a tab, the tip and a newline.
                    viewHolderPreviewPadTips.tvTips.setText("");

                    for (int i = 0; i < tipsList.size(); i++) {
                        viewHolderPreviewPadTips.tvTips.append("\t");
                        viewHolderPreviewPadTips.tvTips.append(tipsList.get(i));
                        viewHolderPreviewPadTips.tvTips.append("\n");
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero, so no section ever reads a null list
        // by index.
        if (vocabularyList == null || vocabularyList.size() == 0) {
            countWord = 0;
        } else {
            countWord = vocabularyList.size();
        }
        if (sentenceList == null || sentenceList.size() == 0) {
            countSentence = 0;
        } else {
            countSentence = sentenceList.size();
        }
        if (tipsList == null || tipsList.size() == 0) {
            countTips = 0;
        } else {
            countTips = 1;
        }
        // For example, 3 words, 2 sentences and any non-empty tips give 3 + 2 = 5 before the tips
        // and 6 in total, with position 5 as the footer.
        countTipsBeforCount = countWord + countSentence;
        countTotal = countTipsBeforCount + countTips;
        return countTotal;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below countWord are words, those below countWord + countSentence are
        // sentences, and every remaining position is the tips footer.
        if (position < countWord) {
            return VIEW_TYPE_PREVIEW_CONTENT_WORD;
        } else if (position < countTipsBeforCount) {
            return VIEW_TYPE_PREVIEW_CONTENT_SENTENCE;
        } else {
            return VIEW_TYPE_PREVIEW_CONTENT_BOTTOM;
        }
    }


    public class ViewHolderPreviewContentWord extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvWord;

        public ViewHolderPreviewContentWord(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvWord = (TextView) view.findViewById(R.id.tv_word);
        }
    }

    public class ViewHolderPreviewContentSentence extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvSentence;

        public ViewHolderPreviewContentSentence(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvSentence = (TextView) view.findViewById(R.id.tv_sentence);
        }
    }

    public class ViewHolderPreviewContentTips extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvTips;

        public ViewHolderPreviewContentTips(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTips = (TextView) view.findViewById(R.id.tv_tips);

        }
    }


}
