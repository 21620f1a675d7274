/*
 * Runs the add-or-edit screen for one vehicle: the user picks a type, brand and model from three
 * collapsible lists read from the local database, types a registration number, model text and
 * colour, and may attach a photo from the camera or gallery. The intent's "flag" extra chooses the
 * mode: 2 fills every field from the other extras and shows the delete button, 1 starts blank.
 * Choosing a brand rebuilds the model list and clears the chosen model. A picked photo is shrunk,
 * turned upright from its EXIF data and stored as a Base64 JPEG in the image field, which
 * attemptSubmit posts with the form. AddOrEditVehicle and DeleteVehicle report back through
 * Success and Failed, which close the progress dialog and move to the next screen.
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
import android.os.AsyncTask;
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.dradetro.user.adapter.VehicleBrandsAdapter;
import com.dradetro.user.adapter.VehicleModelAdapter;
import com.dradetro.user.adapter.VehicleTypeAdapter;
import com.dradetro.user.listener.DataSendListenerWith2Method;
import com.dradetro.user.object.VehicleBrandsObject;
import com.dradetro.user.object.VehicleModelsObject;
import com.dradetro.user.object.VehicleTypeObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.RecyclerTouchListener;
import com.dradetro.user.volley.AddOrEditVehicle;
import com.dradetro.user.volley.DeleteVehicle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddEditVehicleActivity extends AppCompatActivity implements DataSendListenerWith2Method {

    /**
     * These codes serve as both permission request codes and activity result codes.
     * CheckPermission passes one value to requestPermissions and then to openCamera, so
     * REQUEST_CAMERA and SELECT_FILE must stay distinct.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int SELECT_FILE = 3;
    /**
     * Used only for the startup permission request. When both permissions are already granted,
     * CheckPermission(1) calls openCamera(1), which matches neither branch, so nothing launches at
     * startup.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * One dialog field is shared by attemptSubmit, the delete handler, onPause, Success and
     * Failed. Each of them checks isShowing before it dismisses.
     */
    public ProgressDialog progressDialog;
    private LinearLayout typesLayout, brandLayout, modelLayout, layoutSearchTypes, layoutSearchBrand, layoutSearchModel, layoutCamera, layoutGallery;
    private RecyclerView vehicleTypeRecyclerView, vehicleBrandRecyclerView, vehicleModelRecyclerView;
    private ImageView ivArrowTypes, ivArrowBrand, ivArrowModel, ivCarImage;
    private TextView tvSelectedVehicleType, tvSelectedVehicleBrand, tvSelectedVehicleModel;
    private VehicleTypeAdapter vehicleTypeAdapter;
    private VehicleBrandsAdapter vehicleBrandAdapter;
    private VehicleModelAdapter vehicleModelAdapter;
    /**
     * Full list from the database. The type list has no filtered copy, so row positions index this
     * list directly.
     */
    private ArrayList<VehicleTypeObject> vehicleTypeArrayList = new ArrayList<>();
    /**
     * Full brand and model lists are the source for the search filters. The ForSearch lists hold
     * what the adapters show, and the click handlers index them by row position. Both hold the
     * same objects, so a check mark set through one is seen through the other.
     */
    private ArrayList<VehicleBrandsObject> vehicleBrandsArrayList = new ArrayList<>();
    private ArrayList<VehicleBrandsObject> vehiclebrandArrayListForSearch = new ArrayList<>();
    private ArrayList<VehicleModelsObject> vehicleModelArrayList = new ArrayList<>();
    private ArrayList<VehicleModelsObject> vehicleModelArrayListForSearch = new ArrayList<>();
    private EditText etModelSearch, et_brand_search, etRegistrationNumber, etCarModel, etCarColor;
    /**
     * Base64 JPEG of the chosen photo. While it is empty, attemptSubmit leaves out the photo
     * parameter.
     */
    private String image = "";
    /**
     * For the camera, this holds the plain file path that onActivityResult reopens. For the
     * gallery, it holds the path resolved from the content URI, which is used only to read EXIF
     * data.
     */
    private String imageUri = "";
    private Button buttonSubmit, buttonDelete;
    /**
     * 1 means add and 2 means edit. It stays 1 when the activity starts without extras.
     */
    private int flag = 1;
    /**
     * 0 means nothing chosen. attemptSubmit rejects a type or brand of 0 but sends a model of 0 as
     * "0". In edit mode a missing extra becomes -1, which passes that check.
     */
    private int vehicleBrandId = 0, vehicleModelId = 0, vehicleId = 0, userId = 0;
    private int vehicleTypeId = 0;
    private String regNo, photo, modelString = "", color = "";
    private MyDatabaseManager myDB;
    private Bundle bundle;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Must run right after setContentView and before any view, the database or the bundle is used.
     * Everything later in onCreate relies on these fields. The bundle is null when the activity
     * starts without extras.
     */
    private void findViews() {
        progressDialog = new ProgressDialog(this);
        myDB = MyDatabaseManager.getInstance(getApplicationContext());
        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        bundle = getIntent().getExtras();

        vehicleTypeRecyclerView = findViewById(R.id.recycler_view_types);
        vehicleBrandRecyclerView = findViewById(R.id.recycler_view_brand);
        vehicleModelRecyclerView = findViewById(R.id.recycler_view_model);

        typesLayout = findViewById(R.id.layout_types_category);
        brandLayout = findViewById(R.id.layout_brand_category);
        modelLayout = findViewById(R.id.layout_model_category);
        layoutSearchTypes = findViewById(R.id.layout_search_types);
        layoutSearchBrand = findViewById(R.id.layout_search_brand);
        layoutSearchModel = findViewById(R.id.layout_search_model);

        etModelSearch = findViewById(R.id.et_model_name);
        et_brand_search = findViewById(R.id.et_brand_search);
        tvSelectedVehicleType = findViewById(R.id.tv_select_types);
        tvSelectedVehicleBrand = findViewById(R.id.tv_select_brand);
        tvSelectedVehicleModel = findViewById(R.id.tv_select_model);
        ivArrowTypes = findViewById(R.id.iv_arrow_types);
        ivArrowBrand = findViewById(R.id.iv_arrow_brand);
        ivArrowModel = findViewById(R.id.iv_arrow_model);
        ivCarImage = findViewById(R.id.iv_car_iamge);
        layoutCamera = findViewById(R.id.layout_camera);
        layoutGallery = findViewById(R.id.layout_gallery);
        buttonSubmit = findViewById(R.id.button_submit);
        buttonDelete = findViewById(R.id.button_delete);

        etRegistrationNumber = findViewById(R.id.et_registration_number);
        etCarModel = findViewById(R.id.et_car_model);
        etCarColor = findViewById(R.id.et_car_color);
    }

    /**
     * Dismisses the dialog so it is not left showing while the activity is paused. A request still
     * in flight later reaches Success or Failed, and both check isShowing first.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        findViews();
        // Asks for camera and storage access up front, so later camera or gallery taps usually
        // skip the prompt.
        CheckPermission(REQUEST_CODE_ASK_PERMISSIONS);

        // A bundle without a "flag" key returns 0 from getInt, so neither branch runs. The screen
        // then stays in add mode and the delete button keeps its layout visibility.
        if (bundle != null) {
            //Edit Mode
            if (bundle.getInt("flag") == 2) {
                showLog("AVA vehicletype_id " + vehicleTypeId);
                // The default of 0 is never used here, because the enclosing test already found
                // the flag to be 2.
                flag = bundle.getInt("flag", 0);
                vehicleId = bundle.getInt("id", -1);
                userId = bundle.getInt("user_id", -1);
                vehicleTypeId = bundle.getInt("vehicletype_id", -1);
                vehicleBrandId = bundle.getInt("brand_id", -1);
                vehicleModelId = bundle.getInt("model_id", -1);
                regNo = bundle.getString("reg_no", "");
                photo = bundle.getString("photo", "");
                modelString = bundle.getString("vehiclemodel_string", "");
                color = bundle.getString("color", "");

                showLog("AVA vehicletype_id " + vehicleTypeId);

                // The names shown for the saved ids come from the local database. The database is
                // opened and closed around each use, and the list builders follow the same
                // pattern.
                myDB.open();
                tvSelectedVehicleType.setText(myDB.getVehicleType(vehicleTypeId));
                tvSelectedVehicleBrand.setText(myDB.getVehicleBrand(vehicleBrandId));
                tvSelectedVehicleModel.setText(myDB.getVehicleModel(vehicleModelId));
                myDB.close();

                tvSelectedVehicleType.setAllCaps(true);

                // The literal text "null" is treated like a missing value, so the field is left
                // empty instead of showing that word. The colour and registration fields below
                // follow the same rule.
                if (modelString == null || modelString.equals("null")) {
                    etCarModel.setText("");
                } else {
                    etCarModel.setText(modelString);
                }

                if (color == null || color.equals("null")) {
                    etCarColor.setText("");
                } else{
                    etCarColor.setText(color);
                }

                if (regNo == null || regNo.equals("null")) {
                    etRegistrationNumber.setText("");
                } else{
                    etRegistrationNumber.setText(regNo);
                }
                // Places the cursor after the prefilled registration text.
                etRegistrationNumber.setSelection(etRegistrationNumber.getText().length());

                // The photo is fetched only when the extra is present, is not "null" and is not
                // empty. Glide shows the preview drawable while loading and again if loading
                // fails.
                if (bundle.getString("photo") != null &&
                        !bundle.getString("photo").equals("null") &&
                        !bundle.getString("photo").equals("")) {
                    RequestOptions options = new RequestOptions()
                            .transforms(new FitCenter())
                            .placeholder(R.drawable.ic_car_preview)
                            .error(R.drawable.ic_car_preview)
                            .priority(Priority.HIGH);

                    Glide.with(this)
                            .load("http://vehicle-images.example/vehicleImage/" + bundle.getString("photo"))
                            .apply(options)
                            .into(ivCarImage);
                } else {
                    ivCarImage.setImageResource(R.drawable.ic_car_preview);
                }

                // In add mode the model list is built only after a brand tap. Edit mode builds it
                // here for the saved brand, so the model header opens at once, since
                // vehicleBrandId is already non-zero.
                generateVehicleModelRecyclerView(vehicleBrandId);
                if (actionBar != null) {
                    actionBar.setTitle("Vehicle Edit");
                }
                buttonDelete.setVisibility(View.VISIBLE);
            }
            //Add Mode
            else if (bundle.getInt("flag") == 1) {
                flag = bundle.getInt("flag");
                buttonDelete.setVisibility(View.GONE);
                if (actionBar != null) {
                    actionBar.setTitle("Vehicle Add");
                }
            }
        }
        // These run after the mode and ids are set, because in edit mode they pre-check the rows
        // that match vehicleTypeId and vehicleBrandId.
        generateVehicleTypeRecyclerView();
        generateVehicleBrandRecyclerView();

        // The keyboard's Done action, or IME_NULL as sent for a hardware Enter key, in the colour
        // field submits the same way the button does.
        etCarColor.setOnEditorActionListener((v, id, event) -> {
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptSubmit();
                return true;
            }
            return false;
        });

        // Each header tap toggles its own list and collapses the others, resetting their arrows.
        // This keeps one list open at a time.
        typesLayout.setOnClickListener(view -> {
            //recyclerView visibility
            if (vehicleTypeRecyclerView.getVisibility() == View.GONE) {
                vehicleTypeRecyclerView.setVisibility(View.VISIBLE);
                ivArrowTypes.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_up_arrow));
            } else {
                vehicleTypeRecyclerView.setVisibility(View.GONE);
                ivArrowTypes.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_down_arrow));
            }
            //other view visibility
            vehicleBrandRecyclerView.setVisibility(View.GONE);
            vehicleModelRecyclerView.setVisibility(View.GONE);
            layoutSearchModel.setVisibility(View.GONE);
            ivArrowBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_down_arrow));
            ivArrowModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_down_arrow));
        });

        brandLayout.setOnClickListener(view -> {
            //recyclerView visibility
            if (vehicleBrandRecyclerView.getVisibility() == View.GONE) {
                layoutSearchBrand.setVisibility(View.VISIBLE);
                vehicleBrandRecyclerView.setVisibility(View.VISIBLE);
                ivArrowBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_up_arrow));
            } else {
                layoutSearchBrand.setVisibility(View.GONE);
                vehicleBrandRecyclerView.setVisibility(View.GONE);
                ivArrowBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_down_arrow));
            }
            //other view gone
            vehicleModelRecyclerView.setVisibility(View.GONE);
            layoutSearchModel.setVisibility(View.GONE);
            ivArrowModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_down_arrow));
        });

        // The model list depends on a brand, so it opens only once vehicleBrandId is non-zero.
        // Otherwise a toast asks for a brand first.
        modelLayout.setOnClickListener(view -> {
            showLog("test ID " + vehicleBrandId);

            if (vehicleBrandId != 0) {
                //recyclerView visibility
                if (layoutSearchModel.getVisibility() == View.GONE) {
                    layoutSearchModel.setVisibility(View.VISIBLE);
                    vehicleModelRecyclerView.setVisibility(View.VISIBLE);
                    ivArrowModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_up_arrow));
                } else {
                    layoutSearchModel.setVisibility(View.GONE);
                    vehicleModelRecyclerView.setVisibility(View.GONE);
                    ivArrowModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_down_arrow));
                }
                //other view gone
                vehicleBrandRecyclerView.setVisibility(View.GONE);
                layoutSearchBrand.setVisibility(View.GONE);
                ivArrowBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_down_arrow));
            } else {
                Toast.makeText(this, "Select brand first!", Toast.LENGTH_SHORT).show();
            }
        });

        // Both routes go through CheckPermission with their own code. The picker opens at once if
        // access is granted, or from onRequestPermissionsResult after the user grants it.
        layoutCamera.setOnClickListener(v -> CheckPermission(REQUEST_CAMERA));
        layoutGallery.setOnClickListener(v -> CheckPermission(SELECT_FILE));

        buttonSubmit.setOnClickListener(v -> attemptSubmit());

        // A new dialog replaces the field, so Success or Failed dismisses this one. Only the
        // vehicle id is sent for deletion.
        buttonDelete.setOnClickListener(v -> {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(vehicleId));
            DeleteVehicle deleteVehicle = new DeleteVehicle(AddEditVehicleActivity.this, params);
            deleteVehicle.dataSendListenerWith2Method = this;
            deleteVehicle.parseData();
        });

        // Single choice: every checked row is cleared first, then the tapped row is checked.
        // Without the clearing loop, earlier picks would stay marked.
        vehicleTypeRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, vehicleTypeRecyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        for (int i = 0; i < vehicleTypeArrayList.size(); i++) {
                            if (vehicleTypeArrayList.get(i).isChecked()) {
                                VehicleTypeObject vehicleTypeObject = vehicleTypeArrayList.get(i);
                                vehicleTypeObject.setChecked(false);
                                vehicleTypeArrayList.set(i, vehicleTypeObject);
                                vehicleTypeAdapter.notifyItemChanged(i);
                            }
                        }

                        VehicleTypeObject vehicleTypes = vehicleTypeArrayList.get(position);
                        vehicleTypes.setChecked(true);
                        vehicleTypeArrayList.set(position, vehicleTypes);
                        vehicleTypeAdapter.notifyItemChanged(position);

                        vehicleTypeId = vehicleTypes.getId();

                        showLog("ACA myTypesId " + vehicleTypeId);

                        tvSelectedVehicleType.setText(vehicleTypeArrayList.get(position).getType());
                        tvSelectedVehicleType.setAllCaps(true);
                        layoutSearchTypes.setVisibility(View.GONE);
                        vehicleTypeRecyclerView.setVisibility(View.GONE);
                        ivArrowTypes.setImageDrawable(ContextCompat.getDrawable(AddEditVehicleActivity.this, R.drawable.ic_down_arrow));
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));

        // The position indexes the filtered list because that is what the adapter shows. Example:
        // brands [Audi, Toyota] with "to" typed filter to [Toyota], so position 0 selects Toyota,
        // not Audi.
        vehicleBrandRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, vehicleBrandRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                for (int i = 0; i < vehiclebrandArrayListForSearch.size(); i++) {
                    if (vehiclebrandArrayListForSearch.get(i).isChecked()) {
                        VehicleBrandsObject vehicleBrandsObject = vehiclebrandArrayListForSearch.get(i);
                        vehicleBrandsObject.setChecked(false);
                        vehiclebrandArrayListForSearch.set(i, vehicleBrandsObject);
                        vehicleBrandAdapter.notifyItemChanged(i);
                    }
                }

                VehicleBrandsObject vehicleBrands = vehiclebrandArrayListForSearch.get(position);
                vehicleBrands.setChecked(true);
                vehiclebrandArrayListForSearch.set(position, vehicleBrands);
                vehicleBrandAdapter.notifyItemChanged(position);

                vehicleBrandId = vehicleBrands.getId();

                showLog("ACA myBrandId " + vehicleBrandId);

                tvSelectedVehicleBrand.setText(vehiclebrandArrayListForSearch.get(position).getName());
                tvSelectedVehicleBrand.setAllCaps(true);
                layoutSearchBrand.setVisibility(View.GONE);
                vehicleBrandRecyclerView.setVisibility(View.GONE);
                ivArrowBrand.setImageDrawable(ContextCompat.getDrawable(AddEditVehicleActivity.this, R.drawable.ic_down_arrow));

                // A new brand needs its own models. vehicleModelId is reset to 0 afterwards so a
                // model of the old brand is not submitted, and the label goes back to its prompt.
                generateVehicleModelRecyclerView(vehicleBrandId);

                vehicleModelId = 0;
                tvSelectedVehicleModel.setText(getResources().getString(R.string.select_model));
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Same single-choice pattern as the brand list, indexing the filtered model list by row
        // position.
        vehicleModelRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, vehicleModelRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                for (int i = 0; i < vehicleModelArrayListForSearch.size(); i++) {
                    if (vehicleModelArrayListForSearch.get(i).isChecked()) {
                        VehicleModelsObject vehicleModels = vehicleModelArrayListForSearch.get(i);
                        vehicleModels.setChecked(false);
                        vehicleModelArrayListForSearch.set(i, vehicleModels);
                        vehicleModelAdapter.notifyItemChanged(i);
                    }
                }

                VehicleModelsObject vehicleModels = vehicleModelArrayListForSearch.get(position);
                vehicleModels.setChecked(true);
                vehicleModelArrayListForSearch.set(position, vehicleModels);
                vehicleModelAdapter.notifyItemChanged(position);

                vehicleModelId = vehicleModelArrayListForSearch.get(position).getId();

                showLog("ACA myModelId " + vehicleModelId);

                tvSelectedVehicleModel.setText(vehicleModelArrayListForSearch.get(position).getName());
                layoutSearchModel.setVisibility(View.GONE);
                vehicleModelRecyclerView.setVisibility(View.GONE);
                ivArrowModel.setImageDrawable(ContextCompat.getDrawable(AddEditVehicleActivity.this, R.drawable.ic_down_arrow));

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles both image sources, chosen by request code. Any other code, such as
     * REQUEST_CODE_ASK_PERMISSIONS, does nothing.
     */
    private void openCamera(int SelectImage) {
        if (SelectImage == REQUEST_CAMERA) {
            try {
                Intent cameraIntent;
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full-size photo into this file through the content URI
                // given with EXTRA_OUTPUT. The result intent then carries no image, so
                // onActivityResult reads it back from imageUri. If file creation throws, the
                // exception is printed and no intent is launched.
                File photoFile = createImageFile();
                // Replaces the "file:"-prefixed value that createImageFile stored with the plain
                // path, which new File(...) and ExifInterface need later.
                imageUri = String.valueOf(photoFile);
                // The authority string must match the provider the app declares, or getUriForFile
                // throws.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddEditVehicleActivity.this, "com.dradetro.user.provider", photoFile));
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (SelectImage == SELECT_FILE) {
            try {
                Intent intent;
                // Picks from the shared external image store, wrapped in a chooser so the user can
                // pick the app to use.
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The map is pre-filled with GRANTED for both permissions and then overwritten with the actual
     * results. A permission left out of the request because it was already granted therefore
     * counts as granted. Example: only CAMERA requested and granted means storage keeps its
     * pre-filled GRANTED, so the picker opens. Empty grantResults, as for an interrupted request,
     * opens nothing. Code 1 falls to the default branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case REQUEST_CAMERA:
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openCamera(REQUEST_CAMERA);
                    }
                }
                break;
            case SELECT_FILE:
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openCamera(SELECT_FILE);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Collects only the permissions still missing. With none missing, the picker opens at once. If
     * the system wants a rationale for either permission, an OK/Cancel dialog explains first, and
     * OK repeats the request. The same code av travels through the request so
     * onRequestPermissionsResult knows which picker to resume.
     */
    private void CheckPermission(final int av) {
        int permissionCamera = ContextCompat.checkSelfPermission(AddEditVehicleActivity.this, Manifest.permission.CAMERA);
        int permissionStorage = ContextCompat.checkSelfPermission(AddEditVehicleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionNeeded = new ArrayList<>();
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.CAMERA);
        }
        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionNeeded.isEmpty()) {
            if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) && !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                ActivityCompat.requestPermissions(AddEditVehicleActivity.this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), av);
            } else {
                showMessageOKCancel(getResources().getString(R.string.alert_message_profile_image), (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(AddEditVehicleActivity.this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), av);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            Toast.makeText(AddEditVehicleActivity.this, getResources().getString(R.string.toast_suggestion), Toast.LENGTH_SHORT).show();
                            break;
                    }
                });
            }
        } else {
            openCamera(av);
        }
    }

    /**
     * Only the OK button gets the listener. Cancel closes the dialog without calling it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AddEditVehicleActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    //Find ArrayList from database and compair database id from id ArrayList
    private void generateVehicleTypeRecyclerView() {
        // In edit mode the row matching the saved type is pre-checked. In add mode a database with
        // exactly one type selects it and shows its name, so the user need not pick. With several
        // types nothing is chosen and vehicleTypeId stays 0 until a tap.
        myDB.open();
        vehicleTypeArrayList = myDB.getAllVehicleTypes();
        if (vehicleTypeArrayList != null) {
            if (flag == 2) {
                for (int i = 0; i < vehicleTypeArrayList.size(); i++) {
                    if (vehicleTypeArrayList.get(i).getId() == vehicleTypeId) {
                        VehicleTypeObject vehicleTypes = vehicleTypeArrayList.get(i);
                        vehicleTypes.setChecked(true);
                        vehicleTypeArrayList.set(i, vehicleTypes);
                        break;
                    }
                }
            } else if (vehicleTypeArrayList.size() == 1) {
                VehicleTypeObject vehicleTypes = vehicleTypeArrayList.get(0);
                vehicleTypes.setChecked(true);
                vehicleTypeArrayList.set(0, vehicleTypes);
                vehicleTypeId = vehicleTypes.getId();
                tvSelectedVehicleType.setText(vehicleTypes.getType());
            }
            vehicleTypeAdapter = new VehicleTypeAdapter(this, vehicleTypeArrayList);
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
                vehicleTypeRecyclerView.setLayoutManager(horizontalLayoutManagaer);
            vehicleTypeRecyclerView.setItemAnimator(new DefaultItemAnimator());
            vehicleTypeRecyclerView.setAdapter(vehicleTypeAdapter);
            vehicleTypeRecyclerView.setNestedScrollingEnabled(false);
        }
        myDB.close();
    }

    /**
     * Rebuilds the filtered list from the full list, pre-checks the saved brand in edit mode and
     * attaches the search watcher. onCreate calls this once.
     */
    private void generateVehicleBrandRecyclerView() {
        myDB.open();
        vehicleBrandsArrayList = myDB.getAllVehicleBrands();
        vehiclebrandArrayListForSearch.clear();
        if (vehicleBrandsArrayList != null) {
            vehiclebrandArrayListForSearch.addAll(vehicleBrandsArrayList);
            if (flag == 2) {
                for (int i = 0; i < vehiclebrandArrayListForSearch.size(); i++) {
                    if (vehiclebrandArrayListForSearch.get(i).getId() == vehicleBrandId) {
                        VehicleBrandsObject vehicleBrands = vehiclebrandArrayListForSearch.get(i);
                        vehicleBrands.setChecked(true);
                        vehiclebrandArrayListForSearch.set(i, vehicleBrands);
                        break;
                    }
                }
            }
            vehicleBrandAdapter = new VehicleBrandsAdapter(this, vehiclebrandArrayListForSearch);
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
                vehicleBrandRecyclerView.setLayoutManager(horizontalLayoutManagaer);
            vehicleBrandRecyclerView.setItemAnimator(new DefaultItemAnimator());
            vehicleBrandRecyclerView.setAdapter(vehicleBrandAdapter);
            vehicleBrandRecyclerView.setNestedScrollingEnabled(false);
        }
        myDB.close();

        et_brand_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Case-insensitive substring match against the full list. Empty text matches every
                // brand, because contains("") is true. The field list and the adapter get the same
                // result, so click positions keep matching the rows shown.
                String text = s.toString().toLowerCase();
                ArrayList<VehicleBrandsObject> filterList = new ArrayList<>();
                for (VehicleBrandsObject brand : vehicleBrandsArrayList) {
                    String searchText = brand.getName().toLowerCase();
                    if (searchText.contains(text)) {
                        filterList.add(brand);
                    }
                }
                vehiclebrandArrayListForSearch.clear();
                vehiclebrandArrayListForSearch.addAll(filterList);
                vehicleBrandAdapter.setFilter(filterList);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Called on the first edit-mode load and on every brand tap, each time with the chosen brand
     * id. In edit mode the row matching vehicleModelId is pre-checked.
     */
    private void generateVehicleModelRecyclerView(int id) {
        myDB.open();
        vehicleModelArrayList = myDB.getAllVehicleModels(id);
        vehicleModelArrayListForSearch.clear();
        if (vehicleModelArrayList != null) {
            vehicleModelArrayListForSearch.addAll(vehicleModelArrayList);
            if (flag == 2) {
                for (int i = 0; i < vehicleModelArrayListForSearch.size(); i++) {
                    if (vehicleModelArrayListForSearch.get(i).getId() == vehicleModelId) {
                        VehicleModelsObject vehicleModels = vehicleModelArrayListForSearch.get(i);
                        vehicleModels.setChecked(true);
                        vehicleModelArrayListForSearch.set(i, vehicleModels);
                        break;
                    }
                }
            }
            vehicleModelAdapter = new VehicleModelAdapter(this, vehicleModelArrayListForSearch);
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
                vehicleModelRecyclerView.setLayoutManager(horizontalLayoutManagaer);
            vehicleModelRecyclerView.setItemAnimator(new DefaultItemAnimator());
            vehicleModelRecyclerView.setAdapter(vehicleModelAdapter);
            vehicleModelRecyclerView.setNestedScrollingEnabled(false);
        }
        myDB.close();

        etModelSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the current model list the same way as the brand search, keeping
                // vehicleModelArrayListForSearch aligned with the adapter for click positions.
                String text = s.toString().toLowerCase();
                ArrayList<VehicleModelsObject> filterList = new ArrayList<>();
                for (VehicleModelsObject model : vehicleModelArrayList) {
                    String searchText = model.getName().toLowerCase();
                    if (searchText.contains(text)) {
                        filterList.add(model);
                    }
                }
                vehicleModelArrayListForSearch.clear();
                vehicleModelArrayListForSearch.addAll(filterList);
                vehicleModelAdapter.setFilter(filterList);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The dialog is shown first and dismissed again if validation fails. All three checks run
     * before deciding, so every problem is reported at once. Type and brand must be non-zero and
     * the registration number non-empty. Model text and colour are optional. The outcome arrives
     * through Success or Failed, because this activity is set as the listener.
     */
    private void attemptSubmit() {
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        boolean cancel = false;
        // Trimmed, so a registration made only of spaces counts as empty.
        regNo = etRegistrationNumber.getText().toString().trim();

        if (vehicleTypeId == 0){
            Toast.makeText(this, getResources().getString(R.string.select_vehicle_type), Toast.LENGTH_SHORT).show();
            cancel = true;
        }

        if (vehicleBrandId == 0) {
            Toast.makeText(this, getResources().getString(R.string.select_brand_name), Toast.LENGTH_SHORT).show();
            cancel = true;
        }
        if (TextUtils.isEmpty(regNo)) {
            etRegistrationNumber.setError(getString(R.string.enter_registration_number));
            cancel = true;
        }
        if (cancel) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("vehiclebrand_id", String.valueOf(vehicleBrandId));
            params.put("vehiclemodel_id", String.valueOf(vehicleModelId));
            params.put("vehiclemodel_string", String.valueOf(etCarModel.getText().toString()));
            params.put("color", String.valueOf(etCarColor.getText().toString()));
            params.put("vehicletype_id", String.valueOf(vehicleTypeId));
            params.put("reg_no", regNo);
            // Without a new photo no photo parameter is sent.
            if (!image.equals("")) {
                params.put("photo", image);
            }

            showLog("checking image " + image);

            AddOrEditVehicle addOrEditVehicle = new AddOrEditVehicle(AddEditVehicleActivity.this);
            addOrEditVehicle.dataSendListenerWith2Method = this;
            // Add posts to "vehicle/add". Edit also sends the vehicle id and posts to
            // "vehicle/edit".
            if (flag == 1) {
                //Add mode post data
                addOrEditVehicle.parseData(params, "vehicle/add");
            } else {
                //Edit mode post data
                params.put("id", String.valueOf(vehicleId));
                addOrEditVehicle.parseData(params, "vehicle/edit");
            }
        }
    }

    /**
     * The returned path is used only to read EXIF orientation in imageProcess. The pixels are
     * decoded from the URI itself by decodeUri.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        // When the resolver returns no cursor, or a cursor without a row or a DATA column, the
        // URI's own path is used. Otherwise the DATA column of the first row is returned.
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
        // Both branches shrink the image, rotate it upright, encode it to Base64 here on the main
        // thread and show it in the preview. The image field is therefore set before any later
        // submit can read it.
        if (requestCode == SELECT_FILE) {
            if (resultCode == RESULT_OK) {
                try {
                    imageUri = getRealPathFromURI(data.getData());
                    Bitmap bitmap = imageProcess(decodeUri(data.getData()), imageUri);
                    if (bitmap != null) {
                        image = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                        showLog("Bitmap Size " + bitmap.getHeight() + "*" + bitmap.getWidth());
                        ivCarImage.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                File sd = new File(imageUri);
                // The camera photo is read from the file prepared in openCamera, sampled toward
                // 1000 by 1000, then resized and rotated.
                Bitmap bitmap = imageProcess(decodeSampledBitmapFromFile(sd.getAbsolutePath(), 1000, 1000), imageUri);
                if (bitmap != null) {
                    image = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                    showLog("Bitmap Size " + bitmap.getHeight() + "*" + bitmap.getWidth());
                    ivCarImage.setImageBitmap(bitmap);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // createTempFile already created an empty file before the camera opened. A
                // cancelled capture removes it.
                new File(imageUri).delete();
            }
        }
    }

    /**
     * Builds a timestamped name in the public DCIM subfolder, creating the folder if needed.
     * createTempFile adds random characters to the prefix, so two captures in the same second
     * still get different files.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "DradeTro");
        // The public DCIM/DradeTro folder is created on first use.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, ".jpg", mediaStorageDir);
        // openCamera overwrites this "file:"-prefixed value with the plain path straight after
        // this returns.
        imageUri = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Two passes: the first reads only the bounds, the second decodes with a power-of-two sample
     * size. The stream is opened twice because the first decode consumes it. The loop halves both
     * sides while both halves stay at least 1000. Example: 4000 by 3000 halves once to 2000 by
     * 1500 (scale 2). The next halves would be 1000 by 750, and 750 is below 1000, so it stops and
     * decodes at 2000 by 1500.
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

    /**
     * Chooses target dimensions, reads EXIF rotation from the given path, then builds one filtered
     * bitmap that is scaled and rotated. A width over 1000 sets the width to 1000 and scales the
     * height to match. Otherwise a height over 1000 sets the height to 1000. Smaller images keep
     * their size. Example: 2000 by 1500 gives temp 2.0 and a target of 1000 by 750. A portrait
     * 1500 by 2000 also takes the width branch, giving 1000 by 1333.
     */
    public Bitmap imageProcess(Bitmap bitmap, String uriImage) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int intendedWidth, intendedHeight, orientation = 0, intendedSize = 1000;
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
            ExifInterface exif = new ExifInterface(uriImage);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            showLog("orientString:" + orientString + " DateTime:" + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
            // A missing orientation tag counts as normal. Only rotations of 90, 180 and 270 change
            // the angle. Other values, including mirrored ones, leave it at 0.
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
            showLog("Rotation Angle:" + orientation);
        } catch (IOException e) {
            showLog("ExifInterface Failed!");
            e.printStackTrace();
        }
        // Scale comes before rotation in the matrix, so a 90-degree turn swaps the output sides.
        // Example: 1000 by 750 scaled, then rotated 90, gives 750 by 1000.
        float scaleWidth = ((float) intendedWidth / bitmapWidth);
        float scaleHeight = ((float) intendedHeight / bitmapHeight);
        Matrix matrx = new Matrix();
        matrx.postScale(scaleWidth, scaleHeight);
        matrx.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrx, true);
    }

    /**
     * This encodes the processed bitmap to Base64 off the main thread and replaces the image field
     * in onPostExecute, on the main thread. A submit made before that point would send the previous
     * photo, or no photo at all, so onActivityResult encodes the picked photo itself.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageString extends AsyncTask<String, String, String> {

        Bitmap bitmap;

        ImageString(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            image = string;
            showLog(image);
        }
    }

    /**
     * Compresses into memory and encodes with NO_WRAP, which gives a single line with no line
     * breaks, fit to send as one form value.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reads the bounds first, then decodes for real. RGB_565 uses 2 bytes per pixel instead of 4,
     * with no alpha. The sample size comes from the height ratio, then from the width ratio if the
     * width is still too large. Example: 4000 by 3000 with 1000 by 1000 gives round(3000/1000)=3,
     * then 4000/3=1333 > 1000 gives round(4)=4, decoding about 1000 by 750. The decoder rounds a
     * sample size that is not a power of two down to one.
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

        if (width / inSampleSize > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Add mode simply returns to the previous screen. Edit mode first starts MainActivity with
     * menuItem 3, then closes this screen.
     */
    @Override
    public void Success() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (flag == 1) {
            onBackPressed();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("menuItem", 3);
            startActivity(intent);
            onBackPressed();
        }
    }

    /**
     * Error 111 shows the returned message in an alert. Error 2 opens the login screen with flags
     * that clear the current task, so the back button cannot return here. Any other code only
     * dismisses the dialog.
     */
    @Override
    public void Failed(int error, String message) {
        //stopping progress dialog
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (error == 111) {
            buildAlertInvalid(message);
        }
        if (error == 2) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    //Showing alert message
    private void buildAlertInvalid(String msg) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Alert!!");
        alertDialogBuilder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("Ok", (dialog, id) -> dialog.cancel());
        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * The body is empty, so every showLog call in this class produces no output.
     */
    private void showLog(String text) {
    }

    /**
     * Returns true without adding any items, so the menu is shown empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
