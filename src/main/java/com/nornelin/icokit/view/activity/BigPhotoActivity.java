/*
 * Full-screen photo pager. It decodes the "photos" extra, a JSON array of URLs, into a list. A
 * missing or null extra becomes an empty list. It builds one ImageView per page and keeps an
 * "index of total" label in step with the selected page. Pages are created lazily by the pager and
 * removed when it destroys them. Tapping any photo finishes the activity.
 */
package com.nornelin.icokit.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornelin.icokit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post's photos full screen, one page each. Extra "photos": the picture URLs as a JSON
 * array. A tap on a photo closes the screen.
 */
public class BigPhotoActivity extends Activity {

    private List<String> photos;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loopin_activity_big_photo);
        // Gson returns null for a null JSON string, which is why the null check below is needed
        // before the list is used by getCount.
        photos = new Gson().fromJson(getIntent().getStringExtra("photos"),
                new TypeToken<List<String>>() {}.getType());
        if (photos == null) {
            photos = new ArrayList<>();
        }
        tvIndex = (TextView) findViewById(R.id.ico_tv_photo_index);
        ViewPager vpPhoto = (ViewPager) findViewById(R.id.ico_vp_big_photo);
        vpPhoto.setAdapter(new PhotoAdapter());
        vpPhoto.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The listener fires only on page changes, so the label for the first page is set by hand
        // here.
        showIndex(0);
    }

    private void showIndex(int position) {
        // Converts the zero-based position to one-based: on the third of five pages, position 2 is
        // shown with the arguments 3 and 5.
        tvIndex.setText(getString(R.string.ico_photo_index, position + 1, photos.size()));
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(BigPhotoActivity.this);
            // Shows a local placeholder at once, so the page is not blank before Glide starts.
            imageView.setImageResource(R.drawable.ico_screen_photo);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(BigPhotoActivity.this).load(photos.get(position))
                    .placeholder(R.drawable.ico_screen_photo).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Mirrors instantiateItem: the same view that was added is removed when the pager
            // drops the page.
            container.removeView((View) object);
        }
    }
}
