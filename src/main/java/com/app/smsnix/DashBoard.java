/*
 * Main menu screen shown after login. It loads the saved credentials, asks the server for the two
 * SMS balances and shows them, and lists eight actions whose taps open the other screens.
 * Credentials, balances and the sender-id list live in public static fields that the tap handlers
 * read and copy into the next Intent. The three messaging actions first ask for Promotional or
 * Transactional, then fetch the sender ids for that type and start the chosen screen only after
 * that fetch has parsed. On newer Android the phone-group action also needs the READ_CONTACTS
 * permission first.
 */
package com.app.smsnix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtenor.utility.AlertDialogManager;
import com.obtenor.utility.ConnectionDetector;
import com.obtenor.utility.ListItem;
import com.obtenor.utility.XMLParser;
import com.obtenor.utility.XmlSenderIds;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi") 
public class DashBoard extends Activity {
	 
	private static final String TAG = "LoginActivity";	
    Button btnCompose,btnExit;
    /**
     * These are static, so the values outlive any one instance of this class. The balances stay
     * null until a GetBalance response has been parsed, and SenderId is cleared and rebuilt before
     * each sender-id fetch.
     */
    public  static String username,password,promoBalance,transbalance,SenderId;    
    TextView tvPromoBal,tvTransBal;
    ConnectionDetector conn;
    SharedPreferences sharedpreferences;
    ListView list;
    static final String KEY_SenderIds = "SenderIds"; 
    static final String KEY_SenderId = "SenderId"; 
    static final String KEY_SenderIdList = "SenderIdList"; 
      
    /**
     * The click handler picks the action by position from this array, not from the adapter rows,
     * so its order must match generateData. The strings must also match the switch labels exactly,
     * including the leading space on the first one.
     */
    String[] menuItems={  " Send Quick Message",
    						"Send Group Message",
							"Group Message from phone",
    						"OptIn",    						
    						"Delivery Report",
    						"Charting",
    						"Setting",
    						"LogOut"
    };

    Integer[] imageId = {
    		R.drawable.dash1,
    		R.drawable.dash2,
    		R.drawable.dash3,
    		R.drawable.dash4,
    		R.drawable.dash5,
    		R.drawable.dash6,
    		R.drawable.dash7,
    		R.drawable.dash8    		
    };    
    String responseString="";
    AlertDialogManager alert = new AlertDialogManager();
	String xml = null;
	/**
	 * Choice labels for the message-type dialog; index 0 is Promotional and index 1 is
	 * Transactional. The handlers test the chosen label for Promotional and treat anything else as
	 * transactional.
	 */
	final CharSequence[] items = {"Promotional","Transactional"};
		
  @Override  
	  protected void onCreate(Bundle savedInstanceState)  
	{  
	    super.onCreate(savedInstanceState);  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_dash_board);  		
	  	     	     		
	    // If a key is absent, username and password default to an empty string and the sender id
	    // defaults to WEBSMS.
	    sharedpreferences = getSharedPreferences("Credentials", MODE_PRIVATE);
		
		username=sharedpreferences.getString("username", "");
		password=sharedpreferences.getString("password", "");
		SenderId=sharedpreferences.getString("senderid", "WEBSMS");
					
		tvPromoBal=(TextView)findViewById(R.id.txtPromoBal);	
		tvTransBal=(TextView)findViewById(R.id.txtTransBal);	
	     
		// The balance fetch starts before the list is built, and its result fills the two labels
		// later, in GetBalance.onPostExecute.
		GetBalance balance=new GetBalance();
		balance.execute(username,password);		
		
		CustomList adapter = new CustomList(DashBoard.this, generateData());//adapter for a to set custom view and listview
		
		 list=(ListView)findViewById(R.id.list);	 
		 list.setAdapter(adapter);				
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> parent, final View view,
		    int position, long id) {
			  
			  // A new detector is built on each tap, so the connectivity check reflects the moment
			  // of the tap.
			  conn = new ConnectionDetector(getApplicationContext());
			  
			  String selectedval=menuItems[position];
			  switch(selectedval) {
				 case " Send Quick Message" :
					 // After a type is picked, GetSenderIdFromXml starts SendSingleSms once the
					 // ids arrive. The balances passed are whatever GetBalance has stored so far,
					 // possibly null.
					 if(conn.isConnectedToInternet()){
						AlertDialog.Builder typeDialog = new AlertDialog.Builder(DashBoard.this);
					 	typeDialog.setTitle("Choose Message Type");	
					    typeDialog.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
						boolean IsTransactional=true;
						if (items[item].equals("Promotional")) {IsTransactional=false;}
						else{IsTransactional=true;}
						SenderId="";
						
						Intent i=new Intent(getApplicationContext(), SendSingleSms.class);
						i.putExtra("username",username);
						i.putExtra("password",password);
						i.putExtra("TransactionalBalance",transbalance);
						i.putExtra("PromotionalBalance",promoBalance);
						i.putExtra("IsTransactional",IsTransactional);
						
						GetSenderIdFromXml(IsTransactional, i);							
					    }	
				 });
					   // This local named alert exists only inside the if block, so the else
					   // branch below still reaches the AlertDialogManager field.
					   AlertDialog alert = typeDialog.create();
					   alert.show();						
				  }else{
					  alert.showAlertDialog(DashBoard.this, "Connection not available!","Connect to Internet...", false);
				  }
				 break;
				 
				 case "Send Group Message" :
					 if(conn.isConnectedToInternet()){
						AlertDialog.Builder typeDialog = new AlertDialog.Builder(DashBoard.this);
					 	typeDialog.setTitle("Choose Message Type");	
					    typeDialog.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
						boolean IsTransactional=true;
						if (items[item].equals("Promotional")) {IsTransactional=false;}
						else{IsTransactional=true;}
						SenderId="";
						
						Intent i=new Intent(getApplicationContext(), SendGroupSms.class);
						i.putExtra("username",username);
						i.putExtra("password",password);
						i.putExtra("TransactionalBalance",transbalance);
						i.putExtra("PromotionalBalance",promoBalance);
						i.putExtra("IsTransactional",IsTransactional);
						
						GetSenderIdFromXml(IsTransactional, i);						
					    }	
				 });
					   AlertDialog alert = typeDialog.create();
					   alert.show();						
				  }else{
					  alert.showAlertDialog(DashBoard.this, "Connection not available!","Connect to Internet...", false);
				  }
				 break;
				case "Group Message from phone":

					if (conn.isConnectedToInternet()){
						// On Android 6.0 and above READ_CONTACTS must be granted at run time. If
						// it is missing, the request is made and the return skips the transition
						// at the end; onRequestPermissionsResult then continues with request code
						// 1.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							//for marshmallow
							if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) { requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1); return;}
							else {GoToPhoneGroup();}
						}
						else
						{
							GoToPhoneGroup();
						}
						}else{
						alert.showAlertDialog(DashBoard.this, "Connection not available!","Connect to Internet...", false);
					}					
				 break;
				
				case "Delivery Report" :
					if(conn.isConnectedToInternet()){
						Intent i=new Intent(getApplicationContext(), ReportDetail.class);
						i.putExtra("username",username);
						i.putExtra("password",password);
						
						startActivity(i);
					}else{
						alert.showAlertDialog(DashBoard.this, "Connection not available!","Connect to Internet...", false);
					}				
				 break;	
				case "OptIn" :
					if(conn.isConnectedToInternet()){
						// OptIn always uses the transactional type, so sender ids are fetched with
						// type code 2 and no promotional balance is passed.
						boolean IsTransactional=true;
							SenderId="";
						
							Intent i=new Intent(getApplicationContext(),OptinMessage.class);
							i.putExtra("username",username);
							i.putExtra("password",password);
							i.putExtra("TransactionalBalance",transbalance);
							
							GetSenderIdFromXml(IsTransactional, i);						
					    	
					}else{
						alert.showAlertDialog(DashBoard.this, "Connection not available!","Connect to Internet...", false);
					}				
				 break;
				
				case "Charting" :
					if(conn.isConnectedToInternet()){
					Intent i=new Intent(getApplicationContext(),ListViewChart.class);					
					startActivity(i);
					}else{
						alert.showAlertDialog(DashBoard.this, "Connection not available!","Connect to Internet...", false);
					}					
				 break;	
				case "Setting" :
					if(conn.isConnectedToInternet()){
						Intent i=new Intent(getApplicationContext(),Setting.class);
						i.putExtra("username",username);
						i.putExtra("password",password);
						startActivity(i);
					}else{
						alert.showAlertDialog(DashBoard.this, "Connection not available!","Connect to Internet...", false);
					}					
				 break;				 
				 case "LogOut" :
						
						// Logging out blanks username and password in the Login preferences with a
						// synchronous commit, then returns to Login with CLEAR_TOP and finishes
						// this screen.
						SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						
						   editor.putString("username", "");
						   editor.putString("password", "");
						   editor.commit();

						Intent i=new Intent(getApplicationContext(), Login.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
						startActivity(i);
						
						Log.e("LoginActivity", "Loged Out : Cleared");
						finish();
				 break;
			  }
			 // This runs after every case, including those that only showed a dialog or a
			 // no-connection alert.
			 overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity); 
		   }
		 });
	} 
  
//AFTER REGISTER PERMISSION CALL BACK METHOD 
@Override
public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
        // Code 1 matches the READ_CONTACTS request made from the menu. A denial or an empty result
        // leaves the user on the dashboard with nothing opened.
        case 1: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	GoToPhoneGroup();
            }
        }
    }
}

//GO TO PHONE ACTIVITY
private void GoToPhoneGroup() {
		// This uses the same type dialog as the other messaging cases, but the target is
		// MsgPhoneGroup. It is reached directly when the permission is already held, or from the
		// permission callback once granted.
		SenderId="";
		
		AlertDialog.Builder typeDialog = new AlertDialog.Builder(DashBoard.this);
	 	typeDialog.setTitle("Choose Message Type");	
	    typeDialog.setItems(items, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int item) {
		boolean IsTransactional=true;
		if (items[item].equals("Promotional")) {IsTransactional=false;}
		else{IsTransactional=true;}
		SenderId="";
		
		Intent i=new Intent(getApplicationContext(), MsgPhoneGroup.class);
		i.putExtra("username",username);
		i.putExtra("password",password);
		i.putExtra("TransactionalBalance",transbalance);
		i.putExtra("PromotionalBalance",promoBalance);
		i.putExtra("IsTransactional",IsTransactional);
		
		GetSenderIdFromXml(IsTransactional, i);
	    }	
 });
   AlertDialog alert = typeDialog.create();
   alert.show();
	}

// fetches the sender ids, then starts the screen that next is for with them
private void GetSenderIdFromXml(boolean istransactional, final Intent next){
		
		// Type code sent to the server: 2 for transactional, 1 for promotional.
		String trans=istransactional ? "2" : "1";
		
		// The parser is subclassed in place so its completion can fill SenderId and launch next.
		// The next screen is started only from onPostExecute, never directly.
		XmlSenderIds parser = new XmlSenderIds() {
		@Override
		protected void onPostExecute(String result) {
		try {		
			xml = result;// xml returned from the gateway
			Log.d("INDASHBOARD",xml);
			Document doc = getDomElement(xml); // getting DOM element 
	        NodeList nl1 = doc.getElementsByTagName(KEY_SenderIds);
	        Log.d("Lenght:",String.valueOf(nl1.getLength()));
	        // Each SenderIds element appends its SenderId value plus a trailing comma, so ids A
	        // and B give A,B, with a final comma. With no elements, SenderId keeps the value it
	        // had before the fetch, which the callers set to empty.
	        for(int i = 0; i<nl1.getLength(); i++) {
	        	Element e = (Element) nl1.item(i); String senderids=getValue(e, KEY_SenderId); 
	        	SenderId = (SenderId == null || SenderId == "")  ?
	                     senderids +  ","  	      
	                    : SenderId + senderids +",";
	        	}	
	        	Log.d("SENDERID:",SenderId);	    
	}
	
	catch (Exception e) {		
		Log.d("Exception", e.toString());
		Toast.makeText(getApplicationContext(), "Something went wrong while fetching sender id.", Toast.LENGTH_SHORT).show();
		return;
	}
		// The comma-joined list goes to the next screen under the SenderId extra.
		next.putExtra("SenderId", SenderId);
		startActivity(next);
		}
		};
		// Arguments reach XmlSenderIds in the order username, password, type code.
		parser.execute(username,password,trans);
}


/**
 * Rows shown in the list, in the order that menuItems and the click switch depend on; each row has
 * a title, a description and an icon.
 */
private ArrayList<ListItem> generateData(){
    ArrayList<ListItem> models = new ArrayList<ListItem>();
    models.add(new ListItem( "Send Quick Message", "You can manually enter numbers by comma seperated." ,R.drawable.dash1 ));
    models.add(new ListItem( "Send Group Message", "Send group(s) message from your list of group(s)." ,R.drawable.dash2 ));
    models.add(new ListItem( "Group Message from phone", "Send group(s) message from your list of phonegroup(s)." ,R.drawable.dash3 ));
    models.add(new ListItem( "OptIn Message", "Send OptIn group(s) message from your list of OptIn group(s)." ,R.drawable.dash4 ));
    models.add(new ListItem( "Delivery Report", "View today's report of sent message(s)." ,R.drawable.dash5 ));
    models.add(new ListItem( "Chart Report", "Last 3 days message status report by charting." ,R.drawable.dash6 ));
    models.add(new ListItem( "Setting", "Application settings." ,R.drawable.dash7 ));
    models.add(new ListItem( "Log Out", "Quit from account!" ,R.drawable.dash8 ));
    
    return models;
   
}
/**
 * Balance request: the URL is built from the build-time SERVER base with both credentials
 * URL-encoded, and the reply is parsed as XML for the two balance elements.
 */
class GetBalance extends XMLParser
{
	@Override
	protected String getUrl(String... args)
	{
		// args must hold at least the username and then the password. The single-argument
		// URLEncoder.encode uses the platform default charset.
		return BuildConfig.SERVER+"Rest/Messaging.svc/balance?user="+URLEncoder.encode(args[0])+"&password="+URLEncoder.encode(args[1]);
	}
	@Override
	protected void onPostExecute(String result)
	{
		try {
			// A missing element, an empty element or a non-XML reply throws inside this try. The
			// catch only logs, leaving the labels and the static balances unchanged.
			responseString=result;
			InputStream ip = new ByteArrayInputStream(responseString.getBytes());
			Log.d("Balance String:",responseString);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(ip);
			// Only the first element with each name is read, and its first child is taken as the
			// text value.
			String tbalance=doc.getElementsByTagName("TransactionalBalance").item(0).getFirstChild().getNodeValue();
			String pbalance=doc.getElementsByTagName("PromotionalBalance").item(0).getFirstChild().getNodeValue();
			Log.d("Balance:",tbalance);
			
			tvPromoBal.setText("Promo Bal:"+ pbalance);
			tvTransBal.setText("Trans Bal :"+tbalance);
			// Stored statically so the menu handlers can pass these values as extras.
			transbalance=tbalance;
			promoBalance=pbalance;
			
		} catch (Exception e) {			
			Log.d(TAG,e.toString());
		}	
	}
}
@Override
public void onBackPressed() {
    // Plays the reverse pair of animations from the one used when the menu opens a screen.
    super.onBackPressed();            
    overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity); 
}




}
