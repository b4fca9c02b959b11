/*
 * Draws a row of page-indicator dots and marks one as current by swapping its image and enlarging
 * it. initIndicators builds the dots and must run before selectIndicator, which reads the array it
 * creates. Each dot carries a tag, keyed by its own id, recording whether it is currently
 * enlarged; selectIndicator reads that flag so only an enlarged dot shrinks back, and the two
 * animate methods keep it up to date.
 */
package io.lanrilix.instant.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomCircleIndicator extends LinearLayout {
    private Context context;
    private ImageView[] indicators;
    /**
     * Read while the dots are built, so setItemMargin has an effect only when called before
     * initIndicators.
     */
    private int itemMargin = 10;
    private int unselectedRes;
    private int selectedRes;
    /**
     * Read as each animation starts, so a new value applies from the next selection.
     */
    private int animDuration = 250;

    public CustomCircleIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public CustomCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    public void initIndicators(int count, int unselectedRes, int selectedRes) {
        this.unselectedRes = unselectedRes;
        this.selectedRes = selectedRes;
        indicators = new ImageView[count];

        for (int i = 0; i < count; i++) {
            indicators[i] = new ImageView(context);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = itemMargin;
            params.bottomMargin = itemMargin;
            params.leftMargin = itemMargin;
            params.rightMargin = itemMargin;
            params.gravity = Gravity.CENTER;
            indicators[i].setLayoutParams(params);
            indicators[i].setImageResource(unselectedRes);
            // Every dot starts flagged as not enlarged; no id is assigned, so all dots use the
            // same key, but each flag lives on its own view.
            indicators[i].setTag(indicators[i].getId(), false);
            addView(indicators[i]);
        }

        // The first dot is shown as current from the start.
        selectIndicator(0);
    }

    public void selectIndicator(int position) {
        // Choosing the already selected position again replays its grow animation from 1.0. A
        // position outside the range leaves no dot selected and shrinks the one that was enlarged.
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                indicators[i].setImageResource(selectedRes);
                animateScaleUp(indicators[i], 1.0f, 1.2f);
            } else {
                if ((boolean) indicators[i].getTag(indicators[i].getId())) {
                    indicators[i].setImageResource(unselectedRes);
                    animateScaleDown(indicators[i], 1.2f, 1f);
                }
            }
        }
    }

    public void animateScaleUp(View view, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(startScale, endScale, startScale, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // Without fill-after the view would snap back to its normal size once the animation ends.
        anim.setFillAfter(true);
        anim.setDuration(animDuration);

        view.startAnimation(anim);
        view.setTag(view.getId(), true);
    }

    public void animateScaleDown(View view, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(startScale, endScale, startScale, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setFillAfter(true);
        anim.setDuration(animDuration);

        view.startAnimation(anim);
        view.setTag(view.getId(), false);
    }
}
