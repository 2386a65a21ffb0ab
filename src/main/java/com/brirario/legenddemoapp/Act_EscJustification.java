/*
 * Prints text the user types on an ESC printer, with a justification chosen from a spinner.
 * Choosing an item sets the justification at once on the shared printer object in
 * Act_EscList.ptrEsc. The print button starts a Fontstyle task: it opens a progress dialog, prints
 * on a background thread, then turns the result code into a message that justifiHandler writes
 * into that same dialog. Empty text gets an alert instead of a print.
 */
package com.brirario.legenddemoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardenia.api.Printer_ESC;

public class Act_EscJustification extends Activity {

	/**
	 * Result used when the print call throws NullPointerException because the printer object is
	 * null; onPostExecute shows it as "Device not connected".
	 */
	public static final int DEVICE_NOTCONNECTED = -100;

	/**
	 * Order matters: onItemSelected maps position 0, 1 and 2 to left, centre and right.
	 */
	private String[] sBarcodeStyle = {"Left justification", "Center justification", "Right justification"};
	private Button btnJusitifiPrint;
	private EditText edtJusitifi;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * AsyncTask runs the second after the first.
	 */
	private int iRetVal;
	private String sFontdata;
	public static ProgressBar pbProgress;
	/**
	 * Display width in pixels, used to stretch the title of the progress dialog.
	 */
	private int iWidth;
	private Dialog dlgCustomdialog;
	private LinearLayout llprog;
	public static int iFontproperty;
	public static Dialog dlgCustom;
	Context context = this;
	Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_justifi);

		Display d = (getWindowManager()).getDefaultDisplay();
		iWidth = d.getWidth();

		edtJusitifi = (EditText) findViewById(R.id.jusitifi_edt);

		Spinner sp = (Spinner)findViewById(R.id.jusitifi_sp);

		ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.select_dialog_item,
				sBarcodeStyle);
		aa.setDropDownViewResource(R.layout.my_spinner);
		sp.setAdapter(aa);

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id)
			{

				// Justification goes to the printer when an item is selected, not at print time.
				// The spinner also reports its initial position 0 when laid out, so left is set as
				// the screen opens. Without a printer object nothing is set; printing then says so.
				if (Act_EscList.ptrEsc == null)
				{
					return;
				}
				switch (position)
				{
				case 0:
					// left
					Act_EscList.ptrEsc.iSetJustification(Printer_ESC.JUSTIFY_LEFT);
					break;

				case 1:
					// center
					Act_EscList.ptrEsc.iSetJustification(Printer_ESC.JUSTIFY_CENTRE);
					break;

				case 2:
					// right
					Act_EscList.ptrEsc.iSetJustification(Printer_ESC.JUSTIFY_RIGHT);
					break;

				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		btnJusitifiPrint = (Button) findViewById(R.id.jusitifi_print_btn);

		btnJusitifiPrint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				sFontdata = edtJusitifi.getText().toString();
				// Empty text raises an alert through handler code 2 and nothing is printed; any
				// other length starts the task.
				if(sFontdata.length() == 0)
				{
					justifiHandler.obtainMessage(2,"Enter Text").sendToTarget();
				}
				else if(sFontdata.length() > 0)
				{
					Fontstyle ft = new Fontstyle();
					// doInBackground ignores its parameters, so the 0 has no effect.
					ft.execute(0);
				}
			}
		});
	}

	/**
	 * Built on the UI thread, so messages run there. Code 1 replaces the message text of the
	 * progress dialog; code 2 opens a separate alert.
	 */
	Handler justifiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// update the progress dialog text
				try {
					// If the progress dialog was never built, dlgCustomdialog is null; the
					// exception is swallowed and the update is dropped.
					TextView tvMessage = (TextView) dlgCustomdialog.findViewById(R.id.tvMessage);
					tvMessage.setText(msg.obj + "");
				} catch (Exception e) {

				}
				break;

			case 2:
				// show an alert dialog
				String message = (String) msg.obj;
				dlgShow(message);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds a non-cancelable alert that closes only through its OK button.
	 */
	public void dlgShow(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Legend Demo Application");
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Each call replaces dlgCustomdialog and resets llprog, pbProgress and btnOk, which
	 * onPostExecute later uses to switch from the spinner to the OK button.
	 */
	protected void dlgShowCustom(Context context, String message) {
		dlgCustomdialog = new Dialog(context);
		dlgCustomdialog.setTitle("Legend Demo");
		dlgCustomdialog.setCancelable(false);
		// Android requires window features to be requested before setContentView, so this step
		// must stay ahead of it.
		dlgCustomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgCustomdialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dlgCustomdialog.setContentView(R.layout.progressdialog);
		TextView tvTitle = (TextView) dlgCustomdialog.findViewById(R.id.tvTitle);
		tvTitle.setWidth(iWidth);

		TextView tvbMessage = (TextView) dlgCustomdialog
				.findViewById(R.id.tvMessage);
		tvbMessage.setText(message);

		llprog=(LinearLayout)dlgCustomdialog.findViewById(R.id.llProg);
		pbProgress = (ProgressBar) dlgCustomdialog.findViewById(R.id.pbDialog);

		btnOk = (Button) dlgCustomdialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				dlgCustomdialog.dismiss();
			}
		});

		dlgCustomdialog.show();
	}

	/**
	 * Runs the print off the UI thread; onPreExecute must build the dialog before onPostExecute
	 * touches llprog and btnOk.
	 */
	public class Fontstyle extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			dlgShowCustom(context, "Please Wait....");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			// The text is non-empty here, because onClick checked it, so the last-character index
			// is valid. Example: "abc" is sent as "abc\r", while "abc\n" is sent unchanged.
			try
			{
				// make sure the text ends with a line terminator
				if(('\n' != sFontdata.charAt(sFontdata.length()-1)) && ('\r'!= sFontdata.charAt(sFontdata.length()-1)))
				{
					iRetVal = Act_EscList.ptrEsc.iTextPrint(sFontdata + "\r");
				}
				else
				{
					iRetVal = Act_EscList.ptrEsc.iTextPrint(sFontdata);
				}
			}
			catch (NullPointerException pointerException) {
				// Reached when Act_EscList.ptrEsc is null, so this stands for no connection rather
				// than a printer status.
				iRetVal = DEVICE_NOTCONNECTED;
				return iRetVal;
			}
			return iRetVal;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Swaps the progress layout for the OK button so the user can close the dialog. The
			// input is cleared whatever the result.
			llprog.setVisibility(View.GONE);
			btnOk.setVisibility(View.VISIBLE);
			edtJusitifi.setText("");

			if(iRetVal == DEVICE_NOTCONNECTED){
				justifiHandler.obtainMessage(1, "Device not connected").sendToTarget();
			}else if(iRetVal == Printer_ESC.SUCCESS)
			{
				// Paper is fed only after a successful print: 7 units in FEED_IN_LINES mode.
				Act_EscList.ptrEsc.iPaperFeed(Printer_ESC.FEED_IN_LINES, 7);
				justifiHandler.obtainMessage(1,"Printing Successful").sendToTarget();
			}
			else if(iRetVal == Printer_ESC.PLATEN_OPEN)
			{
				justifiHandler.obtainMessage(1,"Platen open").sendToTarget();
			}
			else if(iRetVal == Printer_ESC.PAPER_OUT)
			{
				justifiHandler.obtainMessage(1,"Paper out").sendToTarget();
			}
			else if(iRetVal == Printer_ESC.IMPROPER_VOLTAGE)
			{
				justifiHandler.obtainMessage(1,"Printer at improper voltage").sendToTarget();
			}
			else if(iRetVal == Printer_ESC.FAILURE)
			{
				justifiHandler.obtainMessage(1,"Printing failed").sendToTarget();
			}
			else if(iRetVal == Printer_ESC.NO_RESPONSE)
			{
				justifiHandler.obtainMessage(1,"No response from Legend device").sendToTarget();
			}
			else if(iRetVal == Printer_ESC.PARAM_ERROR)
			{
				justifiHandler.obtainMessage(1,"parameter error").sendToTarget();
			}
			else if(iRetVal == Printer_ESC.DEMO_VERSION)
			{
				justifiHandler.obtainMessage(1,"Library in demo version").sendToTarget();
			}
			else if(iRetVal == Printer_ESC.INVALID_DEVICE_ID)
			{
				justifiHandler.obtainMessage(1,"Connected  device is not authenticated").sendToTarget();
			}
			else if(iRetVal == Printer_ESC.NOT_ACTIVATED)
			{
				justifiHandler.obtainMessage(1,"Library not Activated").sendToTarget();
			}
			else
			{
				// Any code not matched above lands here.
				justifiHandler.obtainMessage(1,"Unknown Response from Device").sendToTarget();
			}

			super.onPostExecute(result);
		}
	}
}
