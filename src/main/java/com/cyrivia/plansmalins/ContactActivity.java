/*
 * Sends a subject and message from the user to the server's contact address. The send button
 * rejects an empty field, then starts a new EnvMail task. EnvMail shows a wait dialog and enqueues
 * a multipart POST with the stored email, subject and message. The OkHttp callbacks dismiss the
 * dialog and close the activity when the reply's status is non-negative. Any other outcome becomes
 * an alert posted through mHandlerAlert, whose arg1 and arg2 are title and text string resource
 * ids shown on the main thread.
 */
package com.cyrivia.plansmalins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ContactActivity extends AppCompatActivity {
    Button bEnvoi=null;
    Toolbar tbContact=null;
    EditText txtSujet=null;
    EditText txtMessage=null;
    ProgressDialog progressDialog;
    /**
     * A fresh EnvMail is created on each valid click, because an AsyncTask instance can be
     * executed only once.
     */
    ContactActivity.EnvMail envMail=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        txtSujet=findViewById(R.id.editSujet);
        txtSujet.setHint(R.string.TextSujet);
        txtMessage=findViewById(R.id.editMessage);
        txtMessage.setHint(R.string.TextMessage);
        txtMessage.setVerticalScrollBarEnabled(true);
        tbContact=findViewById(R.id.ContactToolbar);
        tbContact.setSubtitle(R.string.TextStitleContact);
        bEnvoi=findViewById(R.id.Envoyer);
        bEnvoi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Either field empty gives the ErrSuj alert and no request.
                if(txtSujet.getText().length()==0 || txtMessage.getText().length()==0)
                    Utils.alertBox(getString(R.string.TagContact),getString(R.string.ErrSuj),getSupportFragmentManager()) ;
                else {envMail= new EnvMail();
                envMail.execute();
                }
            }
        });
    }

    /**
     * Always a spinner with the Patientez message; only ID_DIALOG_CNX also gets the
     * Connexionencours title and a maximum of 100, and any other id falls to the default branch
     * untouched.
     */
    protected ProgressDialog WaitBox(Context c, int i)
    {   ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.Patientez));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        switch (i)
        {case VarGlobales.ID_DIALOG_CNX:
            dialog.setTitle(getResources().getString(R.string.Connexionencours));
            dialog.setMax(100);
            break;
            default: break;
        }
        return(dialog);
    }

    class EnvMail extends AsyncTask<Void, Integer, Boolean> {
        /**
         * onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
         * before the request is built.
         */
        protected void onPreExecute() {progressDialog=WaitBox(ContactActivity.this,VarGlobales.ID_DIALOG_MAIL);
            progressDialog.show();}

        protected Boolean doInBackground(Void... params) {
            // The sender email comes from the "email" preference, which ConnectActivity sets to an
            // empty string when its remember box is unchecked, so the request then carries an
            // empty email.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ContactActivity.this);
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("valid",Utils.motDePasse())
                    .addFormDataPart("email",prefs.getString("email", ""))
                    .addFormDataPart("sujet",txtSujet.getText().toString())
                    .addFormDataPart("message",txtMessage.getText().toString())
                    .build();
            Request request = new Request.Builder()
                    .url(getString(R.string.HostAppli)+getString(R.string.HostContact))
                    .post(formBody)
                    .build();
            // enqueue does not wait for the server, so doInBackground returns true right away and
            // onPostExecute runs before the reply; the dialog and outcome are handled only in
            // these callbacks.
            Call call = client.newCall(request);call.enqueue(new Callback() {
                                                                 public void onFailure(Call call, IOException e) {
                                                                     progressDialog.dismiss();
                                                                     Message msg6 = new Message();
                                                                     msg6.arg1 = R.string.TagContact;
                                                                     msg6.arg2 = R.string.ErrImpConnect;
                                                                     mHandlerAlert.sendMessage(msg6);
                                                                 }
                                                                 public void onResponse(final Call call, final Response response) throws IOException {
                                                                     Message msgAlert = new Message();
                                                                     // The dialog is dismissed before the HTTP code is
                                                                     // checked, so it closes on every answer.
                                                                     progressDialog.dismiss();
                                                                     if(response.code()==200)
                                                                     {String StrResposne =response.body().string();
                                                                         // The status code is carried by the last two characters of the response;
                                                                         // a response without them counts as a refusal
                                                                         int result = Utils.codeRetour(StrResposne, 2);
                                                                         // A non-negative code closes the screen without any
                                                                         // confirmation alert.
                                                                         if (result >= 0) {
                                                                             finish();
                                                                         }else
                                                                         {    msgAlert.arg1 = R.string.TagContact;
                                                                             msgAlert.arg2 = R.string.ErrImpMail;
                                                                             mHandlerAlert.sendMessage(msgAlert);
                                                                         }
                                                                     }else
                                                                     {   response.close();
                                                                         msgAlert.arg1 = R.string.TagContact;
                                                                         msgAlert.arg2 = R.string.ErrImpConnect;
                                                                         mHandlerAlert.sendMessage(msgAlert);
                                                                     }
                                                                 }
                                                             }

            );
            return true;
        }

        protected void onPostExecute(Boolean result) { removeDialog(0); }
    }

    @Override
    protected void onDestroy() {
        // La réponse qui arrive ensuite ne retrouve plus la boîte d'attente affichée
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Bound to the main looper when the activity is created, it shows alerts on the UI thread for
     * messages posted from the OkHttp callbacks.
     */
    private final Handler mHandlerAlert = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utils.alertBox(getResources().getString(msg.arg1),getResources().getString(msg.arg2),getSupportFragmentManager());
        }
    };
}
