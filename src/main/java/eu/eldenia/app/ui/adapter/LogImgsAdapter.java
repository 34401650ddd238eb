/*
 * Feeds a RecyclerView with the photos of one note, optionally preceded by an add slot at position
 * 0. getItemViewType picks the add or photo type, and getItemCount adds one for that slot.
 * onBindViewHolder and the click handlers subtract one to map adapter positions back into the file
 * list. Photos load through Picasso from the photo directory, and taps and removal requests go to
 * the OnImageClickListener.
 */
package eu.eldenia.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanreren.deeper.R;
import com.squareup.picasso.Picasso;

import eu.eldenia.app.ui.view.OnImageClickListener;
import eu.eldenia.app.ui.view.RoundedCornersView;
import eu.eldenia.common.utils.adapter.DisplayUtils;
import eu.eldenia.common.utils.adapter.FileUtils;
import eu.eldenia.data.couchbase.document.DocFile;

import java.io.File;
import java.util.List;

public class LogImgsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference exactly as passed to setFiles. Until then it is null, and only the add
     * slot is counted.
     */
    private List<DocFile> files;
    private Context context;
    private String photoDir;
    private boolean hideLabel;
    private OnImageClickListener imageClickListener;
    private boolean noAddItem;
    private boolean readOnly;

    public LogImgsAdapter(Context context, OnImageClickListener imageClickListener, boolean readOnly) {
        this.context = context;
        this.imageClickListener = imageClickListener;
        this.readOnly = readOnly;
        noAddItem = false;
        // May be null; loadPhoto and the photo tap handler then return without doing anything.
        photoDir = FileUtils.getPhotosDirectory(context);
    }

    public void setHideLabel(boolean hideLabel) {
        this.hideLabel = hideLabel;
    }

    public void setFiles(List<DocFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Removes by equals from the held list, then redraws every row so that the shifted positions
     * stay consistent.
     */
    public void removeFile(DocFile file) {
        files.remove(file);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with the add slot and three files, position 0 gets type 10 and positions 1 to 3
        // get type 42.
        if (position == 0 && !noAddItem) {
            return 10;
        }
        return 42;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131492997, viewGroup, false);

        if (42 == viewType) {
            return new LogImgViewHolder(view);
        } else {
            return new LogImgAddViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 42) {
            final LogImgViewHolder viewHolder = (LogImgViewHolder) holder;
            int position1 = position;
            if (!noAddItem) {
                // Example: adapter position 2 maps to files.get(1) when the add slot occupies
                // position 0.
                position1 = position - 1;
            }
            viewHolder.loadPhoto(files.get(position1).getFileId());
        } else {
            final LogImgAddViewHolder viewHolder = (LogImgAddViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // Counts: no files and no slot gives 0, no files with the slot gives 1, and three files
        // with the slot gives 4.
        if (files == null && noAddItem) {
            return 0;
        }

        if (files == null) {
            return 1;
        }

        return !noAddItem ? files.size() + 1 : files.size();
    }

    class LogImgViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.note_img)
        ImageView noteImg;

        @BindView(R.id.removeIcon)
        ImageView removeIcon;

        @BindView(R.id.noPhotoLabel)
        TextView noPhotoLabel;

        private LogImgViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Photo items never show the no-photo label, and the remove icon only appears when
            // editing is allowed.
            noPhotoLabel.setVisibility(View.GONE);

            if (!readOnly) {
                removeIcon.setVisibility(View.VISIBLE);
                removeIcon.setOnClickListener(this::onRemoveClick);
            }
        }

        private void onRemoveClick(View view) {
            // Converts the holder's adapter position to a file index, subtracting one when the add
            // slot is present.
            int position = !noAddItem ? getAdapterPosition() - 1 : getAdapterPosition();

            imageClickListener.onRemoveImage(files.get(position));
        }

        @OnClick(R.id.note_img)
        void onNoteClick() {
            if(photoDir == null) return;
            int position = !noAddItem ? getAdapterPosition() - 1 : getAdapterPosition();

            imageClickListener.onImageClick(photoDir + File.separator + files.get(position).getFileId());
        }

        /**
         * Loads a 100 dp square, center-cropped with rounded corners, from a file URI built from
         * photoDir and the file id.
         */
        private void loadPhoto(String photoUri) {
            if(photoDir == null) return;
            int size = DisplayUtils.dipToPx(100.0F, context);

            Picasso.get()
                    .load("file://" + photoDir + File.separator + photoUri)
                    .resize(size, size)
                    .centerCrop()
                    .transform(new RoundedCornersView(10, 0))
                    .into(noteImg);


        }
    }


    class LogImgAddViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.note_img)
        ImageView noteImg;

        @BindView(R.id.removeIcon)
        ImageView removeIcon;

        @BindView(R.id.noPhotoLabel)
        TextView noPhotoLabel;

        private LogImgAddViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            if (readOnly) {
                removeIcon.setVisibility(View.GONE);
            }

            // Evaluated only when the holder is created, so the label reflects the file list at
            // that moment; hideLabel overrides it.
            if (files == null || files.isEmpty()) {
                noPhotoLabel.setVisibility(View.VISIBLE);
            }

            if(hideLabel){
                noPhotoLabel.setVisibility(View.GONE);
            }

            Picasso.get()
                    .load(2131231056)
                    .into(noteImg);
        }

        @OnClick(R.id.note_img)
        void onNoteClick() {
            // A null path tells the listener that the add slot was tapped rather than a photo.
            imageClickListener.onImageClick(null);
        }
    }
}
