/*
 * Lets the user browse full-size backgrounds and apply one. A thumbnail Gallery, a swipeable large
 * preview and the adapter's current-background mark are all kept on one index, position, which
 * starts from the "position" argument. Apply on a free image hands that index to TarabanyaActivity
 * and shows the loading spinner. Apply on a paid one closes the overlay with id 1, and
 * animationFinished then opens the Pay screen 50 ms after the pop. Back closes with its own id,
 * which only pops.
 */
package com.welletra.tarabanyafree.fragments;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.adapters.ImageAdapter;
import com.welletra.tarabanyafree.utils.FragmentEnum;

public class GalleryFragment extends SPFragment {

    private ProgressBar loading;
    private View layout_gallery;
    private ImageView btn_gallery_back;
    private ImageView btn_gallery_apply;
    private ImageAdapter adapter;

    /**
     * Index into ImageAdapter.img_full and img_is_free, shared by the preview, the thumbnail strip
     * and the apply button; it is 0 when there are no arguments.
     */
    private int position = 0;
    /**
     * X where the current touch on the preview went down; reset to 0 after each release.
     */
    private float x = 0;

    @Override
    protected void setAttr() {
        setFragmentLayoutId(R.layout.gallery);
        setLogTag(GalleryFragment.class.getSimpleName());
    }

    @Override
    protected void initInterface(View fragmentView) {
        layout_gallery = fragmentView.findViewById(R.id.layout_gallery);
        btn_gallery_back = (ImageView) fragmentView.findViewById(R.id.btn_gallery_back);
        btn_gallery_apply = (ImageView) fragmentView.findViewById(R.id.btn_gallery_apply);

        if (getArguments() != null) {
            position = getArguments().getInt("position", 0);
        }

        loading = (ProgressBar) fragmentView.findViewById(R.id.loading);
        final Gallery gallery = (Gallery) fragmentView.findViewById(R.id.gallery);
        adapter = new ImageAdapter(getActivity());
        adapter.setCurrent_background(position);
        gallery.setAdapter(adapter);
        final ImageView imageG = (ImageView) fragmentView.findViewById(R.id.imageG);
        // The preview shows the image at the starting position, so the argument must be a valid
        // index into img_full.
        imageG.setBackgroundResource(ImageAdapter.img_full[position]);

        btn_gallery_back.setOnTouchListener(this);
        btn_gallery_apply.setOnTouchListener(this);

        imageG.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release more than 10 px left of the press moves forward. For example,
                        // down at 200 and up at 150 gives -50, which advances one image unless
                        // already at the last.
                        if (event.getX() - x < -10
                                && position < ImageAdapter.img_full.length - 1) {
                            position++;
                            imageG.setBackgroundResource(ImageAdapter.img_full[position]);
                            gallery.setSelection(position, true);
                            adapter.setCurrent_background(position);
                        } else if (event.getX() - x > 10 && position > 0) {
                            position--;
                            imageG.setBackgroundResource(ImageAdapter.img_full[position]);
                            gallery.setSelection(position, true);
                            adapter.setCurrent_background(position);
                        }
                        x = 0;
                        break;
                }

                // Consumes every event so the preview keeps receiving the ACTION_UP that follows
                // its ACTION_DOWN.
                return true;
            }
        });

        gallery.setSelection(position, true);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // Tapping a thumbnail jumps to it and updates the preview and the adapter mark;
                // later swipes continue from this index.
                position = pos;
                imageG.setBackgroundResource(ImageAdapter.img_full[pos]);
                adapter.setCurrent_background(position);
            }

        });

        startOpenAnimation(AnimationType.TransitionY, layout_gallery, 1f, 0f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.Alpha, btn_gallery_back, 0f, 1f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.Alpha, btn_gallery_apply, 0f, 1f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);

    }

    private void closeFragment(int id) {
        // The layout's animation carries id (1 for a paid apply, the back button's id, or 0),
        // which animationFinished checks; the buttons pass -1.
        startCloseAnimation(AnimationType.TransitionY, layout_gallery, id, 0f, 1f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startCloseAnimation(AnimationType.Alpha, btn_gallery_back, -1, 1f, 0f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startCloseAnimation(AnimationType.Alpha, btn_gallery_apply, -1, 1f, 0f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
    }

    @Override
    protected void animationFinished(final int id) {
        ((MainActivity) SPActivity.getActivity()).popFragment(null);
        // Opened after the pop, as the other overlays do: this fragment's pause() pops again.
        if (id == 1)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) SPActivity.getActivity()).openActivity(FragmentEnum.Pay, null, true, false);
                }
            }, 50);
    }

    /**
     * Passing true closes with id 1, which animationFinished turns into opening the Pay screen;
     * false only closes. Ignored while an animation runs.
     */
    public void popFragment(boolean isPaid) {
        if (!isAnimate()) {
            closeFragment(isPaid ? 1 : 0);
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {

            case R.id.btn_gallery_back:
                // Disabling the button keeps repeated taps from starting the close again, as this
                // path does not check isAnimate.
                v.setEnabled(false);
                closeFragment(v.getId());
                break;

            case R.id.btn_gallery_apply:
                // Free images are applied at once by index; paid ones close the overlay towards
                // the Pay screen instead.
                if (ImageAdapter.img_is_free[position]) {
                    v.setEnabled(false);
                    TarabanyaActivity.getInstance().setBackground(position);
                    loading.setVisibility(View.VISIBLE);
                } else {
                    popFragment(true);
                }
                break;

        }
    }

    @Override
    protected void pause() {
        ((MainActivity) SPActivity.getActivity()).popFragment(null);
    }

    @Override
    public void updateUI() {

    }
}
