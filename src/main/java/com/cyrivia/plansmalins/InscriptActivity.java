/*
 * Registration screen. A click on the validation button checks the email and password patterns,
 * the password confirmation, acceptance of the conditions and network access, and shows an alert
 * for the first check that fails. When all checks pass, the form is posted asynchronously with
 * OkHttp while a progress dialog is shown. The server's reply code either saves the credentials to
 * shared preferences and closes the screen with RESULT_OK, or becomes an alert sent through a
 * Handler, because OkHttp callbacks do not run on the UI thread.
 */
package com.cyrivia.plansmalins;

import android.app.Dialog;
import android.app.ProgressDialog;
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

public class InscriptActivity extends AppCompatActivity {

    /**
     * The input fields are looked up at click time, not in onCreate. The success branch of the
     * server reply reads editEmail and editPass, so it relies on a click having set them.
     */
    EditText editEmail = null;
    EditText editPass = null;
    EditText editVerif = null;
    Button bValid = null;
    Button bCond =null;
    CheckBox cAccept=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_inscript);
        this.bValid = findViewById(R.id.validation);
        this.bCond = findViewById(R.id.conditions);
        this.cAccept=findViewById(R.id.accepte);

        this.bCond.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(InscriptActivity.this, ConditionsAcivity.class);
                InscriptActivity.this.startActivity(mIntent);
            }
        });
        this.bValid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure: email pattern,
                // password pattern, matching confirmation, accepted conditions, then network. Only
                // after all of them is the request sent.
                InscriptActivity.this.editEmail = InscriptActivity.this.findViewById(R.id.email);
                String lMail = InscriptActivity.this.editEmail.getText().toString();
                if (!VarGlobales.patEmail.matcher(lMail).matches()) {
                    Utils.alertBox(InscriptActivity.this.getResources().getString(R.string.Inscription), InscriptActivity.this.getResources().getString(R.string.ErrInvEmail),InscriptActivity.this.getSupportFragmentManager());
                } else {
                    InscriptActivity.this.editPass = InscriptActivity.this.findViewById(R.id.password);
                    String lPassword = InscriptActivity.this.editPass.getText().toString();
                    if (!VarGlobales.patPassword.matcher(lPassword).matches()) {
                        Utils.alertBox(InscriptActivity.this.getResources().getString(R.string.Inscription), InscriptActivity.this.getResources().getString(R.string.ErrInvPass),InscriptActivity.this.getSupportFragmentManager());
                    } else {
                        InscriptActivity.this.editVerif = InscriptActivity.this.findViewById(R.id.verif);
                        // Exact, case-sensitive comparison of the password and its confirmation.
                        if (lPassword.equals(InscriptActivity.this.editVerif.getText().toString())) {
                            if (InscriptActivity.this.cAccept.isChecked()) {
                                // The network is tested last, so a missing connection is reported
                                // only once the form itself is valid.
                                if(!Utils.testReseau(InscriptActivity.this)){
                                    Utils.alertBox(InscriptActivity.this.getResources().getString(R.string.BtnConnexion), InscriptActivity.this.getResources().getString(R.string.ErrInvNet),InscriptActivity.this.getSupportFragmentManager());
                                }else{
                                InscriptActivity.this.inscription(lMail,lPassword);}
                            } else {Utils.alertBox(InscriptActivity.this.getResources().getString(R.string.Inscription), InscriptActivity.this.getResources().getString(R.string.ErrConditions),InscriptActivity.this.getSupportFragmentManager());}
                        } else {Utils.alertBox(InscriptActivity.this.getResources().getString(R.string.Inscription), InscriptActivity.this.getResources().getString(R.string.ErrVerif),InscriptActivity.this.getSupportFragmentManager());}}
                }
            }
        });
    }

    /**
     * Affichage des messages
     */

    private final Handler mHandler = new Handler() {
            // Both handlers are created on the main thread when the activity is built, so
            // handleMessage runs on the UI thread. arg1 and arg2 carry string resource ids for the
            // alert title and text.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Utils.alertBox(InscriptActivity.this.getResources().getString(msg.arg1),InscriptActivity.this.getResources().getString(msg.arg2),InscriptActivity.this.getSupportFragmentManager());
            }
        };

        /**
         * Same behavior as mHandler; the request failure callback uses this one.
         */
        private final Handler mHandlerAlert = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Utils.alertBox(InscriptActivity.this.getResources().getString(msg.arg1),InscriptActivity.this.getResources().getString(msg.arg2),InscriptActivity.this.getSupportFragmentManager());
            }
        };

    void inscription(String email, String lPassword){
        // The dialog is built by onCreateDialog and removed in both callbacks, whatever the
        // outcome.
        showDialog(VarGlobales.ID_DIALOG_CNX);
        OkHttpClient client = new OkHttpClient();
        // Multipart form with three fields; "valid" carries the value returned by
        // Utils.motDePasse().
        RequestBody  requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .addFormDataPart("password", lPassword)
                .addFormDataPart("valid", Utils.motDePasse())
                .build();

        //Envoi de la demande
        Request request = new Request.Builder()
                .url(getString(R.string.HostAppli)+getString(R.string.HostInscript))
                .post(requestBody)
                .build();

        // enqueue returns at once, and the callback below runs later on an OkHttp worker thread.
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            // On a network failure or timeout, the error is logged and a connection-impossible
            // alert is shown through mHandlerAlert.
            public void onFailure(Call call, IOException e) {
                Log.e("", "", e);
                InscriptActivity.this.removeDialog(VarGlobales.ID_DIALOG_CNX);
                Message message = new Message();
                message.arg1 = R.string.TagInscript;
                message.arg2 = R.string.ErrImpConnect;
                InscriptActivity.this.mHandlerAlert.sendMessage(message);
            }

            public void onResponse(Call call, Response response) throws IOException {
                InscriptActivity.this.removeDialog(VarGlobales.ID_DIALOG_CNX);
                // Only HTTP 200 is parsed. Any other status closes the response and shows the
                // unknown-error alert.
                if (response.code()==200) {
                    String lReponse=response.body().string();
                    // Le code est le dernier caractère de la réponse ; sans lui, l'erreur est inconnue
                    int lCode=Utils.codeRetour(lReponse, 1);
                    // Code 0 means success, 1 shows the ErrMailutil message, and any other value
                    // shows the unknown error.
                    switch (lCode) {
                        case 0:
                            // Email and password are stored under "email" and "pass" in the
                            // default preferences. apply writes them asynchronously, and finish
                            // then returns RESULT_OK to the caller.
                            SharedPreferences.Editor editeur = PreferenceManager.getDefaultSharedPreferences(InscriptActivity.this).edit();
                            editeur.putString("email", InscriptActivity.this.editEmail.getText().toString());
                            editeur.putString("pass", InscriptActivity.this.editPass.getText().toString());
                            editeur.apply();
                            InscriptActivity.this.setResult(RESULT_OK);
                            InscriptActivity.this.finish();
                            break;
                        case 1:
                            Message message = new Message();
                            message.arg1 = R.string.Inscription;
                            message.arg2 = R.string.ErrMailutil;
                            InscriptActivity.this.mHandler.sendMessage(message);
                            break;
                        default:
                            // obtainMessage(what, arg1, arg2) fills the same title and text fields
                            // as the Message built by hand for code 1.
                            InscriptActivity.this.mHandler.obtainMessage(0, R.string.Inscription, R.string.ErrInconnue).sendToTarget();
                            break;
                    }
                } else {
                    response.close();
                    InscriptActivity.this.mHandler.obtainMessage(0, R.string.Inscription, R.string.ErrInconnue).sendToTarget();
                }
            }
        });
    }

    /**
     * Builds the spinner dialog for ID_DIALOG_CNX. Any other id yields null, so no dialog is
     * shown.
     */
    protected Dialog onCreateDialog(int id) {
        if (id == VarGlobales.ID_DIALOG_CNX) {
            ProgressDialog ldialog = new ProgressDialog(this);
            ldialog.setTitle(InscriptActivity.this.getResources().getString(R.string.Connexionencours));
            ldialog.setMessage(InscriptActivity.this.getResources().getString(R.string.Patientez));
            ldialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ldialog.setMax(100);
            return ldialog;
        }
        return null;
    }
}
