/*
 * Lets the user pick an underline, inverse or 180° rotation setting from a spinner and then print
 * typed text with that setting. Each pick is applied at once to the shared printer object
 * Act_EscList.ptrEsc. A print click with empty text shows an alert. Otherwise EnterTextAsyc opens
 * a non-cancelable wait dialog, sends the text on a background thread and turns the result code
 * into a message shown in that dialog. fontHandler carries the messages: what 1 rewrites the wait
 * dialog's text, and what 2 opens a separate alert.
 */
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
import android.util.Log;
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

public class Act_EscChangeFont extends Activity
{
    /**
     * Tag for the log lines written just after each print call.
     */
    public static String TAG = "Act_EsChangeFont";
    private Button btnSetmode, btnOk;
    private EditText edtFont;
    private int iRetVal, iWidth;
    private String sAddData;
    /**
     * The selection listener switches on positions 0 to 5 of this array, so reordering the labels
     * changes which style each one applies.
     */
    private String[] entertext_font = { "STYLE_UNDERLINE ON",    // enable underline of printed text
            "STYLE_UNDERLINE OFF",   // disable underline of printed text
            "STYLE_INVERSE ON",      // enable inverse printing
            "STYLE_INVERSE OFF",     // disable inverse printing
            "STYLE_REVERSE_180 ON",  // enable characters rotated by 180°
            "STYLE_REVERSE_180 OFF", // disable characters rotated by 180°
    };
    /**
     * Local result code, set when the print call throws NullPointerException, for example when
     * Act_EscList.ptrEsc is null; onPostExecute tests it before any library code.
     */
    public static final int DEVICE_NOTCONNECTED = -100;
    Context context = this;
    private LinearLayout llProg;
    static ProgressDialog pdDialog;
    /**
     * Reassigned by every dlgShowCustom call, so it refers to the progress bar of the most
     * recently built wait dialog.
     */
    public static ProgressBar pbProgress;
    /**
     * Wait dialog from the latest dlgShowCustom call; fontHandler writes result text into its
     * tvMessage view.
     */
    Dialog dlgCustomdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_escchangefont);
        // Screen width in pixels, later given to the wait dialog's title view so the title spans
        // the display.
        iWidth = getWindowManager().getDefaultDisplay().getWidth();
        edtFont = (EditText) findViewById(R.id.edtFont);
        Spinner spinner = (Spinner) findViewById(R.id.spChngfontSty);
        ArrayAdapter<String> myadapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item, entertext_font);
        myadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(myadapter);

        // The style is sent when an item is picked, not at print time. Android also reports the
        // spinner's initial selection, so position 0 (underline on) is applied when the screen
        // opens if a printer object exists.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View v, int i, long id)
            {
                // Each on/off pair passes the same style argument and differs only in the boolean,
                // so positions 0 and 1 both pass STYLE_UNDERLINE. Without a printer object nothing
                // is set; printing then says so.
                if (Act_EscList.ptrEsc == null)
                {
                    return;
                }
                switch (i)
                {
                    case 0:
                        Act_EscList.ptrEsc.iChangeFontStyle(Printer_ESC.STYLE_UNDERLINE, true);
                        break;
                    case 1:
                        Act_EscList.ptrEsc.iChangeFontStyle(Printer_ESC.STYLE_UNDERLINE, false);
                        break;
                    case 2:
                        Act_EscList.ptrEsc.iChangeFontStyle(Printer_ESC.STYLE_INVERSE, true);
                        break;
                    case 3:
                        Act_EscList.ptrEsc.iChangeFontStyle(Printer_ESC.STYLE_INVERSE, false);
                        break;
                    case 4:
                        Act_EscList.ptrEsc.iChangeFontStyle(Printer_ESC.STYLE_REVERSE_180 ,true);
                        break;
                    case 5:
                        Act_EscList.ptrEsc.iChangeFontStyle(Printer_ESC.STYLE_REVERSE_180, false);
                        break;
                }
            }
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        btnSetmode = (Button) findViewById(R.id.btntTextPrint);
        btnSetmode.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String sdata=edtFont.getText().toString();
                // Empty text takes the alert path (what 2) instead of the task, so doInBackground
                // never reads the last character of an empty string.
                if (sdata.length()==0)
                {
                    fontHandler.obtainMessage(2, "Enter Text").sendToTarget();
                }
                else if (sdata.length()>0)
                {
                    // The task reads the text from the field itself; the 0 argument is not used by
                    // doInBackground.
                    new EnterTextAsyc().execute(0);
                }
            }
        });
    }

    /**
     * Runs one print: onPreExecute shows the wait dialog on the UI thread, doInBackground sends
     * the text and returns the printer's code, and onPostExecute reports it. The code is also
     * stored in iRetVal, which onPostExecute reads instead of its parameter.
     */
    public class EnterTextAsyc extends AsyncTask<Integer, Integer, Integer>
    {
        protected void onPreExecute()
        {
            // This must run before onPostExecute, because it assigns llProg and btnOk, which
            // onPostExecute uses.
            dlgShowCustom(context,"Please Wait....");
            super.onPreExecute();
        }

        protected Integer doInBackground(Integer... integers)
        {
            try
            {
                sAddData = edtFont.getText().toString();
                // Adds a carriage return unless the text already ends in a newline or carriage
                // return. For example, "Hello" is sent as "Hello\r", while "Hello\n" is sent
                // unchanged.
                if ('\n' == sAddData.charAt(sAddData.length() - 1) || '\r' == sAddData.charAt(sAddData.length() - 1))
                {
                    iRetVal=Act_EscList.ptrEsc.iTextPrint(sAddData);
                    Log.e(TAG, "Print Containing \\n or \\r "+sAddData);
                }
                else
                {
                    iRetVal = Act_EscList.ptrEsc.iTextPrint(sAddData+"\r");
                    Log.e(TAG, "Print Not Containing \\n or \\r "+sAddData);
                }
            }
            catch (NullPointerException e)
            {
                // A null Act_EscList.ptrEsc shows up here as NullPointerException and is reported
                // as not connected instead of ending the task with an exception.
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;
            }
            return iRetVal;
        }

        protected void onPostExecute(Integer integer)
        {
            // Replaces the progress row with the OK button. The dialog is not cancelable, so that
            // button is how the user closes it. Clearing the field readies the screen for new
            // text.
            llProg.setVisibility(View.GONE);
            btnOk.setVisibility(View.VISIBLE);
            edtFont.setText("");
            // DEVICE_NOTCONNECTED is checked first, then each library code; any value not listed
            // is reported as an unknown response.
            if (iRetVal == DEVICE_NOTCONNECTED)
            {
                fontHandler.obtainMessage(1, "Device not connected").sendToTarget();
            }
            else if (iRetVal == Printer_ESC.SUCCESS)
            {
                // The paper feed of 7 with FEED_IN_LINES runs only after a successful print, and
                // its own return value is not checked. ptrEsc cannot be null here, since the print
                // call just ran on it.
                Act_EscList.ptrEsc.iPaperFeed(Printer_ESC.FEED_IN_LINES, 7);
                fontHandler.obtainMessage(1, "Printing Successful").sendToTarget();
            }
            else if (iRetVal == Printer_ESC.PLATEN_OPEN)
            {
                fontHandler.obtainMessage(1, "Platen open").sendToTarget();
            }
            else if (iRetVal == Printer_ESC.PAPER_OUT)
            {
                fontHandler.obtainMessage(1, "Paper out").sendToTarget();
            }
            else if (iRetVal == Printer_ESC.IMPROPER_VOLTAGE)
            {
                fontHandler.obtainMessage(1, "Printer at improper voltage").sendToTarget();
            }
            else if (iRetVal == Printer_ESC.FAILURE)
            {
                fontHandler.obtainMessage(1, "Printing failed").sendToTarget();
            }
            else if (iRetVal == Printer_ESC.PARAM_ERROR)
            {
                fontHandler.obtainMessage(1,"parameter error").sendToTarget();
            }
            else if (iRetVal==Printer_ESC.NO_RESPONSE)
            {
                fontHandler.obtainMessage(1, "No response from Legend device").sendToTarget();
            }
            else if (iRetVal == Printer_ESC.DEMO_VERSION)
            {
                fontHandler.obtainMessage(1, "Library in demo version").sendToTarget();
            }
            else if (iRetVal ==  Printer_ESC.INVALID_DEVICE_ID)
            {
                fontHandler.obtainMessage(1, "Connected  device is not authenticated").sendToTarget();
            }
            else if (iRetVal == Printer_ESC.NOT_ACTIVATED )
            {
                fontHandler.obtainMessage(1,"Library not Activated").sendToTarget();
            }
            else
            {
                fontHandler.obtainMessage(1, "Unknown Response from Device").sendToTarget();
            }
            super.onPostExecute(integer);
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so messages are handled on that
     * thread. what 1 replaces the text in the open wait dialog; what 2 opens a standalone alert.
     */
    Handler fontHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    try
                    {
                        // If this fails, for example because no wait dialog has been built yet,
                        // the exception is swallowed and the message is dropped.
                        TextView tv = (TextView) dlgCustomdialog.findViewById(R.id.tvMessage);
                        tv.setText(msg.obj + "");
                    }
                    catch (Exception e)
                    {
                    }
                    break;

                case 2:
                    String str = (String) msg.obj;
                    dlgShow(str);
                    break;
            }
        }
    };
    /**
     * Shows a non-cancelable alert that closes only through its OK button.
     */
    public void dlgShow(String str)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("Legend Demo Application");
        builder1.setMessage(str).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }
    /**
     * Builds and shows a new wait dialog on every call. It rebinds llProg, pbProgress and btnOk to
     * that dialog's views, so these fields always refer to the latest one.
     */
    protected void dlgShowCustom(Context context, String str)
    {
        dlgCustomdialog = new Dialog(context);
        dlgCustomdialog.setTitle("Legend Demo");
        dlgCustomdialog.setCancelable(false);
        // Android requires requestWindowFeature to come before setContentView, and that order is
        // kept here.
        dlgCustomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        dlgCustomdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgCustomdialog.setContentView(R.layout.progressdialog);
        TextView tvTitle = (TextView) dlgCustomdialog.findViewById(R.id.tvTitle);
        tvTitle.setWidth(iWidth);
        TextView tvMsg = (TextView) dlgCustomdialog.findViewById(R.id.tvMessage);
        tvMsg.setText(str);
        llProg = (LinearLayout) dlgCustomdialog.findViewById(R.id.llProg);
        pbProgress = (ProgressBar) dlgCustomdialog.findViewById(R.id.pbDialog);
        btnOk = (Button) dlgCustomdialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                dlgCustomdialog.dismiss();
            }
        });
        dlgCustomdialog.show();
    }
}
