/*
 * Shares a photographed plan by mail through the app's server. onCreate opens the camera at once,
 * writing the shot into a file from createImageFile, and fills a subject spinner with the type
 * labels from the "parametres" database. The send button needs location permission. It fetches the
 * last location, turns it into an address, compresses the photo to JPEG and Base64, and posts a
 * multipart form with OkHttp while a progress dialog shows. Network callbacks pass error alerts
 * through mHandlerAlert. A successful reply closes the screen.
 */
package com.cyrivia.plansmalins;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Activité de partage des plans
 */
public class PartageActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner spinSujet;
    EditText editMessage;
    Button bEnvoi;
    ProgressDialog progressDialog;
    /**
     * Set only when this instance started the camera; the photo is later found through
     * currentPhotoPath.
     */
    File photoFile = null;
    /**
     * Filled by createImageFile, kept across recreation by onSaveInstanceState, and read by
     * BitmapFactory when sending.
     */
    String currentPhotoPath;
    Toolbar tbPartage=null;
    /**
     * Type labels in type_ordre order; the spinner's adapter uses this list, so a spinner position
     * is also an index into it.
     */
    List<String> items = new ArrayList<>();
    /**
     * The subject sent in the form; it starts as the first label and follows the spinner
     * selection.
     */
    String sujet;

    /**
     * Lancement de l'enregistrement de l'image prise
     * Initialisation des objets de l'écra,
     * Initialisation du Spinner avec les types de plan stockés dans la base
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera opens at once; on return, onActivityResult closes this screen if the shot was
        // cancelled. Recreated while the camera is open, the screen keeps its photo path and opens
        // no second camera.
        if (savedInstanceState != null)
            currentPhotoPath = savedInstanceState.getString("photo");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, no camera is started and no image file is
        // created.
        if (savedInstanceState == null && takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // createImageFile also sets currentPhotoPath as a side effect; on IOException
                // photoFile stays null and no camera is launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(this,
                            "com.cyrivia.plansmalins.fileprovider",
                            photoFile);
                } else {
                    photoURI=Uri.fromFile(photoFile);
                }
                // With EXTRA_OUTPUT the camera writes the full image into this file instead of
                // returning a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // onActivityResult checks this request code.
                startActivityForResult(takePictureIntent, VarGlobales.KEY_PARTAGE);
            }
        }
        DatabaseHandler dbh = new DatabaseHandler(this,"parametres", null, VarGlobales.gDBVersion);
        SQLiteDatabase bd = dbh.getWritableDatabase();
        Cursor c = bd.rawQuery("select type_label from type order by type_ordre asc", new String[]{});
        sujet="";

        while (c.moveToNext()) {
            items.add(c.getString(0));
        }
        c.close();
        dbh.close();
        // The initial subject is set to match the first spinner item, so a send without touching
        // the spinner still carries a subject.
        sujet=items.get(0);
        setContentView(R.layout.activity_partage);
        tbPartage= findViewById(R.id.PartageToolbar);
        tbPartage.setSubtitle(R.string.TextStitlePartage);

        spinSujet = findViewById(R.id.PartageSujet);
        // The activity itself receives selection changes through onItemSelected.
        spinSujet.setOnItemSelectedListener(this);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSujet.setAdapter(dataAdapter);
        editMessage= findViewById(R.id.PartageMessage);

        bEnvoi = findViewById(R.id.PartageEnvoyer);
        bEnvoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(PartageActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PartageActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Sans les permissions de localisation, rien n'est envoyé
                    return;
                }
                // The dialog is built here and shown when the message is sent; the callbacks dismiss it.
                progressDialog = WaitBox(PartageActivity.this, VarGlobales.ID_DIALOG_MAIL);
                // A listener scoped to the activity runs on the main thread and is removed when
                // the activity stops, so a location that arrives after the screen is gone runs no
                // callback.
                VarGlobales.gFusedLocationProviderClient.getLastLocation().
                        addOnCompleteListener(
                                PartageActivity.this, new OnCompleteListener<Location>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Location> task) {
                                        if (task.isSuccessful()) {
                                            Location lastLocation = task.getResult();
                                            // A fresh fix replaces the global one; a null result
                                            // keeps any location already known, so the send can
                                            // still go through.
                                            if (lastLocation != null) {
                                                VarGlobales.gLastKnownLocation = lastLocation;
                                            }
                                            if (VarGlobales.gLastKnownLocation!=null) {
                                                // Gives an empty string when the geocoder finds
                                                // nothing or fails.
                                                String adresse=Utils.getAddressFromCoord(PartageActivity.this, VarGlobales.gLastKnownLocation);
                                                Bitmap bmp = null;
                                                String encodedImage="";
                                                try {
                                                    // Quality 10 keeps the upload small. If the file
                                                    // cannot be read or decoded, or the bitmap runs out
                                                    // of memory, the error is caught and the image field
                                                    // is sent empty.
                                                    bmp = BitmapFactory.decodeFile(currentPhotoPath);
                                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                    bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                                                    byte[] byteArrayImage = baos.toByteArray();
                                                    encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                                                } catch (Exception | OutOfMemoryError e) {
                                                    e.printStackTrace();
                                                }
                                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PartageActivity.this);

                                                // Lancement de l'appel réseau pour envoyer le mail
                                                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                                                // A space is appended to the message so its form
                                                // field is never an empty string.
                                                RequestBody requestBody = builder
                                                        .addFormDataPart("valid",Utils.motDePasse())
                                                        .addFormDataPart("email", sharedPref.getString("email", ""))
                                                        .addFormDataPart("sujet",sujet)
                                                        .addFormDataPart("adresse",adresse)
                                                        .addFormDataPart("message", editMessage.getText().toString()+" ")
                                                        .addFormDataPart("image",encodedImage)
                                                        .build();
                                                Request request = new Request.Builder()
                                                        .url(getString(R.string.HostAppli) + getString(R.string.HostPartage))
                                                        .post(requestBody)
                                                        .build();
                                                OkHttpClient client = new OkHttpClient();
                                                progressDialog.show();
                                                // enqueue runs the call on an OkHttp worker thread,
                                                // so the callbacks below do not run on the UI thread
                                                // and send their alerts through mHandlerAlert.
                                                client.newCall(request).enqueue(new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        progressDialog.dismiss();
                                                        Log.e("", "", e);
                                                        // arg1 and arg2 carry string resource ids for the
                                                        // alert title and message; the handler turns them
                                                        // into text.
                                                        Message msg = new Message();
                                                        msg.arg1 = R.string.TagMap;
                                                        msg.arg2 = R.string.ErrImpConnect;
                                                        mHandlerAlert.sendMessage(msg);
                                                    }
                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {
                                                        int reponse=0;
                                                        progressDialog.dismiss();
                                                        Message msg = new Message();
                                                        if (response.code()==200) {
                                                            // The body can be read only once, so it is kept in
                                                            // mess before being parsed.
                                                            String mess=response.body().string();
                                                            // The status is read from the last two characters of
                                                            // the body; for example a body ending in "-1" gives
                                                            // -1, an error. A body shorter than two characters
                                                            // or a non-numeric tail counts as an error too.
                                                            reponse=Utils.codeRetour(mess, 2);
                                                            if (reponse<0) {
                                                                msg.arg1 = R.string.TagMap;
                                                                msg.arg2 = R.string.ErrImpMail;
                                                                mHandlerAlert.sendMessage(msg);
                                                            } else {
                                                                // Any status of zero or more counts as sent and
                                                                // closes the screen.
                                                                finish();
                                                            }
                                                        } else {
                                                            // A non-200 response body is closed here because it
                                                            // is not read.
                                                            response.close();
                                                            msg.arg1 = R.string.TagMap;
                                                            msg.arg2 = R.string.ErrImpConnect;
                                                            mHandlerAlert.sendMessage(msg);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Reached when no location is known, neither now nor
                                                // before; no request is sent.
                                                Utils.alertBox(getString(R.string.TagPartage),getString(R.string.ErrObtAddr),getSupportFragmentManager());
                                            }
                                        }
                                    }
                                });
            }
        });
   }

    /**
     * Récupêre le sujet sélectionné
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the adapter built on items, so it indexes the same list.
        sujet=items.get(position);
    }

    /**
     * Aucune action
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Récupère le code retour de l'enregistrement de l'image
     * Si pas d'image : Sortie de l'activité
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture started in onCreate is handled; any other result code, including
        // RESULT_OK, leaves the screen open.
        if (requestCode==VarGlobales.KEY_PARTAGE) {
            // With no photo there is nothing to share, so the screen closes.
            if (resultCode==RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the photo path so a recreated activity still knows which file the camera filled.
        outState.putString("photo", currentPhotoPath);
    }

    @Override
    protected void onDestroy() {
        // La réponse qui arrive ensuite ne retrouve plus la boîte d'attente affichée
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Callback de fin de connexion réseau : affichage d'un popBox
     */
    Handler mHandlerAlert = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utils.alertBox(getResources().getString(msg.arg1),
                    getResources().getString(msg.arg2),
                    getSupportFragmentManager());
        }
    };

    /**
     * Construction du popBox de réseau
     */
    protected ProgressDialog WaitBox(Context context, int part){
        // The spinner-style dialog shows an endless wheel, not a percentage.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.Patientez));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMax(100);
        // The mail dialog gets its title; any other value leaves the dialog untitled.
        if (part==VarGlobales.ID_DIALOG_MAIL) {
            dialog.setTitle(getResources().getString(R.string.EnvMail));
        }
        return dialog;
    }

    /**
     * Création du nom d'image
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // This folder belongs to the app, so writing into it needs no storage permission on recent
        // Android versions.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Chemin de l'image, relu lors de l'envoi
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

}
