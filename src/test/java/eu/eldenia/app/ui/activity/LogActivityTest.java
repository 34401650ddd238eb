package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.StartApp;
import eu.eldenia.app.DeeperApplication;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocFactory;
import eu.eldenia.data.couchbase.document.DocNote;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The notes (LogActivity, opened by the home screen's notes item and by its camera). */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    private final DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
    private DeeperCouchbase couchbase;

    @Before
    public void setUp() throws Exception {
        StartApp.startProviders(app); // Picasso's provider shows the rows' photos
        couchbase = app.getCouchbase();
        couchbase.close(); // an empty store of this application
        couchbase.init(app);
    }

    @Test
    public void aTextNoteAddedFromTheEmptyListIsSavedAndListedAndASecondOneAfterIt() throws Exception {
        LogActivity log = open();
        add(log, "Pike by the reeds, 2.5 kg");
        await(() -> rowText(log, R.id.log_note).equals("Pike by the reeds, 2.5 kg"));
        assertEquals(1, couchbase.getAllNotes().size());

        add(log, "Perch at the north bay");
        await(() -> rows(log).size() == 2);
        assertEquals(2, couchbase.getAllNotes().size());
    }

    @Test
    public void typingInTheBarsSearchListsOnlyTheMatchingNotes() throws Exception {
        for (String text : new String[]{"Pike by the reeds", "Perch at the north bay"}) {
            couchbase.saveDoc(DocFactory.INSTANCE.createNote(text, System.currentTimeMillis(), null, null), true, null);
        }
        LogActivity log = open();
        await(() -> rows(log).size() == 2);

        ((EditText) log.findViewById(R.id.search_src_text)).setText("PI KE"); // case and spaces aside
        await(() -> rows(log).equals(Arrays.asList("Pike by the reeds")));
    }

    @Test
    public void aPickedDayListsItsNotesAndANoteAddedThenIsDatedOnIt() throws Exception {
        couchbase.saveDoc(DocFactory.INSTANCE.createNote("Carp on the 8th",
                new GregorianCalendar(2015, 6, 8, 11, 0).getTimeInMillis(), null, null), true, null);
        couchbase.saveDoc(DocFactory.INSTANCE.createNote("Roach on the 9th",
                new GregorianCalendar(2015, 6, 9, 11, 0).getTimeInMillis(), null, null), true, null);
        LogActivity log = open();
        await(() -> rows(log).size() == 2);

        shadowOf(log).clickMenuItem(0); // the bar's day pick
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 6, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(log).equals(Arrays.asList("Carp on the 8th")));

        add(log, "Tench on the 8th");
        await(() -> rows(log).size() == 2 && rows(log).contains("Tench on the 8th"));
    }

    @Test
    public void aPhotoFromTheHomeScreensCameraIsSavedWithItsNoteAndListed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        MainDeeperActivityTest.noPermissionRequestPending();
        Field roots = FileProvider.class.getDeclaredField("sCache"); // static: it holds an earlier test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ActivityController<MainDeeperActivity> home = Robolectric.buildActivity(MainDeeperActivity.class).setup();
        home.get().findViewById(R.id.menu_camera).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
            started = shadowOf(home.get()).getNextStartedActivityForResult();
        }
        assertEquals(15, started.requestCode);
        Intent capture = started.intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the camera app saves the photo there
        assertEquals("com.lanreren.deeper.provider", output.getAuthority());
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(),
                new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(home.get()).receiveResult(capture, Activity.RESULT_OK, null);
        Intent noteIntent = next(home.get(), null);
        assertEquals(LogActivity.class.getName(), noteIntent.getComponent().getClassName());
        home.pause().stop().destroy();

        LogActivity editor = Robolectric.buildActivity(LogActivity.class, noteIntent).setup().get();
        ((EditText) editor.findViewById(R.id.log_edit_title)).setText("Perch at the north bay");
        editor.findViewById(R.id.log_edit_save).performClick();
        assertTrue(editor.isFinishing()); // opened by the camera: it closes with the editor

        LogActivity log = open();
        await(() -> rowText(log, R.id.log_note).equals("Perch at the north bay"));
        DocNote note = couchbase.getAllNotes().get(0);
        assertEquals(1, note.getPhotos().size());
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), note.getPhotos().get(0).getFileId()).length() == 4);
        assertEquals(2, ((RecyclerView) row(log).findViewById(R.id.imgsRecyclerView)).getAdapter().getItemCount()); // add tile, photo
    }

    @Test
    public void aListedNotesEditOpensItsTextAndSavesTheChange() throws Exception {
        couchbase.saveDoc(DocFactory.INSTANCE.createNote("Bream by the old pier", 1436355892789L, null, null), true, null);
        LogActivity log = open();
        await(() -> rowText(log, R.id.log_note).equals("Bream by the old pier"));

        row(log).findViewById(R.id.view_button1).performClick();
        idle();
        EditText text = log.findViewById(R.id.log_edit_title);
        assertEquals("Bream by the old pier", text.getText().toString());
        text.setText("Two bream by the old pier");
        log.findViewById(R.id.log_edit_save).performClick();

        await(() -> rowText(log, R.id.log_note).equals("Two bream by the old pier"));
        List<DocNote> notes = couchbase.getAllNotes();
        assertEquals(1, notes.size());
        assertEquals(1436355892789L, notes.get(0).getCreated());
    }

    @Test
    public void aListedNotesShareSendsItsText() throws Exception {
        couchbase.saveDoc(DocFactory.INSTANCE.createNote("Zander at dusk", 1436355892789L, null, null), true, null);
        LogActivity log = open();
        await(() -> rowText(log, R.id.log_note).equals("Zander at dusk"));

        row(log).findViewById(R.id.view_button2).performClick();
        idle();
        Intent chooser = next(log, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Zander at dusk", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The home screen's notes button. */
    private LogActivity open() {
        // granted: the home's start leaves no location request pending in Dexter's static for a later test
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainDeeperActivity> home = Robolectric.buildActivity(MainDeeperActivity.class).setup();
        home.get().findViewById(R.id.menu_notes).performClick();
        Intent notes = next(home.get(), null);
        while (!LogActivity.class.getName().equals(notes.getComponent().getClassName())) {
            notes = next(home.get(), null);
        }
        home.pause().stop().destroy();
        return Robolectric.buildActivity(LogActivity.class, notes).setup().get();
    }

    /** Adds a text note with the add icon, which the list shows. */
    private static void add(LogActivity log, String text) {
        View icon = log.findViewById(R.id.empty_icon);
        assertTrue(icon.isShown());
        icon.performClick();
        idle();
        ((EditText) log.findViewById(R.id.log_edit_title)).setText(text);
        log.findViewById(R.id.log_edit_save).performClick();
    }

    private static List<String> rows(LogActivity log) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = log.findViewById(R.id.log_recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.log_note)).getText().toString());
        }
        return texts;
    }

    private static View row(LogActivity log) {
        RecyclerView list = log.findViewById(R.id.log_recycler_view);
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static String rowText(LogActivity log, int id) {
        View row = row(log);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The next activity the screen started (with the given action, or any when null). */
    private static Intent next(Activity screen, String action) {
        for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
            if (action == null || action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
