/*
 * Builds one scrolling preview list from a single PreviewGoalBean. Row 0 is a title, then one row
 * per vocabulary word, then one row per sentence, then a single tips row only when tips exist.
 * getItemCount computes the size of each section and stores it in fields. getItemViewType and
 * onBindViewHolder map positions to sections using those stored sizes, so they rely on
 * RecyclerView calling getItemCount before it asks about positions. The first sentence row takes
 * its top margin from a dimension resource, and later sentence rows use the margin read from the
 * inflated sentence layout.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class PreviewPadContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PreviewPadContentAdapter";
    private Context context;
    private PreviewOldMaterialsEntity.PreviewGoalBean previewContentData;
    private List<String> vocabularyList;
    private List<String> sentenceList;
    private List<String> tipsList;
    public final int VIEW_TYPE_PREVIEW_TITLE = 0;
    public final int VIEW_TYPE_PREVIEW_CONTENT_WORD = 1;
    public final int VIEW_TYPE_PREVIEW_CONTENT_SENTENCE = 2;
    public final int VIEW_TYPE_PREVIEW_BOTTOM = 3;
    /**
     * Top margin in pixels for the first sentence row only, read from resources once in the
     * constructor; every later sentence row uses sentenceTopMargin instead.
     */
    private final int sentenceFirstTopMargin;
    /**
     * countWord, countSentence and countTips hold the size of each section as of the last
     * getItemCount call. countTips is only 0 or 1 because all tips share one bottom row.
     */
    private int countWord;
    private int countSentence;
    private int countTips;
    /**
     * Top margin copied from the sentence layout when a sentence holder is inflated.
     * onBindViewHolder puts it back on non-first rows, because a recycled holder may still carry
     * the first row's margin.
     */
    private int sentenceTopMargin;
    /**
     * Position of the bottom row, equal to the title row plus every word and sentence row.
     */
    private int countTipsBeforCount;
    private int countTotal;

    public PreviewPadContentAdapter(Context context, PreviewOldMaterialsEntity.PreviewGoalBean previewContentData) {
        this.context = context;
        this.previewContentData = previewContentData;
        // With null data the three lists stay null, so getItemCount yields 1 and only the title
        // row is shown.
        if (previewContentData == null) {
            LogUtil.e(TAG, "className:" + PreviewPadContentAdapter.class.getSimpleName() + " methodName:" + "PreviewPadContentAdapter\tpreviewContentData is null");
        } else {
            vocabularyList = previewContentData.vocabulary;
            sentenceList = previewContentData.sentence;
            tipsList = previewContentData.tips;
        }
        sentenceFirstTopMargin = (int) context.getResources().getDimension(R.dimen.preview_pad_sentence_top_margin);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_PREVIEW_TITLE:
                View view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_preview_pad_title, parent, false);
                viewHolder = new ViewHolderPreviewTitle(view);
                break;
            case VIEW_TYPE_PREVIEW_CONTENT_WORD:
                View view1 = LayoutInflater.from(context).inflate(R.layout.layout_view_type_preview_pad_content_word, parent, false);
                viewHolder = new ViewHolderPreviewContentWord(view1);
                break;
            case VIEW_TYPE_PREVIEW_CONTENT_SENTENCE:
                View view2 = LayoutInflater.from(context).inflate(R.layout.layout_view_type_preview_pad_content_sentence, parent, false);
                // Read right after inflation, before any bind changes it, so it holds the layout's
                // own margin value.
                sentenceTopMargin = ((RecyclerView.LayoutParams) view2.getLayoutParams()).topMargin;
                LogUtil.i(TAG, "className:PreviewContentAdapter methodName:" + "onCreateViewHolder\ttopMargin:" + sentenceTopMargin);
                viewHolder = new ViewHolderPreviewContentSentence(view2);
                break;
            case VIEW_TYPE_PREVIEW_BOTTOM:
                View view3 = LayoutInflater.from(context).inflate(R.layout.layout_view_type_preview_pad_bottom, parent, false);
                viewHolder = new ViewHolderPreviewBottom(view3);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case VIEW_TYPE_PREVIEW_TITLE:
                ViewHolderPreviewTitle viewHolderPreviewTitle = (ViewHolderPreviewTitle) holder;
                break;
            case VIEW_TYPE_PREVIEW_CONTENT_WORD:
                ViewHolderPreviewContentWord viewHolderPreviewContentWord = (ViewHolderPreviewContentWord) holder;
                // Word rows start right after the title at position 1, so position 1 maps to
                // vocabulary index 0.
                int wordIndex = position - 1;
                ImageView ivWordLabel = viewHolderPreviewContentWord.ivLabel;
                // Only the first word shows the label image. INVISIBLE rather than GONE keeps its
                // space, so every word stays aligned as if the label were there.
                if (wordIndex == 0) {
                    ivWordLabel.setVisibility(View.VISIBLE);
                } else {
                    ivWordLabel.setVisibility(View.INVISIBLE);
                }
                String word = vocabularyList.get(wordIndex);
                viewHolderPreviewContentWord.tvWord.setText(word);
                break;
            case VIEW_TYPE_PREVIEW_CONTENT_SENTENCE:
                ViewHolderPreviewContentSentence viewHolderPreviewContentSentence = (ViewHolderPreviewContentSentence) holder;
                // Sentences follow the title and all words; with 3 words, position 4 gives index 4
                // - 3 - 1 = 0.
                int sentenceIndex = position - countWord - 1;
                ImageView ivSentenceLabel = viewHolderPreviewContentSentence.ivLabel;
                View sentenceItemView = viewHolderPreviewContentSentence.itemView;
                ViewGroup.MarginLayoutParams allMarginLayoutParams = (RecyclerView.LayoutParams) sentenceItemView.getLayoutParams();
                // Margin and label are both set on every bind because a recycled holder keeps
                // whatever an earlier position set.
                if (sentenceIndex == 0) {
                    allMarginLayoutParams.topMargin = sentenceFirstTopMargin;
                    ivSentenceLabel.setVisibility(View.VISIBLE);
                } else {
                    allMarginLayoutParams.topMargin = sentenceTopMargin;
                    ivSentenceLabel.setVisibility(View.INVISIBLE);
                }
                // Reassigning the params makes the view request a new layout pass with the changed
                // margin.
                sentenceItemView.setLayoutParams(allMarginLayoutParams);
                String sentence = sentenceList.get(sentenceIndex);
                viewHolderPreviewContentSentence.tvSentence.setText(sentence);
                break;
            case VIEW_TYPE_PREVIEW_BOTTOM:
                ViewHolderPreviewBottom viewHolderPreviewBottom = (ViewHolderPreviewBottom) holder;
                // Null and empty tips lists both hide the whole row.
                if (null == tipsList || tipsList.size() == 0) {
                    viewHolderPreviewBottom.itemView.setVisibility(View.GONE);
                } else {
                    viewHolderPreviewBottom.itemView.setVisibility(View.VISIBLE);
                    // Cleared first because append adds to whatever a recycled holder already
                    // showed. Each tip becomes one line led by a tab, so tips "a" and "b" give a
                    // tab, a, newline, tab, b, newline.
                    viewHolderPreviewBottom.tvContent.setText("");
                    for (int i = 0; i < tipsList.size(); i++) {
                        viewHolderPreviewBottom.tvContent.append("\t");
                        viewHolderPreviewBottom.tvContent.append(tipsList.get(i));
                        viewHolderPreviewBottom.tvContent.append("\n");
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both count as zero rows.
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
        // The extra 1 is the title row. With 3 words, 2 sentences and some tips, this is 6 and the
        // total is 7: title 0, words 1 to 3, sentences 4 and 5, tips 6.
        countTipsBeforCount = countWord + 1 + countSentence;
        countTotal = countTipsBeforCount + countTips;
        return countTotal;
    }

    @Override
    public int getItemViewType(int position) {
        // With no words, sentences start at position 1. Any position past the word and sentence
        // rows falls through to the bottom type.
        if (position == 0) {
            return VIEW_TYPE_PREVIEW_TITLE;
        } else {
            if (countWord == 0) {
                if (countSentence != 0 && position < countTipsBeforCount) {
                    return VIEW_TYPE_PREVIEW_CONTENT_SENTENCE;
                }
            } else {
                if (position < countWord + 1) {
                    return VIEW_TYPE_PREVIEW_CONTENT_WORD;
                } else if (countSentence != 0 && position < countTipsBeforCount) {
                    return VIEW_TYPE_PREVIEW_CONTENT_SENTENCE;
                }
            }
        }
        return VIEW_TYPE_PREVIEW_BOTTOM;
    }

    public class ViewHolderPreviewTitle extends RecyclerView.ViewHolder {
        public ViewHolderPreviewTitle(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolderPreviewContentWord extends RecyclerView.ViewHolder {
        public ImageView ivLabel;
        public TextView tvWord;

        public ViewHolderPreviewContentWord(View itemView) {
            super(itemView);
            ivLabel = itemView.findViewById(R.id.iv_label);
            tvWord = itemView.findViewById(R.id.tv_word);
        }
    }

    public class ViewHolderPreviewContentSentence extends RecyclerView.ViewHolder {
        public ImageView ivLabel;
        public TextView tvSentence;

        public ViewHolderPreviewContentSentence(View itemView) {
            super(itemView);
            ivLabel = itemView.findViewById(R.id.iv_label);
            tvSentence = itemView.findViewById(R.id.tv_sentence);
        }
    }

    public class ViewHolderPreviewBottom extends RecyclerView.ViewHolder {
        TextView tvContent;

        public ViewHolderPreviewBottom(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Returns the word count from the last getItemCount call, or 0 before the first one.
     */
    public int getCountWord() {
        return countWord;
    }
}
