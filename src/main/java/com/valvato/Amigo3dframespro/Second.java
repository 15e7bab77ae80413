/*
 * Runs the photo-framing screen: it shows a photo, lets the user lay a frame image and a filter
 * image over it from one shared thumbnail strip, then saves the whole imagelayout as a PNG and can
 * share it. The photo comes from the launching intent's data or from a gallery pick, and decodeUri
 * downscales both. The save handler fills the bitmap and newDir fields that the share handler
 * reads, so sharing proceeds only after a save. The frames and filters buttons swap the same
 * Gallery's adapter and click listener and advance one shared toggleCount.
 */
package com.valvato.Amigo3dframespro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class Second extends AppCompatActivity {
    /**
     * Set by the save handler from imagelayout's drawing cache and reused by the share handler;
     * null until the first save.
     */
    Bitmap bitmap;
    ImageButton imageButtonaddPhoto;
    ImageButton imageButtonframes;
    ImageButton imageButtonfilters;
    ImageButton imageButtonsave;
    ImageButton imageButtonshare;
    RelativeLayout imagelayout;
    /**
     * Request code sent with the gallery pick and matched in onActivityResult.
     */
    private static int PICK_FROM_GALLERY = 1;
    private Boolean saved = false;

    /**
     * Shared by the frames and filters buttons and starting at 0; its parity decides whether a
     * click shows or hides the gallery strip.
     */
    private int toggleCount;
    Gallery gallery;
    ImageView imageView;
    ImageView selectedImage;
    ImageView filteredImage;
    /**
     * Set only in the save handler, so a non-null value tells the share handler that a save has
     * run.
     */
    File newDir;

    /**
     * Index 0 repeats frames1 only to keep indexes in step with GalleryImageAdapter, whose
     * position 0 is the no-frames slot; that position hides the frame view, so the repeat is never
     * seen.
     */
    public Integer[] frames = {
            R.drawable.frames1,
            R.drawable.frames1, R.drawable.frames2, R.drawable.frames3, R.drawable.frames4,
            R.drawable.frames5, R.drawable.frames6, R.drawable.frames7, R.drawable.frames8,
            R.drawable.frames9, R.drawable.frames10, R.drawable.frames11, R.drawable.frames12,
            R.drawable.frames13, R.drawable.frames14, R.drawable.frames15, R.drawable.frames16,
            R.drawable.frames17, R.drawable.frames18, R.drawable.frames19, R.drawable.frames20
    };

    /**
     * Lined up the same way with FiltersImageAdapter: sixteen entries, where index 0 is never seen
     * because position 0 hides the filter view.
     */
    public Integer[] filters = {
            R.drawable.overlaye1,
            R.drawable.overlaye1, R.drawable.overlaye2, R.drawable.overlaye3, R.drawable.overlaye4,
            R.drawable.overlaye5, R.drawable.overlaye6, R.drawable.overlaye7, R.drawable.overlaye8,
            R.drawable.overlaye9, R.drawable.overlaye10, R.drawable.overlaye11, R.drawable.overlaye12,
            R.drawable.overlaye13, R.drawable.overlaye14, R.drawable.overlaye15
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second);
        // Only prompts for storage access; onCreate carries on without waiting for the answer.
        verifyStoragePermissions(this);

        MyAdmob admob = new MyAdmob(this);
        // The interstitial shows itself once loaded, so an ad may cover this screen shortly after
        // it opens.
        admob.createAdmobInterstitial();
        admob.createAdmobBanner(this);

        imageView = findViewById(R.id.showimage);

        // Only an image passed in the launching intent gets the Touch listener.
        if (getIntent().getData() != null) {
            try {
                // If the stream can't be opened, the exception is only printed and the view stays
                // empty, yet the touch listener below is still attached.
                this.imageView.setImageBitmap(decodeUri(getIntent().getData()));

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            }
            //Touch Listener
            this.imageView.setOnTouchListener(new Touch(this));
        }
        //addphoto
        this.imageButtonaddPhoto = findViewById(R.id.addphoto);
        //frames
        this.imageButtonframes = findViewById(R.id.frame);

        //filters
        this.imageButtonfilters = findViewById(R.id.filter);

        //save
        this.imageButtonsave = findViewById(R.id.save);

        //share
        this.imageButtonshare = findViewById(R.id.share);


        this.selectedImage = findViewById(R.id.selectedImage);
        this.filteredImage = findViewById(R.id.filteredImage);
        this.imagelayout = findViewById(R.id.imagelayout);
        this.gallery = findViewById(R.id.gallery);

        gallery.setSpacing(6);


        this.imageButtonaddPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the system image picker; the result arrives in onActivityResult under
                // PICK_FROM_GALLERY.
                Intent intent_gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent_gallery, PICK_FROM_GALLERY);
            }
        });


        this.imageButtonframes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                GalleryImageAdapter galleryImageAdapter = new GalleryImageAdapter(Second.this);
                gallery.setAdapter(galleryImageAdapter);
                // Replaces any listener the filters button set, so clicks act on whichever strip
                // was opened last.
                gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The resource is set before the visibility checks, so at position 0
                        // frames1 is loaded into a view that is then hidden.
                        selectedImage.setVisibility(View.VISIBLE);
                        selectedImage.setImageResource(frames[i]);
                        if (i == 0) {
                            selectedImage.setVisibility(View.GONE);
                        }
                        if (i != 0) {
                            selectedImage.setVisibility(View.VISIBLE);
                        }

                    }
                });
                // Even counts hide a visible strip and odd counts show a hidden one; any other mix
                // changes nothing but still bumps the count. Because both buttons share the count,
                // a click on filters right after a click that opened the frames strip hides the
                // strip, although its adapter has already been swapped.
                if (toggleCount % 2 == 1 && gallery.getVisibility() == View.GONE) {
                    gallery.setVisibility(View.VISIBLE);
                }
                if (toggleCount % 2 == 0 && gallery.getVisibility() == View.VISIBLE) {
                    gallery.setVisibility(View.GONE);
                }

                toggleCount++;
            }
        });


        this.imageButtonfilters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                FiltersImageAdapter filtersImageAdapter = new FiltersImageAdapter(Second.this);
                gallery.setAdapter(filtersImageAdapter);
                gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        filteredImage.setVisibility(View.VISIBLE);
                        // Same pattern as the frames listener: the overlay at index i is loaded,
                        // then position 0 hides it.
                        filteredImage.setImageResource(filters[i]);
                        if (i == 0) {
                            filteredImage.setVisibility(View.GONE);
                        }
                        if (i != 0) {
                            filteredImage.setVisibility(View.VISIBLE);
                        }
                    }
                });
                if (toggleCount % 2 == 1 && gallery.getVisibility() == View.GONE) {
                    gallery.setVisibility(View.VISIBLE);
                }
                if (toggleCount % 2 == 0 && gallery.getVisibility() == View.VISIBLE) {
                    gallery.setVisibility(View.GONE);
                }

                toggleCount++;
            }
        });


        this.imageButtonsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cache captures imagelayout as drawn, so the saved PNG includes the photo
                // plus any visible frame and filter views.
                imagelayout.setDrawingCacheEnabled(true);
                // Kept in a field so the share handler can write the same image.
                bitmap = imagelayout.getDrawingCache();

                // Saves under a 3DFramesPro_app folder at the external storage root, which relies
                // on the storage permission requested in onCreate.
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                newDir = new File(root + "/3DFramesPro_app");
                newDir.mkdir();
                // Names start at a random Photo0 to Photo999. A number already taken moves on to
                // the next free one, so an earlier file is kept.
                int n = new Random().nextInt(1000);
                File file = new File(newDir, "Photo" + n + ".png");
                // Example: if n is 41 and Photo41.png and Photo42.png already exist, the file
                // becomes Photo43.png; the number can go past 999.
                while (file.exists()) {
                    file = new File(newDir, "Photo" + ++n + ".png");
                }
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    Toast.makeText(Second.this, "Saved to Folder:" + newDir, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // On any failure only the stack trace is printed and no toast appears.
                    e.printStackTrace();

                }
            }
        });


        this.imageButtonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // newDir becomes non-null only after the save handler has run, and that handler
                // sets bitmap first, so bitmap is set here.
                if (!(saved) && newDir != null) {
                    File cache = getApplicationContext().getExternalCacheDir();
                    // A fixed name in the app's external cache folder, so each share overwrites
                    // the previous copy.
                    File sharefile = new File(cache, "toshare.png");


                    try {
                        FileOutputStream out = new FileOutputStream(sharefile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                    }

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharefile));
                    try {
                        // The chooser lists apps that accept a send of type image/png.
                        startActivity(Intent.createChooser(share, "Share photo"));
                    } catch (Exception e) {

                    }
                } else {
                    // Shown whenever no save has run yet in this activity instance.
                    Toast.makeText(getApplicationContext(), "Please Save Image First...", Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick normally returns null data, which this skips; resultCode is not
        // checked. The picked image is downscaled by decodeUri, as the launching one is.
        if (requestCode == PICK_FROM_GALLERY && data != null && data.getData() != null) {
            try {
                imageView.setImageBitmap(decodeUri(data.getData()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes pixels with a
     * power-of-two inSampleSize. Both width and height are compared with the screen width. Example
     * with a 1080-pixel-wide screen and a 4000 by 3000 image: halving once gives 2000 by 1500,
     * both at least 1080, so scale becomes 2; halving again would give 1000, below 1080, so the
     * loop stops and the image decodes at about 2000 by 1500.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver()
                .openInputStream(selectedImage), null, o);

        // Find the correct scale value. It should be the power of 2.
        int REQUIRED_Width = getResources().getDisplayMetrics().widthPixels;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            // Halving stops before either side would fall below the screen width; a source already
            // smaller than that keeps scale 1.
            if (width_tmp / 2 < REQUIRED_Width
                    || height_tmp / 2 < REQUIRED_Width) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // A fresh stream is opened because the first pass has consumed the earlier one.
        return BitmapFactory.decodeStream(getContentResolver()
                .openInputStream(selectedImage), null, o2);

    }

    //storage permission
    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 11;
    /**
     * Both are requested together whenever either one is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //permission method.
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // If either check fails, both permissions are requested in one call under
        // REQUEST_EXTERNAL_STORAGE.
        if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }

    }
}
