/*
 * Shows a list of MediaItem rows in a RecyclerView, each inflated from browse_row with a title, a
 * description line and a thumbnail, and sends taps on the image or the text area to an
 * ItemClickListener. onCreateViewHolder saves the parent's Context, and onBindViewHolder uses it
 * for string resources, so binding relies on a holder having been created first. setData adopts
 * the first list it gets and appends later pages into that same list, notifying only the inserted
 * range.
 */
package com.tv7.app.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import com.tv7.app.R;
import com.tv7.app.utils.MediaItem;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    private List<MediaItem> videos;
    private final ItemClickListener mClickListener;
    private Context context;
    private static final float mAspectRatio = 0.5625f;
    private boolean isSeries;
    public interface ItemClickListener {
        void itemClicked(View view, MediaItem mediaItem, int pos);
    }
    public VideoListAdapter(ItemClickListener mClickListener, boolean series) {
        this.mClickListener = mClickListener;
        this.isSeries = series;
    }

    @Override
    public VideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Kept in a field because onBindViewHolder has no Context of its own for the EPISODE,
        // DURATION, MIN and SEARIES strings.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.browse_row, parent, false);
        return VideoListAdapter.ViewHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(VideoListAdapter.ViewHolder holder, final int position) {
        final MediaItem mediaItem = videos.get(position);
        // A null or blank title falls back to the series name and first broadcast joined by a
        // space.
        if (mediaItem.getTitle() == null || mediaItem.getTitle().trim().isEmpty())
            holder.setTitle(mediaItem.getSeriesName() + " " + mediaItem.getFirstBroadcast());
        else
            holder.setTitle(mediaItem.getTitle());
        // In series mode episode 3 with duration 25 reads as the EPISODE string, ": 3 ", the
        // DURATION string, ": 25 ", then the MIN string.
        if (this.isSeries) {
            holder.setDescription(context.getString(R.string.EPISODE) + ": " + mediaItem.getEpisodeNumber() + " " + context.getString(R.string.DURATION) + ": " + mediaItem.getDuration() + " " + context.getString(R.string.MIN));
        } else {
            // Playable items show their series name; the others show the SEARIES string in
            // parentheses.
            if(mediaItem.getPlay())
                holder.setDescription( mediaItem.getSeriesName() );
            else
                holder.setDescription( "(" + context.getString(R.string.SEARIES) + ")" );
        }
        holder.setImage(mediaItem.getImage(0));
        // Both listeners capture the position from this bind, so the listener receives the index
        // the row had when it was last bound.
        holder.mImgView.setOnClickListener(v -> {
            mClickListener.itemClicked(v, mediaItem, position);
        });
        holder.mTextContainer.setOnClickListener(v -> {
            mClickListener.itemClicked(v, mediaItem, position);
        });
    }


    @Override
    public int getItemCount() {
        // Before the first setData, or after a null one, the list is empty rather than failing.
        return videos == null ? 0 : videos.size();
    }
    /**
     * The first non-null list is kept as the backing list itself and later calls addAll into it.
     * With 20 items held, adding 10 notifies an insert at 20 with a count of 10. A null argument
     * on a later call changes nothing.
     */
    public void setData(List<MediaItem> videos) {

        if ( this.videos == null ) {
            this.videos = videos;
            notifyItemRangeInserted(0, videos == null ? 0 : videos.size());
        }
        else if ( videos != null && this.videos != null) {
            // Position where the new items start
            int oldSize = this.videos.size();
            // Then add the new data
            this.videos.addAll(videos);
            // Notify about the newly inserted range
            notifyItemRangeInserted(oldSize, videos.size());
        }
    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Caches the row's views and, once per holder, the image_width and image_height pixel sizes
     * that setImage resizes to.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mParent;
        private ImageView mImgView;
        private final View mTextContainer;
        private TextView mTitleView;
        private TextView mDescriptionView;
        private int width, height;
        public static ViewHolder newInstance(View parent) {
            ImageView imgView = parent.findViewById(R.id.imageView1);
            TextView titleView = parent.findViewById(R.id.textView1);
            TextView descriptionView = parent.findViewById(R.id.textView2);
            View textContainer = parent.findViewById(R.id.text_container);
            AQuery aq = new AQuery(parent);
            return new ViewHolder(parent, imgView, textContainer, titleView, descriptionView,
                    aq);
        }
        private ViewHolder(View parent, ImageView imgView, View textContainer,
                            TextView titleView, TextView descriptionView, AQuery aq) {
            super(parent);
            mParent = parent;
            mImgView = imgView;
            mTextContainer = textContainer;
            mTitleView = titleView;
            mDescriptionView = descriptionView;
            width = mParent.getResources().getDimensionPixelSize(R.dimen.image_width);
            height = mParent.getResources().getDimensionPixelSize(R.dimen.image_height);
        }
        public void setTitle(String title) {
            mTitleView.setText(title);
        }
        public void setDescription(String text) {
            mDescriptionView.setText(text);
        }
        /**
         * Picasso resizes to the cached size and then centre-crops, so every thumbnail fills
         * exactly width by height; a failed load shows ic_placeholder.
         */
        public void setImage(String uri) {
            Picasso.get()
                    .load(uri)
                    .error(R.drawable.ic_placeholder)
                    .resize(width, height)
                    .centerCrop()
                    .into(mImgView);
        }
        /**
         * Sets the listener on the whole row view, apart from the image and text listeners set
         * during binding.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            mParent.setOnClickListener(listener);
        }
        public ImageView getImageView() {
            return mImgView;
        }
    }
}
