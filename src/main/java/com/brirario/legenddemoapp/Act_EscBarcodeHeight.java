package com.brirario.legenddemoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenia.api.Printer_ESC;

// This class prints BARCODE  using the PRINTER_ESC  

public class Act_EscBarcodeHeight extends Activity {

	/**
	 * This value differs from every library code checked in onPostExecute, so it cannot be
	 * mistaken for one.
	 */
	public static final int DEVICE_NOTCONNECTED = -100;

	public static ProgressDialog pdDialog;
	public static ProgressBar pbProgress;
	static int iBarcodestyle;
	private EditText edtEBarcode;
	private EditText edtEbarheight;
	private String sBarcodestr,sBarheight;
	private int iRetVal;
	private Dialog dlgCustomdialog;
	private LinearLayout llProg;
	private Button btnOk;
	private int iWidth;
	private int iBarheight=120;
	private int iSelectpostion;

	public static String TAG = "Act_EscBarcodeHeight";
	private String[] barcode_style = { "2of5 Compressed",
			"2Of5 Uncompressed", "3Of9 Compressed", "3Of9 Uncompressed",
			"Ean13/Upc-A" };
	Printer_ESC ptrEsc;

	public Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_escbarcodeheight);

		iWidth=getWindowManager().getDefaultDisplay().getWidth();

		edtEBarcode = (EditText) findViewById(R.id.edtEBarcode);
		edtEbarheight = (EditText) findViewById(R.id.edtEbarheight);
		edtEbarheight.setText("");
		
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtEBarcode.getWindowToken(), 0);
		

		Spinner spBarcode = (Spinner) findViewById(R.id.spBarcode);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, barcode_style);
		dataAdapter
				.setDropDownViewResource(R.layout.my_spinner);
		spBarcode.setAdapter(dataAdapter);

		spBarcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				switch (arg2) {

				case 0:
					edtEBarcode.setText("");
					// iSelectpostion is the spinner position plus one. While it is 0 (nothing
					// selected), no input filter is set and no print branch runs.
					iSelectpostion=1;
					// Style codes are passed unchanged to iBarcodePrint. Each selection also
					// clears the text, so data entered for one style is never printed under
					// another.
					iBarcodestyle = Printer_ESC.BARCODE_2OF5_COMPRESSED;
					break;

				case 1:
					iSelectpostion=2;
					edtEBarcode.setText("");
					iBarcodestyle = Printer_ESC.BARCODE_2OF5_UNCOMPRESSED;
					break;

				case 2:

				{
					edtEBarcode.setText("");
					iSelectpostion=3;
					iBarcodestyle = Printer_ESC.BARCODE_3OF9_COMPRESSED;
				}
					break;
				case 3:
					edtEBarcode.setText("");
					iSelectpostion=4;
					iBarcodestyle = Printer_ESC.BARCODE_3OF9_UNCOMPRESSED;
					break;
				
				case 4:
					edtEBarcode.setText("");
					iSelectpostion=5;
					iBarcodestyle = Printer_ESC.BARCODE_EAN13_STANDARD;
					
					break;

				default:
					break;

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		edtEBarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
						// The input type and length limit are applied only when the field is
						// tapped, based on the current selection: 38, 19, 38, 19 or 12 characters
						// for styles 1 to 5.
						if(iSelectpostion==1)
						{
							edtEBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
							edtEBarcode.setFilters(new InputFilter[] {
									  new InputFilter.LengthFilter(38)
									});
							
						}
						else if(iSelectpostion==2)
						{
							edtEBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
							edtEBarcode.setFilters(new InputFilter[] {
									  new InputFilter.LengthFilter(19)
									});
							
						}
					
						else if(iSelectpostion==3)
						{
							edtEBarcode.setInputType(InputType.TYPE_CLASS_TEXT);
							edtEBarcode.setFilters(new InputFilter[] {
									  new InputFilter.LengthFilter(38)
									});
							
							
						}
						else if(iSelectpostion==4)
						{
							edtEBarcode.setInputType(InputType.TYPE_CLASS_TEXT);
							edtEBarcode.setFilters(new InputFilter[] {
									  new InputFilter.LengthFilter(19)
									});
							
							
						}
						else if(iSelectpostion==5)
						{
							edtEBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
							edtEBarcode.setFilters(new InputFilter[] {
									  new InputFilter.LengthFilter(12)
									});
							
							
						}
					
				}
			

			
			
		});
		((Button) findViewById(R.id.btnBarheiPrint)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				sBarcodestr = edtEBarcode.getText().toString();
				sBarheight=edtEbarheight.getText().toString();
				
				Log.e(TAG, "EDIT TEXT VALUE"+sBarheight);
				
				try{
				// If the field is empty or not a number, the exception is swallowed and iBarheight
				// keeps its previous value: 120 at first, or the last accepted height. So an empty
				// height field still prints.
				iBarheight=Integer.parseInt(sBarheight);
				}
				catch(NumberFormatException e){
					
				}
				
				Log.e(TAG, "EDIT TEXT VALUE Convertion"+iBarheight);

				char[] barcodearray = sBarcodestr.toCharArray();

				// Only heights from 120 to 255 inclusive are sent to the printer. For example, 119
				// and 256 are both rejected and the height is reset.
				if((iBarheight< 256 && iBarheight>=120))
				{

				if (sBarcodestr.length() == 0) {
					barcodeHandler.obtainMessage(2, "Enter text")
							.sendToTarget();
				} else if (sBarcodestr.length() > 0) {

					switch (iSelectpostion) {
					case 1:
						int sizeci = 0;
						for (sizeci = 0; sizeci < sBarcodestr.length(); sizeci++) {

							// 0x30 to 0x39 are the ASCII digits '0' to '9'. The loop stops at the
							// first non-digit, so the counter equals the length only when every
							// character is a digit.
							if (barcodearray[sizeci] >= 0x30
									&& barcodearray[sizeci] <= 0x39)
								;
							else
								break;
						}
						// to check barcode content is numeric
						if (sizeci != sBarcodestr.length()) {
							barcodeHandler
									.obtainMessage(2,
											"Please enter numeric characters")
									.sendToTarget();
						} else {
							
							   // Printing runs off the UI thread. The progress dialog is shown
							   // first, in onPreExecute.
							   new BarCodePrint().execute(0);

							
						}

						break;

					case 2:
						sBarcodestr = edtEBarcode.getText().toString();
						// The text is read again here, and anything over 19 characters is rejected
						// before the digit check.
						if (sBarcodestr.length() > 19) {
							barcodeHandler
									.obtainMessage(2,
											"Enter data less than 20 characters")
									.sendToTarget();
						} else {

							int sizecii = 0;
							for (sizecii = 0; sizecii < sBarcodestr.length(); sizecii++) {

								if (barcodearray[sizecii] >= 0x30
										&& barcodearray[sizecii] <= 0x39)
									;
								else
									break;
							}
							// to check barcode content is numeric
							if (sizecii != sBarcodestr.length()) {
								barcodeHandler
										.obtainMessage(2,
												"Please enter numeric characters")
										.sendToTarget();
							} else {
								
								   new BarCodePrint().execute(0);

								
							}
						}
						break;

					case 3:
						
						   // This style gets no content check here. Only the empty check and the
						   // tap-time length filter apply.
						   new BarCodePrint().execute(0);

						
						break;

					case 4:
						sBarcodestr = edtEBarcode.getText().toString();
						if (sBarcodestr.length() > 19) {
							barcodeHandler
									.obtainMessage(2,
											"Enter data less than 20 characters")
									.sendToTarget();
						} else {
							
							   new BarCodePrint().execute(0);

							
						}

						break;

					case 5:
						sBarcodestr = edtEBarcode.getText().toString();
						// This style accepts at most 12 characters, and all of them must be
						// digits.
						if (sBarcodestr.length() > 12) {
							barcodeHandler.obtainMessage(2,
									"Enter data less than 13").sendToTarget();
						} else {

							int sizecii = 0;
							for (sizecii = 0; sizecii < sBarcodestr.length(); sizecii++) {

								if (barcodearray[sizecii] >= 0x30
										&& barcodearray[sizecii] <= 0x39)
									;
								else
									break;
							}
							// to check barcode content is numeric
							if (sizecii != sBarcodestr.length()) {
								barcodeHandler.obtainMessage(2,
										"Please enter numerics only")
										.sendToTarget();
							} else {
								
								   new BarCodePrint().execute(0);

								
							}
						}

						break;
					default:
						break;
					}
				}
				}
				else	{
					
					Toast.makeText(getApplicationContext(), "Enter Height greater than 119 and less than 256", Toast.LENGTH_LONG).show();
					edtEbarheight.setText("");
					// Resetting to 120 stops a rejected value from being reused when the field is
					// left empty on the next press.
					iBarheight=120;
				}
				
			}

		});
	}

	/**
	 * The alert cannot be cancelled, so only OK closes it.
	 */
	public void dlgShow(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Act_EscBarcodeHeight.this.context);
		builder.setTitle("Legend Demo Application");

		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}
				});
		// Create the alert dialog using alert dialog builder
		AlertDialog dlg = builder.create();
		// Finally, display the dialog
		dlg.show();
	}

	/**
	 * The indeterminate, non-cancelable dialog is kept in the static pdDialog. Each call replaces
	 * the previous reference.
	 */
	public static void dlgProgress(Context context, String message) {
		
		pdDialog = new ProgressDialog(context);
		pdDialog.setMessage(message);
		pdDialog.setIndeterminate(true);
		pdDialog.setCancelable(false);
		pdDialog.show();

	}
	// Handler for showing the message from the asynctask
			Handler barcodeHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// what 1 replaces the text of the progress dialog, and any exception is
					// ignored, for example when that dialog does not exist. what 2 opens a new
					// alert.
					switch (msg.what) {
					case 1:
						try {
							TextView tvMsg = (TextView) dlgCustomdialog
									.findViewById(R.id.tvMessage);
							tvMsg.setText("" + msg.obj);
						} catch (Exception e) {

						}

						break;
					case 2:
						String strMessage = (String) msg.obj;
						dlgShow(strMessage);
						break;
					}

				}

			};

			// Custom dialog for showing the Progress while communicating with the library
			protected void dlgShowCustom(Context ctx, String Message) {

				// A new dialog is built on every print, and dlgCustomdialog always points at the
				// latest one. The OK button dismisses it.
				dlgCustomdialog = new Dialog(ctx);
				dlgCustomdialog.setTitle("Legend Demo Application");

				// to prevent dialog dismiss on outside touch or on back button press
				dlgCustomdialog.setCancelable(false);

				// hides dialog title bar
				dlgCustomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlgCustomdialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				// to set layout to this dialog
				dlgCustomdialog.setContentView(R.layout.progressdialog);

				TextView tvTitle = (TextView) dlgCustomdialog
						.findViewById(R.id.tvTitle);
				// iWidth is the screen width read in onCreate.
				tvTitle.setWidth(iWidth);//used to set the width of the title on the progress dialog
				TextView tvMsg = (TextView) dlgCustomdialog
						.findViewById(R.id.tvMessage);
				tvMsg.setText(Message);

				llProg = (LinearLayout) dlgCustomdialog
						.findViewById(R.id.llProg);
				pbProgress = (ProgressBar) dlgCustomdialog
						.findViewById(R.id.pbDialog);

				btnOk = (Button) dlgCustomdialog.findViewById(R.id.btnOk);
				// Ok button click listener for the cancel the progress dialog
				
				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						
						dlgCustomdialog.dismiss();

					}
				});
				dlgCustomdialog.show();
			}

	// Asynchronous task for  the Printing BARCODE printing  
	public class BarCodePrint extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {

			dlgShowCustom(
					Act_EscBarcodeHeight.this.context,
					"Please Wait....");

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {

				// The height is set first, and the barcode is sent only if that call returns 0.
				// Otherwise its error code is what gets reported.
				iRetVal=Act_EscList.ptrEsc.iSetBarcodeHeight(iBarheight);
				if(iRetVal==Printer_ESC.SUCCESS){

				byte[] barcodemain = sBarcodestr.getBytes();

				iRetVal = Act_EscList.ptrEsc.iBarcodePrint(iBarcodestyle,barcodemain);
				}
				// A paper feed follows only a successful print. Its return value does not change
				// the message shown.
				if(iRetVal==Printer_ESC.SUCCESS){
					Act_EscList.ptrEsc.iPaperFeed(Printer_ESC.FEED_IN_LINES,0x07);
				}
				

			} catch (NullPointerException e) {
				// A NullPointerException anywhere in these calls is reported as
				// DEVICE_NOTCONNECTED.
				iRetVal = DEVICE_NOTCONNECTED;
				return iRetVal;
			}
			return iRetVal;
		}

		@Override
		protected void onPostExecute(Integer iRetvalNew) {

			// This swaps the spinner for the OK button. The dialog stays open until OK is pressed,
			// because it is not cancelable.
			llProg.setVisibility(View.GONE);
			btnOk.setVisibility(View.VISIBLE);

			// Both fields are cleared after every attempt, whatever the result, so the next print
			// with an empty height reuses iBarheight.
			edtEBarcode.setText("");
			edtEbarheight.setText("");
			
			if (iRetVal == DEVICE_NOTCONNECTED) {
				barcodeHandler.obtainMessage(1,
						"Device not connected").sendToTarget();

			}

			else if (iRetVal == Printer_ESC.SUCCESS) {

				barcodeHandler.obtainMessage(1,
						"Barcode Print Successful").sendToTarget();
			}

			else if (iRetVal == Printer_ESC.PLATEN_OPEN) {
				barcodeHandler.obtainMessage(1, "Platen open")
						.sendToTarget();

			}

			else if (iRetVal == Printer_ESC.PAPER_OUT) {
				barcodeHandler.obtainMessage(1, "Paper out")
						.sendToTarget();
			}

			else if (iRetVal == Printer_ESC.IMPROPER_VOLTAGE) {
				barcodeHandler.obtainMessage(1,
						"Printer at improper voltage")
						.sendToTarget();

			}

			else if (iRetVal == Printer_ESC.FAILURE) {
				barcodeHandler.obtainMessage(1, "Printing failed")
						.sendToTarget();
			}

			else if (iRetVal == Printer_ESC.PARAM_ERROR) {
				barcodeHandler.obtainMessage(1, "parameter error")
						.sendToTarget();
			}

			else if (iRetVal == Printer_ESC.NO_RESPONSE) {
				barcodeHandler.obtainMessage(1,
						"No response from Legend device")
						.sendToTarget();
			}

			else if (iRetVal == Printer_ESC.DEMO_VERSION) {
				barcodeHandler.obtainMessage(1,
						"Library in demo version")
						.sendToTarget();

			}

			else if (iRetVal == Printer_ESC.INVALID_DEVICE_ID) {
				barcodeHandler.obtainMessage(1,
						"Connected  device is not authenticated")
						.sendToTarget();

			} else if (iRetVal == Printer_ESC.NOT_ACTIVATED) {
				barcodeHandler.obtainMessage(1, "Library not Activated")
						.sendToTarget();
			} else if (iRetVal == Printer_ESC.CHARACTER_NOT_SUPPORTED) {

				barcodeHandler.obtainMessage(1, "Character Not Supported")
						.sendToTarget();
			} else {
				// Any code not listed above is reported as an unknown response.
				barcodeHandler.obtainMessage(1,
						"Unknown Response from Device")
						.sendToTarget();
			}

			super.onPostExecute(iRetvalNew);
		}

	}

}
