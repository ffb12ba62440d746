/*
 * Signs the user in: the email and password are checked against the VarGlobales patterns,
 * optionally remembered in the default shared preferences, then posted as a multipart form to the
 * server. The server's XML reply fills the status, update stamp and message fields of VarGlobales.
 * A positive status opens MapActivity, while a zero or negative status, a non-200 answer or a
 * network failure becomes an alert. The OkHttp callbacks run off the main thread, so alerts travel
 * through mHandlerAlert as Messages whose arg1 and arg2 hold title and text string resource ids.
 * When started with a latitude extra, onStart signs in again with the prefilled fields, or
 * forwards the coordinates straight to the map once gDerMajLieux is set.
 */
package com.cyrivia.plansmalins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectActivity extends AppCompatActivity {
    EditText editEmail = null;
    EditText editPass = null;
    CheckBox checkSouvenir = null;
    Button bConnect =null;
    Button bInscript =null;
    /**
     * Both intent and latitude are set in onStart and read again by the response callback, which
     * forwards the coordinates to the map.
     */
    Intent intent =null;
    String latitude =null;
    /**
     * Created by connexion and dismissed first thing in whichever callback answers.
     */
    ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editEmail = findViewById(R.id.email);
        // These keys hold empty strings unless the last submission that passed both patterns had
        // the remember box checked.
        editEmail.setText(prefs.getString("email", ""));
        editPass = findViewById(R.id.password);
        editPass.setText(prefs.getString("pass", ""));
        checkSouvenir = findViewById(R.id.souvenir);
        checkSouvenir.setChecked(prefs.getBoolean("souvenir", false));
        bConnect =findViewById(R.id.connexion);
        bConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String lEmail = editEmail.getText().toString();
                // The email is checked first and the password only if the email matches, so one
                // click raises at most one alert.
                if(!VarGlobales.patEmail.matcher(lEmail).matches())
                    Utils.alertBox(getResources().getString(R.string.BtnConnexion),
                            getResources().getString(R.string.ErrInvEmail), getSupportFragmentManager());
                else
                {   String lPass = editPass.getText().toString();
                    if(!VarGlobales.patPassword.matcher(lPass).matches())
                    Utils.alertBox(getResources().getString(R.string.BtnConnexion),
                            getResources().getString(R.string.ErrInvPass), getSupportFragmentManager());
                    else
                    {SharedPreferences.Editor editPref = PreferenceManager.getDefaultSharedPreferences(ConnectActivity.this).edit();
                        // An unchecked box overwrites the stored credentials with empty strings
                        // and false rather than removing the keys.
                        if(checkSouvenir.isChecked())
                        {   editPref.putString("email", lEmail);
                            editPref.putString("pass", lPass);
                            editPref.putBoolean("souvenir", checkSouvenir.isChecked());
                            editPref.apply(); }
                        else
                        {   editPref.putString("email", "");
                            editPref.putString("pass", "");
                            editPref.putBoolean("souvenir", false);
                            editPref.apply();
                        }
                        // No request is sent when Utils.testReseau reports no network; the user
                        // gets ErrInvNet instead.
                        if(Utils.testReseau(ConnectActivity.this))
                            connexion(lEmail, lPass);
                        else
                            Utils.alertBox(getResources().getString(R.string.BtnConnexion),
                                    getResources().getString(R.string.ErrInvNet), getSupportFragmentManager());
                    }
                }
            }
        });

        bInscript =findViewById(R.id.inscription);
        bInscript.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent Inscription = new Intent(ConnectActivity.this, InscriptActivity.class);
                // The KEY_INSCRIPT request code is what lets onActivityResult recognise the
                // registration screen's answer.
                startActivityForResult(Inscription, VarGlobales.KEY_INSCRIPT);
            }
        });
    }

    protected void onStart() {
        super.onStart();
        intent = getIntent();
        latitude = intent.getStringExtra("latitude");
        // Without a latitude extra onStart does nothing and the user signs in through the button.
        if(latitude!=null)
        {if(VarGlobales.gDerMajLieux == null)
            connexion(editEmail.getText().toString(),editPass.getText().toString());
        else
        {   Intent mapintent = new Intent(ConnectActivity.this, MapActivity.class);
            String longitude   = intent.getStringExtra("longitude");
            Log.d(getString(R.string.TagConnexion),"Intent latitde : "+latitude+ " longitude : "+longitude);
            mapintent.putExtra("latitude",latitude);
            mapintent.putExtra("longitude",longitude);
            startActivity(mapintent);
            finish();
        }
        }
    }

    protected void connexion(String pEmail, String pMdp)
    {progressDialog=WaitBox(this);
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email",pEmail)
                .addFormDataPart("password",pMdp)
                .addFormDataPart("valid", Utils.motDePasse())
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.HostAppli) + getString(R.string.HostConnect))
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, which is why
        // UI alerts go through mHandlerAlert.
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                Log.e("", "", e);
                progressDialog.dismiss();
                Message msg = new Message();
                msg.arg1 = R.string.TagConnexion;
                msg.arg2 = R.string.ErrImpConnect;
                mHandlerAlert.sendMessage(msg);
            }

            public void onResponse(final Call call, final Response response) throws IOException {
                progressDialog.dismiss();
                if (response.code()==200) {
                    try {
                        XmlPullParser XmlPullRetour= XmlPullParserFactory.newInstance().newPullParser();
                        XmlPullRetour.setInput(response.body().byteStream(), null);
                        int eventType = XmlPullRetour.getEventType();
                        // Walks parser events up to END_DOCUMENT; only END_TAG events are acted
                        // on, each tag name selecting which VarGlobales fields to fill from its
                        // attributes.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String nameTag = XmlPullRetour.getName();
                            switch(eventType)
                            { case XmlPullParser.START_TAG: default: break;
                                case XmlPullParser.END_TAG:
                                    if(nameTag.equals("retour"))
                                        VarGlobales.gStatut= Integer.valueOf(XmlPullRetour.getAttributeValue(null,"code"));
                                    if(nameTag.equals("maj")) {
                                        VarGlobales.gDerMajTypeGenre = XmlPullRetour.getAttributeValue(null, "typegenre");
                                        VarGlobales.gDerMajLieux = XmlPullRetour.getAttributeValue(null, "lieux");
                                    }
                                    if(nameTag.equals("message")) {
                                        VarGlobales.gMsgId = Integer.valueOf(XmlPullRetour.getAttributeValue(null,"id"));
                                        VarGlobales.gMsgTxt=XmlPullRetour.getAttributeValue(null,"texte");
                                    }
                                    break;
                            }
                            eventType = XmlPullRetour.next();
                        }
                    } catch (XmlPullParserException ignored) {}

                    // Zero or negative status is a refusal: -1 maps to ErrInvEmail, -2 to ErrSusp
                    // and -3 to ErrValid, while 0 or any other negative value gives ErrInconnue.
                    if(VarGlobales.gStatut<=0) {
                        switch (VarGlobales.gStatut) {
                            case -1:
                                Message msg2 = new Message();
                                msg2.arg1 = R.string.TagConnexion;
                                msg2.arg2 = R.string.ErrInvEmail;
                                mHandlerAlert.sendMessage(msg2);
                                break;
                            case -2:
                                Message msg3 = new Message();
                                msg3.arg1 = R.string.TagConnexion;
                                msg3.arg2 = R.string.ErrSusp;
                                mHandlerAlert.sendMessage(msg3);
                                break;
                            case -3:
                                Message msg4 = new Message();
                                msg4.arg1 = R.string.TagConnexion;
                                msg4.arg2 = R.string.ErrValid;
                                mHandlerAlert.sendMessage(msg4);
                                break;
                            default:
                                Message msg5 = new Message();
                                msg5.arg1 = R.string.TagConnexion;
                                msg5.arg2 = R.string.ErrInconnue;
                                mHandlerAlert.sendMessage(msg5);
                                break;
                        }
                    }
                    else {
                        // A positive status opens the map, carrying the coordinates the activity
                        // was started with when there were any; finish() takes this screen off the
                        // back stack.
                        Intent mapintent = new Intent(ConnectActivity.this, MapActivity.class);
                        if(latitude!=null)
                        {   String longitude   = intent.getStringExtra("longitude");
                            Log.d(getString(R.string.TagConnexion),"Intent latitde : "+latitude+ " longitude : "+longitude);
                            mapintent.putExtra("latitude",latitude);
                            mapintent.putExtra("longitude",longitude);
                        }
                        startActivity(mapintent);
                        finish();
                    }
                    }
                else
                {
                    Message msg6 = new Message();
                    msg6.arg1 = R.string.TagConnexion;
                    msg6.arg2 = R.string.ErrInconnue;
                    mHandlerAlert.sendMessage(msg6);
                }
                // Closes the response once it has been handled on both the 200 and non-200 paths.
                response.close();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Any result other than RESULT_CANCELED from the registration screen reloads the fields
        // from the preferences and posts the TextIncriptmail alert through the handler.
        if(requestCode == VarGlobales.KEY_INSCRIPT && resultCode != RESULT_CANCELED)
        {   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            editEmail.setText(prefs.getString("email", ""));
            editPass.setText(prefs.getString("pass", ""));
            Message msg6 = new Message();
            msg6.arg1 = R.string.TagInscript;
            msg6.arg2 = R.string.TextIncriptmail;
            mHandlerAlert.sendMessage(msg6);
        }
    }

    public ProgressDialog WaitBox(Context c)
    {   return ProgressDialog.show(c, getString(R.string.Connexionencours), getString(R.string.Patientez), true, false);
    }
    /**
     * Created along with the activity on the main thread, this Handler is bound to the main
     * looper, so handleMessage and alertBox run on the UI thread whichever thread sent the
     * message.
     */
    Handler mHandlerAlert = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utils.alertBox(getString(msg.arg1),getString(msg.arg2), getSupportFragmentManager());
        }
    };
}
