/*
 * Runs the Second activity under Robolectric with native graphics, so bitmaps are really decoded
 * and compressed, and checks it through its views: the storage request and ads at start, opening
 * and downsampling a photo from the launch intent or the picker, dragging and zooming with Touch,
 * the frame and filter strips, saving, sharing and the MyAdmob interstitial. Each test builds a
 * fresh activity with start. photo writes a real PNG into the cache directory, and event builds
 * multi-pointer MotionEvents, so the activity gets real files and gestures.
 */
package com.valvato.Amigo3dframespro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondTest {

    private static Second start(Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible, so its
        // views and its startup permission request exist when this returns.
        return Robolectric.buildActivity(Second.class, intent).setup().get();
    }

    /** A w x h PNG made here, in a file that the content resolver opens by its URI. */
    private static Uri photo(int w, int h) throws IOException {
        // The size is part of the name, so each size gets its own file; a blank ARGB_8888 bitmap
        // is enough because only the decoded dimensions are checked.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Bitmap shown(ImageView view) {
        // Fails the test with an exception when the view shows no BitmapDrawable: a null drawable
        // gives a NullPointerException, any other kind a ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void startShowsTheScreenAsksForStorageAndShowsAds() {
        Second activity = start(null);

        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.imagelayout));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must use code 11 and ask for read and write storage together, in this order.
        assertEquals(11, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The InterstitialAd class in this build shows its ad as a plain Dialog, so that is how a
        // displayed interstitial is seen here; any other showing dialog would also pass.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // This AdView's loadAd clears its children and then adds one blank view, so exactly one
        // child means a load ran, however many times.
        assertEquals(1, ((AdView) activity.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void opensThePhotoFromTheIntentDownsampled() throws IOException {
        Second activity = start(new Intent(Intent.ACTION_VIEW, photo(1300, 700)));

        // The screen is 320 px wide: 1300x700 halves once to 650x350; halving again would give a
        // height of 175, below 320.
        ImageView image = activity.findViewById(R.id.showimage);
        assertEquals(650, shown(image).getWidth());
        assertEquals(350, shown(image).getHeight());
        // Only the listener's type is checked here; its gestures are tested below.
        assertTrue(shadowOf(image).getOnTouchListener() instanceof Touch);
    }

    @Test
    public void downsamplingStopsAtTheNarrowerSideOfATallPhoto() throws IOException {
        ImageView image = start(new Intent(Intent.ACTION_VIEW, photo(700, 1300))).findViewById(R.id.showimage);

        // 700x1300 halves once to 350x650; halving again would give a width of 175, below the 320
        // px screen, so the narrower side stops it.
        assertEquals(350, shown(image).getWidth());
    }

    @Test
    public void touchDragsAndPinchZoomsThePhoto() throws IOException {
        ImageView image = start(new Intent(Intent.ACTION_VIEW, photo(640, 640))).findViewById(R.id.showimage);
        // Baseline taken before any touch, so the checks hold whatever fit the view's scale type
        // gave the 640x640 photo; Touch starts from this matrix on the first down.
        float[] before = values(image.getImageMatrix());

        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // The finger moves from 100,100 to 130,120, so Touch translates the saved matrix by 30 and
        // 20.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 120));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 130, 120));
        float[] dragged = values(image.getImageMatrix());
        assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 20, dragged[Matrix.MTRANS_Y], 0.01);

        // A fresh down is needed because the up left Touch in NONE; it also saves the dragged
        // matrix as the new base for the zoom.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer-down for pointer index 1, shifted into the action's index bits; the fingers are
        // 100 px apart, over Touch's 10 px threshold, so it enters ZOOM about 150,100.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                100, 100, 200, 100));
        // Now 200 px apart: scale 200 / 100 = 2 is posted on the saved matrix, which doubles
        // MSCALE_X; the earlier drag changed only the translation.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        assertEquals(2 * before[Matrix.MSCALE_X], values(image.getImageMatrix())[Matrix.MSCALE_X], 0.01);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /** A touch event with one pointer for each x, y pair. */
    private static MotionEvent event(int action, float... xy) {
        // Pointer ids run 0 to n-1, so each pointer's index equals its id; an odd trailing value
        // is dropped by the integer division.
        int n = xy.length / 2;
        int[] ids = new int[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int p = 0; p < n; p++) {
            ids[p] = p;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
        }
        // Down time 0 and event time now, then meta state 0, x and y precision 1, and device id,
        // edge flags, source and flags all 0.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, n, ids, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void addPhotoShowsThePickedImage() throws IOException {
        Second activity = start(null);
        activity.findViewById(R.id.addphoto).performClick();

        // The click must start a pick from the external image store for a result; the test then
        // answers as the picker would, with the photo's URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(1300, 700)));
        // 650 shows a picked photo goes through the same downsampling as one from the launch
        // intent.
        assertEquals(650, shown(activity.findViewById(R.id.showimage)).getWidth());
    }

    @Test
    public void framesShowThePickedFrameAndItemZeroHidesIt() {
        assertStripShowsThePickAndItemZeroHidesIt(R.id.frame, R.id.selectedImage, 21, 3, R.drawable.frames3);
    }

    @Test
    public void filtersShowThePickedFilterAndItemZeroHidesIt() {
        assertStripShowsThePickAndItemZeroHidesIt(R.id.filter, R.id.filteredImage, 16, 15, R.drawable.overlaye15);
    }

    /**
     * Opens the strip with button, checks it lists count items, expects picking item to show
     * drawable in overlay, then expects item 0 to hide overlay.
     */
    private static void assertStripShowsThePickAndItemZeroHidesIt(int button, int overlay, int count, int item, int drawable) {
        Second activity = start(null);
        activity.findViewById(button).performClick();
        Gallery gallery = activity.findViewById(R.id.gallery);
        ImageView view = activity.findViewById(overlay);

        assertEquals(count, gallery.getAdapter().getCount());
        // A null view with the position passed as id too is enough to reach the gallery's
        // item-click listener, as a tap would.
        gallery.performItemClick(null, item, item);
        assertEquals(View.VISIBLE, view.getVisibility());
        // getCreatedFromResId names the resource the drawable was loaded from, which is how the
        // picked item is identified.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
        gallery.performItemClick(null, 0, 0);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void stripToggleIsSharedByFramesAndFilters() {
        Second activity = start(null);
        Gallery gallery = activity.findViewById(R.id.gallery);

        // Either button flips the same strip, so presses alternate GONE and VISIBLE whichever
        // button is pressed.
        activity.findViewById(R.id.frame).performClick();
        assertEquals(View.GONE, gallery.getVisibility());
        activity.findViewById(R.id.filter).performClick();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        activity.findViewById(R.id.frame).performClick();
        assertEquals(View.GONE, gallery.getVisibility());
    }

    @Test
    public void saveWritesTheComposedPicture() {
        Second activity = start(null);
        activity.findViewById(R.id.save).performClick();

        File dir = new File(Environment.getExternalStorageDirectory(), "3DFramesPro_app");
        // listFiles gives null for a missing folder, so this also requires the save to create the
        // folder.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // Only the name pattern is checked, as the number in the name is not fixed.
        assertTrue(saved[0].getName().matches("Photo\\d+\\.png"));
        assertTrue(saved[0].length() > 0);
        // The label and the folder path are joined with no space between them.
        assertEquals("Saved to Folder:" + dir, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveKeepsEveryEarlierPhoto() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "3DFramesPro_app");
        dir.mkdir();
        // Photo0 to Photo999 exist as empty files, so the save must pick a name outside them: the
        // count rises by exactly one and every old file stays empty, none overwritten.
        for (int n = 0; n < 1000; n++) {
            new File(dir, "Photo" + n + ".png").createNewFile();
        }
        start(null).findViewById(R.id.save).performClick();

        assertEquals(1001, dir.listFiles().length);
        for (int n = 0; n < 1000; n++) {
            assertEquals(0, new File(dir, "Photo" + n + ".png").length());
        }
    }

    @Test
    public void shareSendsTheSavedPicture() {
        Second activity = start(null);
        activity.findViewById(R.id.save).performClick();
        activity.findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared picture is a copy in the external cache dir, sent as a file URI built from
        // the path string, not the saved Photo file.
        File file = new File(activity.getExternalCacheDir(), "toshare.png");
        assertEquals(Uri.parse("file://" + file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(file.length() > 0);
    }

    @Test
    public void shareBeforeAnySaveAsksForASave() {
        Second activity = start(null);
        // Clears anything started during setup, so a null afterwards means the share click started
        // nothing.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.share).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please Save Image First...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedStorageIsNotAskedForAgain() {
        // With both permissions granted before start, no request may be made at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertNull(shadowOf(start(null)).getLastRequestedPermission());
    }

    @Test
    public void photosThatCannotBeHadLeaveTheViewEmpty() {
        // A file URI naming no file: opening it must fail quietly and leave no drawable, and a
        // cancelled pick must leave the view empty as well.
        Second activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///no/such/photo.png")));
        ImageView image = activity.findViewById(R.id.showimage);
        assertNull(image.getDrawable());

        activity.findViewById(R.id.addphoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with null data, as a picker returns when it is backed out of.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(image.getDrawable());
    }

    @Test
    public void showAdmobInterstitialShowsALoadedAdAndLoadsTheNext() {
        Second activity = start(null);
        MyAdmob admob = new MyAdmob(activity);
        admob.createAdmobInterstitial();
        // Dialogs already shown since start are counted first, so only those from this admob add
        // to the total.
        int shownBefore = ShadowDialog.getShownDialogs().size();

        // InterstitialAd's show uses up its loaded ad, and the next load's onAdLoaded is only
        // posted to the main looper, so that listener has not run yet at this check.
        admob.showAdmobInterstitial();
        assertEquals(shownBefore + 1, ShadowDialog.getShownDialogs().size());
        // The next ad loads, and the listener shows it too.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shownBefore + 2, ShadowDialog.getShownDialogs().size());
    }
}
