/*
 * Supplies the five tutorial pages for a ViewPager. Each instantiateItem call inflates a fresh
 * page, fills it with the image and text found at the same position in two parallel id arrays,
 * adds it to the container and returns the view itself as the page key. isViewFromObject relies on
 * that key by comparing identities, and destroyItem removes that same view from the container.
 */
package io.lanrilix.instant.ui.how_to_use;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.lanrilix.instant.R;

public class TutorialPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * These hold only the most recently built page's views; each instantiateItem call overwrites
     * them.
     */
    private ImageView tutorialImage;
    private TextView tutorialText;
    private View frameView;

    public TutorialPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Fixed at 5 because positions 0 to 4 index the five-entry drawable and string arrays in
        // instantiateItem; a larger count would index past their ends.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        frameView = inflater.inflate(R.layout.li_htu_frame, null);
        tutorialImage = (ImageView) frameView.findViewById(R.id.htu_tutorial_image);
        tutorialText = (TextView) frameView.findViewById(R.id.htu_tutorial_text);

        // Position 2, for example, picks img_how_to_use3 here and HTU_3 below.
        int imageId = (new int[]{R.drawable.img_how_to_use1, R.drawable.img_how_to_use2,
                R.drawable.img_how_to_use3, R.drawable.img_how_to_use4, R.drawable.img_how_to_use5})[position];
        int stringId = (new int[]{R.string.HTU_1, R.string.HTU_2, R.string.HTU_3, R.string.HTU_4, R.string.HTU_5})[position];

        Glide.with(context).load(Integer.valueOf(imageId)).dontTransform().into(tutorialImage);
        tutorialText.setText(stringId);

        container.addView(frameView, 0);

        return frameView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
