/*
 * Lists notes as cards, each showing the note text, a formatted location, the creation time and a
 * horizontal strip of its photos. The adapter owns its note list and copies incoming notes into
 * it. Each item holder owns its own LogImgsAdapter, which bind refreshes with the note's photos.
 * Edit and share taps, and taps on the strip's add slot, are posted as EventBus events keyed by
 * note id, while photo taps go straight to the OnLogListener.
 */
package eu.eldenia.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanreren.deeper.R;

import eu.eldenia.app.event.OnEditClickEvent;
import eu.eldenia.app.event.OnShareClickEvent;
import eu.eldenia.app.ui.view.OnImageClickListener;
import eu.eldenia.app.ui.view.OnLogListener;
import eu.eldenia.common.utils.DateTimeExtKt;
import eu.eldenia.common.utils.adapter.LocationUtils;
import eu.eldenia.data.couchbase.document.DocFile;
import eu.eldenia.data.couchbase.document.DocNote;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LogRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DocNote> notes;
    private Context context;
    private OnLogListener listener;
    private boolean readOnly;


    public LogRecyclerViewAdapter(Context context, OnLogListener listener, boolean readOnly) {
        // Created here and afterwards only cleared or refilled, so a caller's list is never held.
        notes = new ArrayList<>();
        this.context = context;
        this.listener = listener;
        this.readOnly = readOnly;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131492976, viewGroup, false);
        return new LogItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DocNote note = notes.get(i);
        final LogItemViewHolder logItemViewHolder = (LogItemViewHolder) viewHolder;
        logItemViewHolder.bind(note);
    }

    public void setNotes(List<DocNote> notes) {
        // Because the notes are copied, later changes to the caller's list do not reach the
        // adapter without another setNotes call.
        this.notes.clear();
        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }

    public void clearNotes() {
        if (notes != null) {
            // The size must be read before clear, so that the removal notification covers every
            // former row.
            int size = notes.size();
            notes.clear();
            notifyItemRangeRemoved(0, size);
        }

    }

    class LogItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.location)
        TextView location;

        @BindView(R.id.date_time_header)
        TextView dateTimeHeader;

        @BindView(R.id.log_note)
        TextView logNote;

        @BindView(R.id.imgsRecyclerView)
        RecyclerView imgsRecyclerView;

        LogImgsAdapter photosAdapter;

        private LogItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // These buttons are found by hand rather than bound, and they get their labels and
            // handlers here.
            Button edit = (Button) view.findViewById(R.id.view_button1);
            Button share = (Button) view.findViewById(R.id.view_button2);

            edit.setText(context.getString(R.string.edit));
            share.setText(context.getString(R.string.share));

            imgsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            edit.setOnClickListener(this::onEditClick);
            share.setOnClickListener(this::onShareClick);

            // Each holder creates one photo adapter and reuses it whenever the holder is rebound
            // to another note.
            photosAdapter = new LogImgsAdapter(context, new OnImageClickListener() {
                @Override
                public void onImageClick(String photoUri) {
                    // A null path comes from the add slot, so it is treated like pressing edit on
                    // the enclosing note.
                    if (photoUri == null) {
                        final DocNote note = notes.get(LogItemViewHolder.this.getAdapterPosition());
                        EventBus.getDefault().post(new OnEditClickEvent(note.getId(), note.getCreated()));

                        return;
                    }
                    listener.onPhotoClick(photoUri);
                }

                @Override
                public void onRemoveImage(DocFile file) {
                    // Removal only updates the photo adapter's list; no event is posted for it
                    // here.
                    photosAdapter.removeFile(file);
                }
            }, readOnly);
        }

        private void onEditClick(View v) {
            // Looks up the note by the holder's adapter position at tap time, not by the note that
            // was bound earlier.
            final DocNote note = notes.get(getAdapterPosition());
            EventBus.getDefault().post(new OnEditClickEvent(note.getId(), note.getCreated()));
        }

        private void onShareClick(View v) {
            final DocNote note = notes.get(getAdapterPosition());
            EventBus.getDefault().post(new OnShareClickEvent(note.getId()));
        }

        private void bind(DocNote note) {
            logNote.setText(note.getText());
            location.setText(LocationUtils.formatLocation(note.getLocation()));
            dateTimeHeader.setText(DateTimeExtKt.formatTimestamp(null, note.getCreated()));

            // The files are set before the adapter is attached, so the strip's first layout
            // already sees this note's photos.
            photosAdapter.setFiles(note.getPhotos());
            imgsRecyclerView.setAdapter(photosAdapter);
        }
    }

}
