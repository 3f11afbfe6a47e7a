/*
 * Signs the user in by checking their credentials against the server's balance endpoint, then
 * opens the dashboard. onCreate first looks in the "Login" preferences and, when saved credentials
 * are found, goes straight to DashBoard; otherwise it wires up the form. The login button checks
 * for non-blank fields and a network connection, then runs VerifyUser, which does the GET in the
 * background and parses the XML reply on the UI thread. An ErrorCode of "0" stores the credentials
 * and balance in "Credentials", also saves them to "Login" when Remember Me is ticked, and starts
 * DashBoard; any other code shows the server's message.
 */
package com.app.smsnix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtenor.utility.AlertDialogManager;
import com.obtenor.utility.ConnectionDetector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class Login extends Activity
{
    EditText edtUserName,edtPassword;
   Button LoginButton;
    AlertDialogManager alert = new AlertDialogManager();
    SharedPreferences sharedpreferences;
    /**
     * Inside VerifyUser this name refers to VerifyUser's own field, which hides this one.
     */
    String responseString="";
    String EncodingString="samplename";
    ConnectionDetector conn=null;
    /**
     * Hold the last submitted form values; VerifyUser's onPostExecute saves these fields, not its
     * task arguments.
     */
    String username="",password="";
  private static final String TAG = "LoginActivity";
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {

   
    super.onCreate(savedInstanceState);

      // Must run before setContentView, or Android throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_login);
    // Needs the layout already set, because it looks up lin_lay and lin_lay1.
    StartAnimations();
    // "Credentials" gets the current session's values after every successful check; "Login" holds
    // only Remember Me credentials.
    sharedpreferences = getSharedPreferences("Credentials", Context.MODE_PRIVATE);
    SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
      String savedUsername = prefs.getString("username", "");
      String savedPassword = prefs.getString("password", "");
      Log.d(TAG, savedUsername);
      // An EXIT extra set to true closes this activity at once, before any redirect or form setup.
      boolean exit = getIntent().getBooleanExtra("EXIT", false);
      if (exit) {
          finish();
          return;
      }
      // Saved Remember Me credentials skip the form and are handed to DashBoard as extras.
      if((!savedUsername.equals(""))&&(savedPassword!="")) {
          // A background thread dismisses this dialog right after DashBoard is started, so it
          // shows only briefly.
          final ProgressDialog progressDialog = ProgressDialog.show(Login.this, null, "Starting.....", true, true, null);
          progressDialog.setCanceledOnTouchOutside(false);
          Toast.makeText(getApplicationContext(), "Welcome to SMSNIX!!", Toast.LENGTH_LONG).show();
          Intent i=new Intent(getApplicationContext(),DashBoard.class);
          i.putExtra("username",savedUsername);
          i.putExtra("password",savedPassword);
          // This activity is not finished, so it stays beneath DashBoard.
          startActivity(i);
          new Thread(new Runnable() {
              @Override
              public void run()
              {
                  progressDialog.dismiss();
              }
          }).start();
      }
      else
      {
          // These views are looked up only on this branch, so chkRememberMe and tvLogin stay null
          // after an auto-login; VerifyUser is started only from the button set up here.
          edtUserName = (EditText)findViewById(R.id.edtUserName);
          edtPassword = (EditText)findViewById(R.id.edtPassword);
          LoginButton=(Button)findViewById(R.id.btnLogin);
          chkRememberMe=(CheckBox) findViewById(R.id.loginRemeberMe);
          tvLogin=(TextView) findViewById(R.id.loginmessage);
          // Hidden until a failed login fills it with the server's error message.
          tvLogin.setVisibility(View.GONE);
          tvSignUp=(TextView)findViewById(R.id.signupLink);
          // The link markup only styles the text; the click listener below is what opens the page.
          tvSignUp.setText(Html.fromHtml("<font color=#3B6CCD><a href=\""+BuildConfig.SERVER+"\">Sign Up for SMSNIX ?</a></font>"));
          tvSignUp.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Open the sign-up page in a browser
                  Intent i = new Intent(Intent.ACTION_VIEW);
                  i.setData(Uri.parse(BuildConfig.SERVER));
                  startActivity(i);
                  overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
              }
          });
          LoginButton.setOnClickListener(new View.OnClickListener()
          {

              public void onClick(View view)
              {
                  // Kept in the activity fields so onPostExecute can save them once the server
                  // accepts them.
                  username =edtUserName.getText().toString();
                  password=edtPassword.getText().toString();

                  // trim is used only for the blank test; the untrimmed values are what gets sent.
                  if(username.trim().length()>0)
                  {
                      // Check for blank password
                      if(password.trim().length()>0)
                      {
                          try
                          {

                              conn =new ConnectionDetector(getApplicationContext());
                              // get Internet status
                              if (conn.isConnectedToInternet())
                              {
                                  // A new task on each click, because an AsyncTask instance can
                                  // run only once.
                                  VerifyUser sync=new VerifyUser();
                                  sync.execute(username,password);
                              }
                              else
                              {
                                  // device not connected
                                  alert.showAlertDialog(Login.this, "Connection not available!","Connect to Internet...", false);
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                              Log.e(TAG, "VerifyUser Catch :" + e.toString());
                          }

                      }
                      else
                      {
                          // Prompt user to enter password
                          edtPassword.setError("Password can't be blank");
                      }
                  }
                  else
                  {
                      // Prompt user to enter username
                      edtUserName.setError("User Name can't be blank");
                  }



              }
          });
      }

  }
    /**
     * Names of the XML elements read from the balance reply.
     */
    static final String KEY_ErrorCode = "ErrorCode";
    static final String KEY_ErrorMessage = "ErrorMessage";
    CheckBox chkRememberMe;
    /**
     * Set true only when ErrorCode is "0", and checked together with Remember Me.
     */
    boolean loginSuccess;
    TextView tvLogin,tvSignUp;
    /**
     * Checks the credentials through the balance request; a successful balance call counts as a
     * successful login.
     */
    class VerifyUser extends AsyncTask<String, Void, String>
    {
        private static final String TAG = "Login.VerifyUser";
        /**
         * Stays null when the request fails; onPostExecute then throws on getBytes and shows the
         * generic failure toast.
         */
        String responseString=null;
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(Login.this);
            pDialog.setMessage("Processing.....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        public String doInBackground(String... args)
        {
            // Same query layout as the chart request, sent to the balance endpoint instead.
            final String LoginUrl = BuildConfig.SERVER+"Rest/Messaging.svc/balance?user="+URLEncoder.encode(args[0])+"&password="+URLEncoder.encode(args[1]);




            Log.i(TAG, "Parameters : " + args[0]);

            URL obj;
            try
            {
                obj = new URL(LoginUrl);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");


                int responseCode = con.getResponseCode();
                Log.d(TAG,"\nSending 'GET' request for user : " + args[0]);
                Log.d(TAG,"Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();


                while ((inputLine = in.readLine()) != null)
                {
                    response.append(inputLine);

                }
                in.close();
                responseString=response.toString();

            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Any failure is only logged and leaves responseString null.
                Log.e(TAG, "Get Catch :" + e.toString());
            }
            return responseString;
        }
        protected void onPostExecute(String result)
        {
            String PromotionalBalance;
            String SenderId;
            try
            {
                responseString = result;
                Log.d(TAG, "InPost : "+responseString);
                // getBytes uses the platform default charset; a null result throws here and falls
                // into the catch below.
                InputStream stream = new ByteArrayInputStream(responseString.getBytes());

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Entity references are not expanded while the reply is parsed.
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(stream);
                NodeList SignInNode = doc.getElementsByTagName("BalanceResponse");
                // Both elements must exist and have text; otherwise item(0) or getFirstChild
                // returns null and the catch shows the generic failure toast.
                String errorCode=doc.getElementsByTagName(KEY_ErrorCode).item(0).getFirstChild().getNodeValue();
                String errormessage=doc.getElementsByTagName(KEY_ErrorMessage).item(0).getFirstChild().getNodeValue();
                Log.i(TAG, "ERRORCODE " + errorCode);
                Log.i(TAG, "4Login Response String : " + SignInNode.getLength());

                // "0" is the only success code; any other value shows errormessage instead.
                if(errorCode.equals("0"))
                {
                    PromotionalBalance=doc.getElementsByTagName("PromotionalBalance").item(0).getFirstChild().getNodeValue();
                    // SenderId is stored and passed on as an empty string.
                    SenderId="";
                    Log.d(TAG,PromotionalBalance+" "+SenderId);
                    loginSuccess=true;
                    // These values land in "Credentials", which ListViewChart reads back.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("username",username);
                editor.putString("password", password);
                editor.putString("balance", PromotionalBalance);
                editor.putString("senderid", SenderId);
                editor.commit();
                if((chkRememberMe.isChecked())&&(loginSuccess))
                {
                    SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
                    String savedUsername = prefs.getString("username", "");
                    String savedPassword = prefs.getString("password", "");
                    // Saves only when nothing is stored yet; otherwise the existing saved
                    // credentials are kept and a toast says so.
                    if((savedUsername.equals(""))&&(savedPassword==""))
                    {
                        // editor is reused for the "Login" file; the earlier commit has already
                        // saved "Credentials".
                        editor = prefs.edit();
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.commit();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Credentials are Already Saved!",Toast.LENGTH_SHORT).show();
                    }

                }
                // Login stays beneath DashBoard, which receives the credentials and the empty
                // SenderId.
                Intent i=new Intent(getApplicationContext(),DashBoard.class);
                i.putExtra("username",username);
                i.putExtra("password",password);
                i.putExtra("SenderId",SenderId);
                startActivity(i);
                }
                else
                {
                loginSuccess=false;
                // The server's message is shown in red font markup through Html.fromHtml, both in
                // the form and in a long toast.
                String loginMessage="<font color=#CC0000>"+errormessage+"</font>";
                tvLogin.setVisibility(View.VISIBLE);
                tvLogin.setText(Html.fromHtml(loginMessage));
                Toast.makeText(getApplicationContext(),errormessage,Toast.LENGTH_LONG).show();
                }

            }
            catch (Exception e)
            {
                Log.d("EXCEPTION", e.toString());
                Toast.makeText(getApplicationContext(),"Something went wrong while login.",Toast.LENGTH_LONG).show();
            }
            // Placed after the try/catch so the dialog closes on both success and failure.
            pDialog.dismiss();
        }

    }
    /**
     * Fades lin_lay with the alpha animation and moves lin_lay1 with the translate animation; both
     * containers must exist in activity_login.
     */
    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        LinearLayout l=(LinearLayout) findViewById(R.id.lin_lay);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        LinearLayout iv = (LinearLayout) findViewById(R.id.lin_lay1);
        iv.clearAnimation();
        iv.startAnimation(anim);


    }

}
