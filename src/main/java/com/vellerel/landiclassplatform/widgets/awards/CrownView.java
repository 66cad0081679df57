/*
 * Compound award widget that inflates its crown layout into itself and shows its star group when
 * asked.
 */
package com.vellerel.landiclassplatform.widgets.awards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerel.landiclassplatform.R;

public class CrownView extends RelativeLayout implements AwardsView {

    private ConstraintLayout mStar;

    public CrownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // Inflating with this widget as root attaches the layout and returns the widget itself, so
        // the lookup searches the inflated children.
        View view = View.inflate(getContext(), R.layout.view_crown, this);
        mStar = view.findViewById(R.id.cl_constraint_star);
    }

    @Override
    public void setResource() {

    }

    /**
     * mStar is assigned only in init, which the constructor runs, so this works on any constructed
     * instance.
     */
    public void openStar() {
        mStar.setVisibility(VISIBLE);
    }
}
