/*
 * Shows session documents from a Couchbase live query as RecyclerView rows, each with title, date,
 * duration, size, sonar mode, thumbnail, and either an upload status icon or a progress bar. Some
 * rows get an empty hidden holder: a pending session whose file is missing, or the "SIMULATION"
 * session without a file. The strings in sessionFilter mark rows as busy: those rows show progress
 * and ignore taps. A click goes to the shared multi-selector first, then to the listener. The
 * listener opens a session whose file exists locally or requests one whose file is missing.
 * setPendingAction overrides one row's indicator for a single bind, and release drops the
 * adapter's references.
 */
package eu.eldenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bignerdranch.android.multiselector.MultiSelectorBindingHolder;
import com.couchbase.lite.LiveQuery;
import com.lanreren.deeper.R;
import com.squareup.picasso.Picasso;

import eu.eldenia.app.service.task.GenerateSessionThumbnailTask;
import eu.eldenia.app.ui.activity.listener.SelectionController;
import eu.eldenia.app.util.PicassoBindableTarget;
import eu.eldenia.common.utils.DateTimeExtKt;
import eu.eldenia.common.utils.adapter.FileUtils;
import eu.eldenia.common.utils.adapter.ResourcesUtils;
import eu.eldenia.data.couchbase.document.DocFileStatus;
import eu.eldenia.data.couchbase.document.DocGeneral;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.sql.session.SessionRecorder;
import eu.eldenia.data.sql.session.SonarModeUtils;
import eu.eldenia.data.utils.ConnectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SessionsListAdapter extends LiveQueryRecyclerViewAdapter {

    /**
     * onSessionOpen fires for a tapped row whose local file exists; onSessionRequest fires when it
     * does not; onListChanged fires on each live query data change.
     */
    public interface SessionListListener {
        void onSessionOpen(DocSession session, int position);
        void onSessionRequest(DocSession session, int position);
        void onListChanged();
    }

    private SelectionController selectionController;
    private SessionListListener listener;
    /**
     * Stays null until set or until the first addSelected. A row whose document file id is in this
     * list shows a progress bar and cannot be opened or requested.
     */
    private List<String> sessionFilter;
    /**
     * Both fields use -1 for no pending action. They are consumed and reset by updateUploadStatus
     * when the row at pendingPosition is next bound.
     */
    private int pendingPosition = -1;
    private int pendingAction = -1;

    public SessionsListAdapter(Activity context, LiveQuery liveQuery,
                               SelectionController selectionController, SessionListListener listener) {
        super(context, liveQuery);
        this.selectionController = selectionController;
        this.listener = listener;
    }

    public void setSessionFilter(List<String> sessionFilter) {
        this.sessionFilter = sessionFilter;
    }

    /**
     * Returns true when there is no filter, when the id is null, or when the id is not in the
     * list.
     */
    public boolean isNotFiltered(String sessionId){

        if (sessionFilter == null || sessionId == null){
            return true;
        }

        return !sessionFilter.contains(sessionId);
    }

    public void removeSelected(String sessionId){
        if (sessionFilter == null || sessionId == null){
            return;
        }

        // List.remove drops only the first match. addSelected does not check for duplicates, so an
        // id added twice needs two removals.
        sessionFilter.remove(sessionId);
    }

    public void addSelected(String sessionId){
        if (sessionFilter == null){
            sessionFilter = new ArrayList<>();
        }

        sessionFilter.add(sessionId);
    }

    @Override
    public void onDataChanged() {
        if (listener != null) {
            listener.onListChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_session_long_info_list_item, parent, false);
        switch (viewType) {
            case 0: //hidden view
                // A bare empty View: nothing of the session is shown, and onBindViewHolder returns
                // early for this type.
                return new ViewHolderToHide(new View(context));
            case 1: //visible view
                return new SessionsListViewHolder(v, selectionController);
        }
        // Any view type other than 0 or 1 also gets a full row.
        return new SessionsListViewHolder(v, selectionController);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        if (vh.getItemViewType() != 1) {
            return;
        }

        DocGeneral generalDoc = getDocument(i);

        // With no document, the recycled holder keeps whatever it last showed.
        if (generalDoc == null) {
            return;
        }

        ((SessionsListViewHolder) vh).bind((DocSession) generalDoc, i);
    }

    @Override
    public int getItemViewType(int position) {
        DocGeneral generalDoc = getDocument(position);

        if (generalDoc == null) {
            // A missing document still counts as a visible row; binding then skips it.
            return 1;
        }

        DocSession session = (DocSession) generalDoc;
        // The local file is checked on every call. Example: status PENDING with the file missing
        // gives type 0 (hidden). Status UPLOADED with the file missing gives type 1, a greyed row
        // whose tap requests the file.
        boolean isSessionFileAvailable = session.getFile(context).exists();
        boolean isRecoverable = session.getData().getStatus() == DocFileStatus.PENDING
                && !isSessionFileAvailable;
        boolean isSimulationAvailable = TextUtils.equals(session.getId(), "SIMULATION")
                && !isSessionFileAvailable;

        if (isRecoverable || isSimulationAvailable) {//pending doc
            return 0;
        }
        return 1;
    }

    /**
     * Action 0 forces the status icon and action 1 forces the progress bar; any other value only
     * clears the pending state. notifyItemChanged rebinds that row, which consumes the action.
     */
    public void setPendingAction(int pendingPosition, int pendingAction) {
        this.pendingPosition = pendingPosition;
        this.pendingAction = pendingAction;
        notifyItemChanged(pendingPosition);
    }

    public class SessionsListViewHolder extends MultiSelectorBindingHolder
            implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.trip_thumbnail)
        ImageView thumbnail;

        @BindView(R.id.trip_title)
        TextView titleView;

        @BindView(R.id.trip_date)
        TextView date;

        @BindView(R.id.trip_duration)
        TextView duration;

        @BindView(R.id.trip_mode)
        TextView sonarModeView;

        @BindView(R.id.trip_size)
        TextView size;

        @BindView(R.id.container)
        View container;

        @BindView(R.id.trip_upload_status)
        ImageView uploadStatus;

        @BindView(R.id.trip_progress_bar)
        ProgressBar progressBar;

        Unbinder unbinder;
        private SelectionController selectionController;
        private DocSession session;
        private File sessionFile;

        boolean isRecording;
        private boolean selectable;

        SessionsListViewHolder(View itemView, SelectionController selectionController) {
            super(itemView, selectionController.getMultiSelector());
            this.selectionController = selectionController;
            unbinder = ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(DocSession session, int sessionIndex) {
            this.session = session;

            // A row in the selection gets no file. This greys its text and sends taps to the
            // missing-file branch of onClick, which then returns early.
            if (!isInSelection(session)) {
                sessionFile = session.getFile(SessionsListAdapter.this.context);
            } else {
                sessionFile = null;
            }

            // True only while the recorder is recording and its current session has this
            // document's id. The flag also sets the row background and guards clicks.
            isRecording = SessionRecorder.getInstance().isRecording()
                    && session.getId().equals(SessionRecorder.getInstance().getCurrentSession().getId());

            container.setBackgroundResource(getBackgroundRes(isRecording));

            titleView.setText(SonarModeUtils.INSTANCE.getSessionTitle(SessionsListAdapter.this.context, session));

            date.setText(DateTimeExtKt.formatTimestamp(null, session.getCreated()));

            duration.setText(getDurationText(session.getDuration(), duration.getResources()));

            size.setText(getSizeText(SessionsListAdapter.this.context, session));

            sonarModeView.setText(SonarModeUtils.INSTANCE.getModeLabelRes(session.getSessionType()));

            updateTextColors();

            showThumbnail(SessionsListAdapter.this.context, session, thumbnail);

            // The bind index, not the adapter position, is what gets compared with
            // pendingPosition.
            updateUploadStatus(sessionIndex);
        }

        private boolean isInSelection(DocSession session) {
            if (session == null || sessionFilter == null){
                return false;
            }

            for (String sessionId : sessionFilter) {
                // The match is on the document's file id, not the session id.
                if (sessionId.equals(session.data.getFileId())) {
                    return true;
                }
            }

            return false;
        }

        private void updateUploadStatus(int sessionIndex) {
            // A forced action only toggles visibility. It leaves the icon image and its visibility
            // as they were, and resets both fields so only one bind uses it.
            if (pendingPosition == sessionIndex) {
                switch(pendingAction) {
                    case 0:
                        showUploadStatus();
                        break;
                    case 1:
                        showProgress();
                        break;
                }
                pendingPosition = -1;
                pendingAction = -1;
            } else {
                // Uploading or busy rows show the spinner. Other rows show the icon for their
                // status, hidden with space kept for the "SIMULATION" session.
                if (isUploading(session) || isInSelection(session)) {
                    showProgress();
                } else {
                    showUploadStatus();
                    setThumbnailVisibility(session, uploadStatus);
                    uploadStatus.setImageResource(getStatusIcon(session.getData().getStatus()));
                }
            }
        }

        private void updateTextColors() {
            titleView.setTextColor(getTitleColor());
            date.setTextColor(getDetailColor());
            duration.setTextColor(getDetailColor());
            sonarModeView.setTextColor(getDetailColor());
            size.setTextColor(getDetailColor());
        }

        @Override
        public void onClick(View v) {

            // While the multi-selector is selectable, taps on the row being recorded are ignored.
            if (!isNotCurrentSession() && selectionController.getMultiSelector().isSelectable()) {
                return;
            }

            // In selection mode the tap toggles this row and nothing opens.
            if (selectionController.getMultiSelector().tapSelection(this)) {
                selectionController.onSelectionChanged();
                return;
            }

            if (listener != null) {
                // The file exists: the session opens only if it is neither uploading nor in the
                // selection. The file is missing: the session is requested unless it is in the
                // selection or uploading.
                if (sessionFile != null && sessionFile.exists()) {

                    if (session != null && session.getData().getStatus() != DocFileStatus.UPLOADING
                            && !isInSelection(session)) {
                        listener.onSessionOpen(session, getAdapterPosition());
                    }

                } else {
                    if (isInSelection(session) || isUploading(session)) {
                        return;
                    }

                    listener.onSessionRequest(session, getAdapterPosition());
                }

            }
        }

        private void showProgress() {
            uploadStatus.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        private void showUploadStatus() {
            uploadStatus.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press on the row being recorded is consumed without starting selection.
            // Returning true also stops Android from sending a click.
            if (!isNotCurrentSession()) {
                return true;
            }

            // Starts selection mode, marks this row selected, then notifies the controller so it
            // can react to the new selection.
            selectionController.startSelection();
            selectionController.getMultiSelector().setSelected(SessionsListViewHolder.this, true);
            selectionController.onSelectionChanged();
            return true;
        }

        @Override
        public void setActivated(boolean isChecked) {
            // Selection state is kept as the item view's activated flag, so whatever styling
            // responds to activation reflects selection.
            itemView.setActivated(isChecked);
        }

        @Override
        public boolean isActivated() {
            return itemView.isActivated();
        }

        @Override
        public boolean isSelectable() {
            return selectable;
        }

        @Override
        public void setSelectable(boolean selectable) {
            // The multi-selector stores and reads this flag here; the holder itself only reads it
            // back.
            this.selectable = selectable;
        }

        /**
         * False only when this session is the recorder's current one and the row was bound as
         * recording. Example: a recording session that ended since the last bind returns true,
         * allowing selection.
         */
        private boolean isNotCurrentSession() {
            return session == null || SessionRecorder.getInstance().getCurrentSession() == null
                    || !session.getId().equals(SessionRecorder.getInstance().getCurrentSession().getId())
                    || !isRecording;
        }

        private int getTitleColor() {
            // Black title when the local file exists, lynx otherwise. getDetailColor uses the same
            // test with dove_gray.
            return ContextCompat.getColor(
                    SessionsListAdapter.this.context, sessionFile != null && sessionFile.exists() ? R.color.black : R.color.lynx);
        }

        private int getDetailColor() {
            return ContextCompat.getColor(
                    SessionsListAdapter.this.context, sessionFile != null && sessionFile.exists() ? R.color.dove_gray : R.color.lynx);
        }

        private boolean isUploading(DocSession session) {
            if (session == null) {
                return false;
            }

            return session.getData().getStatus() == DocFileStatus.UPLOADING;
        }

        private int getBackgroundRes(boolean isRecording) {
            return isRecording
                    ? R.drawable.background_session_item_recording
                    : R.drawable.background_session_item;
        }
    }

    private static class ViewHolderToHide extends RecyclerView.ViewHolder {
        ViewHolderToHide(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called with the upload status icon. INVISIBLE keeps its layout space, unlike GONE.
     */
    private static void setThumbnailVisibility(DocSession doc, ImageView thumbnail) {
        if (TextUtils.equals(doc.getId(), "SIMULATION")) {
            thumbnail.setVisibility(View.INVISIBLE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
        }
    }

    private static int getStatusIcon(DocFileStatus status) {
        // Statuses not listed, such as UPLOADING, fall through to the pending icon.
        switch (status) {
            case UPLOADED:
                return R.drawable.sessions_icon_uploaded;
            case INVALID:
                return R.drawable.sessions_icon_invalid;
            case PENDING:
                return R.drawable.sessions_icon_pending;
        }
        return R.drawable.sessions_icon_pending;
    }

    public static Drawable getStatusDrawable(Context context, DocFileStatus status) {
        return context.getResources().getDrawable(getStatusIcon(status));
    }

    /**
     * Prefers the local file's length and falls back to the size stored in the document. A size of
     * 0 or less gives an empty string.
     */
    public static String getSizeText(Context context, DocSession session) {
        long size;
        if (session.getFile(context).exists()) {
            size = session.getFile(context).length();
        } else {
            size = session.getData().getFileSize();
        }

        return size > 0 ? FileUtils.formatFileSize(size) : "";
    }

    public static String getDurationText(long duration, Resources resources) {
        // milliseconds rounded to whole minutes, at least one
        long minutes = Math.max(1, (duration / 1000 + 30) / 60);
        // Example: 95000 ms gives (95 + 30) / 60 = 2; 10000 ms gives 40 / 60 = 0, raised to 1.
        return String.valueOf(minutes) + " " + resources.getString(R.string.minutes);
    }

    /**
     * Same URI choice as showThumbnail, but delivered to a bindable Picasso target instead of an
     * ImageView.
     */
    public static void loadThumbnail(Context context, DocSession doc, PicassoBindableTarget thumbnailTarget) {
        Uri uri = getThumbnailUri(context, doc);
        Picasso.get()
                .load(uri)
                .placeholder(R.drawable.sonar_special_location)
                .into(thumbnailTarget);
    }

    private static void showThumbnail(Context context, DocSession doc, ImageView thumbnail) {
        Uri uri = getThumbnailUri(context, doc);
        Picasso.get()
                .load(uri)
                .placeholder(R.drawable.sonar_special_location)
                .into(thumbnail);
    }

    /**
     * Starts from the placeholder resource URI and switches to the thumbnail file if it exists.
     * Otherwise, with any data connection, it queues a serial generation task and still returns
     * the placeholder. A later bind picks up the file once it has been written.
     */
    private static Uri getThumbnailUri(Context context, DocSession doc) {
        File thumbnailFile = GenerateSessionThumbnailTask.getThumbnailFile(context, doc.getId());

        Uri uri = ResourcesUtils.getUriForResource(context, R.drawable.sonar_special_location);
        if (thumbnailFile.exists()) {
            uri = Uri.fromFile(thumbnailFile);
        } else if (ConnectionUtils.instance.isAnyDataConnected(context)) {
            new GenerateSessionThumbnailTask(context, doc).executeSerial();
        }
        return uri;
    }

    /**
     * This must be the last call. Afterwards, binding or view-type lookups would pass a null
     * context to file and resource lookups, and clicks no longer reach a listener.
     */
    public void release() {
        notifyDataSetChanged();
        context = null;
        selectionController = null;
        listener = null;
    }
}
