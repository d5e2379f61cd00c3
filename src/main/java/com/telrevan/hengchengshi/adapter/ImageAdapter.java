/*
 * Shows an array of picture URLs as square thumbnails, three per screen width. Each cell is built
 * in code as a RelativeLayout holding one ImageView. onBindViewHolder loads a URL with Picasso
 * only when the ImageView's tag differs from it, and stores the URL as the tag afterwards.
 * Rebinding a holder to the same picture therefore neither reloads it nor replaces its click
 * handler. Taps call the listener with the position, so setOnItemClickListener must be called
 * before any image can be tapped.
 */
package com.telrevan.hengchengshi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.util.DisplayHelper;
import com.squareup.picasso.Picasso;

public class ImageAdapter extends RecyclerView.Adapter {
    private String[] mCircleImages;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public ImageAdapter(Context context, String[] images) {
        this.context = context;
        // The array is stored as passed, and getItemCount reads its length on each call.
        mCircleImages = images;

    }

    @Override
    public int getItemCount() {
        return mCircleImages.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new ImageHolder(new RelativeLayout(context));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // An empty entry shows the default picture and takes no click, so a recycled holder keeps
        // neither the previous image, tag nor click handler.
        if (TextUtils.isEmpty(mCircleImages[position])) {
            ImageView img = ((ImageHolder) holder).img;
            Picasso.with(context).cancelRequest(img);
            img.setImageResource(R.drawable.dynamic_default);
            img.setTag(null);
            img.setOnClickListener(null);
        } else {
            final ImageHolder imageHolder = (ImageHolder) holder;
            // Comparing against the tag skips both the load and the new listener when this holder
            // already shows the same URL.
            if (!mCircleImages[position].equals(imageHolder.img.getTag())){
                // centerCrop after resize fills the whole 300 by 300 square and crops the
                // overflow. The default picture shows both while loading and on error.
                Picasso.with(context).load(mCircleImages[position]).placeholder(R.drawable.dynamic_default)
                        .error(R.drawable.dynamic_default).resize(300, 300).centerCrop()
                        .into(imageHolder.img);

                imageHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(position);
                    }
                });

                // The tag is set after the load starts and is what the next bind of this holder
                // compares against.
                imageHolder.img.setTag(mCircleImages[position]);
            }

        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView img;

        public ImageHolder(View itemView) {
            super(itemView);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // Each side is a third of the screen width minus 20 dp. If dpToPx(20) returned 60 on a
            // 1080-pixel-wide screen, each cell would be (1080 - 60) / 3 = 340 pixels.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((dm.widthPixels - DisplayHelper.dpToPx(20)) / 3
                    , (dm.widthPixels - DisplayHelper.dpToPx(20)) / 3);
            imageView.setLayoutParams(lp);
            // The padding is 5 raw pixels on every side, which leaves a gap between neighbouring
            // thumbnails.
            imageView.setPadding(5, 5, 5, 5);
            img = imageView;
            ((RelativeLayout) itemView).addView(imageView);

        }
    }

    interface OnItemClickListener {
        void onItemClick(int position);
    }
}
