/*
 * Edits the signed-in user's name, email and photo, then sends them through UpdateProfile.
 * onCreate loads the stored user row by the saved user_id and fills the form, showing the server
 * photo through Glide. A camera or gallery tap goes through CheckPermission,
 * onRequestPermissionsResult and openCamera, and onActivityResult decodes, downsizes and rotates
 * the picture, keeping it as Base64 in image. attemptUpdate posts the form and SignUpCheck closes
 * the screen on success. image, imageUri and progressDialog are shared by these steps, and
 * imageUri must be set by openCamera before a camera result arrives.
 */
package com.dradetro.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.dradetro.user.listener.SignUpListener;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.UpdateProfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the signed-in user's name, email and photo (camera or gallery, sent as Base64 JPEG as in
 * AddEditVehicleActivity) through UpdateProfile. MainActivity.onResume shows the changes in the
 * drawer. Also leads to PasswordUpdateActivity and ReferralActivity.
 */
public class UpdateProfileActivity extends AppCompatActivity implements SignUpListener {

    /**
     * Each code serves three roles, as permission request code, activity result code and the
     * selector openCamera reads, so one value flows from CheckPermission to onActivityResult.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int SELECT_FILE = 3;

    private ProgressDialog progressDialog;
    private ImageView ivUserImage;
    private LinearLayout layoutCamera, layoutGallery;
    private EditText etName, etEmail;
    private Button btnUpdate, btnChangePassword, btnReferral;
    /**
     * Base64 JPEG of the newly chosen photo, or "" while none has been chosen.
     */
    private String image = "";
    /**
     * Plain file path of the captured or picked photo; onActivityResult reads EXIF rotation from
     * it and deletes it when a capture is cancelled.
     */
    private String imageUri = "";
    private MyDatabaseManager myDB;
    private SharedPreferences sharedPreferences;
    /**
     * Null when no stored row matches the id, in which case the form stays empty and the image
     * view keeps its layout default.
     */
    private UsersObject usersObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Created up front so onPause can test it before any update has been started.
        progressDialog = new ProgressDialog(this);
        myDB = MyDatabaseManager.getInstance(getApplicationContext());
        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);

        ivUserImage = findViewById(R.id.iv_user_image);
        layoutCamera = findViewById(R.id.layout_camera);
        layoutGallery = findViewById(R.id.layout_gallery);
        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        btnUpdate = findViewById(R.id.btn_update);
        btnChangePassword = findViewById(R.id.btn_change_password);
        btnReferral = findViewById(R.id.btn_referral);

        myDB.open();
        // With no saved id this looks up user 0.
        usersObject = myDB.getUsersInfobyUserID(sharedPreferences.getInt("user_id", 0));
        myDB.close();

        if (usersObject != null) {
            // The literal text "null" is treated like a missing value for all three fields, so it
            // is never shown as a name, email or photo file.
            if (usersObject.name != null && !usersObject.name.equals("null"))
                etName.setText(usersObject.name);
            if (usersObject.email != null && !usersObject.email.equals("null"))
                etEmail.setText(usersObject.email);
            if (usersObject.photo != null && !usersObject.photo.equals("null")) {
                RequestOptions options = new RequestOptions()
                        .transforms(new FitCenter())
                        .placeholder(R.drawable.ic_user_preview)
                        .error(R.drawable.ic_user_preview)
                        .priority(Priority.HIGH);

                // The stored photo value is a file name appended to a fixed base address; the
                // preview icon shows while loading and if loading fails.
                Glide.with(this)
                        .load("http://images.example/userImage/" + usersObject.photo)
                        .apply(options)
                        .into(ivUserImage);
            } else {
                ivUserImage.setImageResource(R.drawable.ic_user_preview);
            }
        }

        // Both taps pass their code as av, so whichever permission path runs ends in openCamera
        // with the same code.
        layoutCamera.setOnClickListener(v -> CheckPermission(REQUEST_CAMERA));
        layoutGallery.setOnClickListener(v -> CheckPermission(SELECT_FILE));

        btnUpdate.setOnClickListener(v -> attemptUpdate());

        btnChangePassword.setOnClickListener(v -> startActivity(new Intent(UpdateProfileActivity.this, PasswordUpdateActivity.class)));
        btnReferral.setOnClickListener(v -> startActivity(new Intent(UpdateProfileActivity.this, ReferralActivity.class)));
    }

    private void attemptUpdate() {
        // Only the name is required; the email is sent as typed, even when empty.
        etName.setError(null);
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();

        if (name.length() == 0) {
            etName.setError(getResources().getString(R.string.error_field_required));
        } else {
            // A fresh dialog per attempt, so the one dismissed in onPause is not reused.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("email", email);
            // Without a new photo the key is left out and the stored one stays.
            if (!image.equals("")) {
                params.put("photo", image);
            }
            UpdateProfile updateProfile = new UpdateProfile(this, params);
            // The listener must be set before parseData, or the result would have nowhere to go
            // and the dialog would stay up.
            updateProfile.signUpListener = this;
            updateProfile.parseData();
        }
    }

    @Override
    public void SignUpCheck(boolean success, String message) {
        // The dialog may already be gone if onPause ran while the request was in flight.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // UpdateProfile toasts the failure itself.
        if (success) {
            Toast.makeText(this, "Profile Updated!", Toast.LENGTH_SHORT).show();
            // On failure the screen stays open with the typed values so the user can retry.
            finish();
        }
    }

    /**
     * Required by SignUpListener; nothing is done here.
     */
    @Override
    public void SignUpWithoutPhone(boolean success, String message) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed so the dialog is not left attached to a paused window; SignUpCheck then finds
        // it not showing and skips its own dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Photo picking below follows AddEditVehicleActivity.

    private void openCamera(int SelectImage) {
        if (SelectImage == REQUEST_CAMERA) {
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = createImageFile();
                // Overwrites the "file:"-prefixed value createImageFile stored with the plain
                // path, which is what new File(imageUri) in onActivityResult expects.
                imageUri = String.valueOf(photoFile);
                // The camera writes the full-size picture into this file through the FileProvider
                // authority instead of returning a thumbnail in the result.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(UpdateProfileActivity.this, "com.dradetro.user.provider", photoFile));
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (SelectImage == SELECT_FILE) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Both permissions are pre-filled as granted so that one already held, and thus left out
        // of the request, still passes; for example if only CAMERA was requested, the storage
        // entry keeps its pre-filled grant.
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case REQUEST_CAMERA:
            case SELECT_FILE:
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty result means the request was interrupted, so nothing is opened.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Both permissions are demanded for the gallery path as well as the camera
                    // path.
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openCamera(requestCode);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void CheckPermission(final int av) {
        int permissionCamera = ContextCompat.checkSelfPermission(UpdateProfileActivity.this, Manifest.permission.CAMERA);
        int permissionStorage = ContextCompat.checkSelfPermission(UpdateProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionNeeded = new ArrayList<>();
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.CAMERA);
        }
        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionNeeded.isEmpty()) {
            // When no rationale is due for either permission, which is the case on a first
            // request, the system prompt is shown at once; otherwise an explanation dialog comes
            // first.
            if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) && !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                ActivityCompat.requestPermissions(UpdateProfileActivity.this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), av);
            } else {
                showMessageOKCancel(getResources().getString(R.string.alert_message_profile_image), (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // OK repeats the same request with the same code, so the flow
                            // continues in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(UpdateProfileActivity.this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), av);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            Toast.makeText(UpdateProfileActivity.this, getResources().getString(R.string.toast_suggestion), Toast.LENGTH_SHORT).show();
                            break;
                    }
                });
            }
        } else {
            // Everything already granted: go straight to the camera or gallery.
            openCamera(av);
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(UpdateProfileActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Looks up the MediaStore data column for the picked item; when there is no cursor, no row or
     * no such column it falls back to the URI's own path, which imageProcess then uses as the EXIF
     * source.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            boolean hasRow = cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String filePath = hasRow && index >= 0 ? cursor.getString(index) : contentUri.getPath();
            cursor.close();
            return filePath;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE) {
            if (resultCode == RESULT_OK) {
                try {
                    imageUri = getRealPathFromURI(data.getData());
                    // decodeUri samples the picture down first, then imageProcess scales it
                    // further and applies the EXIF rotation.
                    Bitmap bitmap = imageProcess(decodeUri(data.getData()), imageUri);
                    if (bitmap != null) {
                        // The photo is kept as a quality-100 JPEG in Base64 and only sent on the
                        // next update; the preview shows the same processed bitmap.
                        image = AddEditVehicleActivity.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                        ivUserImage.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // imageUri holds the plain path that openCamera stored before launching the
                // camera.
                File sd = new File(imageUri);
                Bitmap bitmap = imageProcess(decodeSampledBitmapFromFile(sd.getAbsolutePath(), 1000, 1000), imageUri);
                if (bitmap != null) {
                    image = AddEditVehicleActivity.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                    ivUserImage.setImageBitmap(bitmap);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled capture leaves the empty file created in advance, so it is removed
                // here.
                new File(imageUri).delete();
            }
        }
    }

    public File createImageFile() throws IOException {
        // createTempFile adds its own random part to this prefix, so two photos taken in the same
        // second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go to a DradeTro folder under the public DCIM directory, created on first use.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "DradeTro");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, ".jpg", mediaStorageDir);
        imageUri = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Two passes over the content stream: the first reads only the bounds, the second decodes with
     * the chosen sample size; the stream is reopened because the first pass consumes it.
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream stream = getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(stream, null, o);
        }
        final int REQUIRED_SIZE = 1000;
        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            // Halving stops as soon as either side would fall under 1000; for 4000x3000, one
            // halving gives 2000x1500, the next would give 750 height, so scale is 2 and a
            // 2000x1500 bitmap is decoded.
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        try (InputStream stream = getContentResolver().openInputStream(selectedImage)) {
            return BitmapFactory.decodeStream(stream, null, o2);
        }
    }

    public Bitmap imageProcess(Bitmap bitmap, String uriImage) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int intendedWidth, intendedHeight, orientation = 0, intendedSize = 1000;
        // Width is checked first and the other side keeps the aspect ratio: 2000x1500 becomes
        // 1000x750, and 800x1600 takes the height branch and becomes 500x1000.
        if (bitmapWidth > intendedSize) {
            intendedWidth = intendedSize;
            double temp = (double) bitmapWidth / (double) intendedSize;
            intendedHeight = (int) ((double) bitmapHeight / temp);
        } else if (bitmapHeight > intendedSize) {
            intendedHeight = intendedSize;
            double temp = (double) bitmapHeight / (double) intendedSize;
            intendedWidth = (int) ((double) bitmapWidth / temp);
        } else {
            intendedHeight = bitmapHeight;
            intendedWidth = bitmapWidth;
        }
        try {
            // If the EXIF data can't be read the rotation stays 0, and a missing orientation tag
            // counts as normal.
            ExifInterface exif = new ExifInterface(uriImage);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation1 = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
            if (orientation1 == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            }
            if (orientation1 == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            }
            if (orientation1 == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        float scaleWidth = ((float) intendedWidth / bitmapWidth);
        float scaleHeight = ((float) intendedHeight / bitmapHeight);
        Matrix matrx = new Matrix();
        // Scaling happens before rotation, and createBitmap with filtering applies both in one
        // copy.
        matrx.postScale(scaleWidth, scaleHeight);
        matrx.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrx, true);
    }

    /**
     * Reads the bounds first, then decodes with a sample size derived from them and the 2-byte
     * RGB_565 format, which uses half the memory of the default 4-byte one.
     */
    public Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        // Width can raise the sample size further: a 4000x3000 file gives round(3000/1000)=3 from
        // height, then 4000/3=1333 is still over 1000, so it becomes round(4000/1000)=4.
        if (width / inSampleSize > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
