/*
 * Applies one of six font properties, picked from a spinner, to the shared printer object
 * Act_EscList.ptrEsc, then prints typed text with it. A print click stores the text in sFontdata,
 * which the Fontstyle task reads later; empty text shows an alert instead. Fontstyle shows a
 * non-cancelable wait dialog and sends the text on a background thread. It then writes a message
 * for the result code into that dialog through fontHandler. dlgShowCustom must run before
 * onPostExecute, because it sets the views that onPostExecute changes.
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

public class Act_EscFontProperties extends Activity
{
    public static String TAG = "Act_EscFontProperties";
    /**
     * The selection listener uses these positions: position n sends the property named by entry n.
     * Keep the order in step with those cases.
     */
    private String[] font_properties = { "FONT_DEFAULT_16X16",
            "FONT_DEFAULT_8X16",
            "FONT_SET_INVERSE_PRINT",
            "FONT_SET_REVERSE_PRINT",
            "FONT_SET_DOUBLE_HEIGHT",
            "FONT_SET_UNDERLINE",
    };
    Context context=this;
    /**
     * Local result code, set when the print call throws NullPointerException; onPostExecute tests
     * it before the library codes.
     */
    public static final int DEVICE_NOTCONNECTED = -100;
    public static int iFontproperty;
    Printer_ESC ptresc;
    private EditText edtFontproperty;
    private Button btnOk, btnPrint;
    private LinearLayout llprog;
    /**
     * Reassigned by each dlgShowCustom call, so it refers to the progress bar of the latest wait
     * dialog.
     */
    public static ProgressBar pbProgress;
    /**
     * Set on the UI thread by the print click before the task starts, and read in doInBackground.
     * The empty check in the click keeps it non-empty for the last-character test.
     */
    private String sFontdata;
    private int iRetVal, iWidth;
    /**
     * Static holder for the wait dialog from the latest dlgShowCustom call; fontHandler writes
     * into its tvMessage view.
     */
    public static Dialog dlgCustomdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_escfontproperty);
        // Screen width in pixels, given to the wait dialog's title view.
        iWidth = getWindowManager().getDefaultDisplay().getWidth();
        edtFontproperty = (EditText) findViewById(R.id.edtFontproperty);
        Spinner spinner = (Spinner) findViewById(R.id.spFontproperty);
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,android. R.layout.select_dialog_item, font_properties);
        myAdapter.setDropDownViewResource(R.layout.my_spinner);
        spinner.setAdapter(myAdapter);

        // Each pick sends one constant at once, not at print time. Android also reports the
        // initial selection, so FONT_DEFAULT_16X16 is sent when the screen opens if a printer
        // object exists.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View v, int i, long id)
            {
                // Without a printer object nothing is set; printing then says so.
                if (Act_EscList.ptrEsc == null)
                {
                    return;
                }
                switch (i)
                {
                    case 0:
                        Act_EscList.ptrEsc.iSetFontProperties(Printer_ESC.FONT_DEFAULT_16X16);
                        break;
                    case 1:
                        Act_EscList.ptrEsc.iSetFontProperties(Printer_ESC.FONT_DEFAULT_8X16);
                        break;
                    case 2:
                        Act_EscList.ptrEsc.iSetFontProperties(Printer_ESC.FONT_SET_INVERSE_PRINT);
                        break;
                    case 3:
                        Act_EscList.ptrEsc.iSetFontProperties(Printer_ESC.FONT_SET_REVERSE_PRINT);
                        break;
                    case 4:
                        Act_EscList.ptrEsc.iSetFontProperties(Printer_ESC.FONT_SET_DOUBLE_HEIGHT);
                        break;
                    case 5:
                        Act_EscList.ptrEsc.iSetFontProperties(Printer_ESC.FONT_SET_UNDERLINE);
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        btnPrint = (Button) findViewById(R.id.btnFonproPrint);
        btnPrint.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sFontdata = edtFontproperty.getText().toString();
                // An empty field opens an alert (what 2) instead of starting the task.
                if (sFontdata.length() == 0)
                {
                    fontHandler.obtainMessage(2, "Enter Text").sendToTarget();
                }
                else if (sFontdata.length() > 0)
                {
                    // The text travels through sFontdata, not through this argument, which
                    // doInBackground does not use.
                    new Fontstyle().execute(0);
                }
            }
        });
    }

    /**
     * Runs on the main thread: what 1 replaces the wait dialog's message text, and what 2 opens a
     * standalone alert.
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
                        // Any exception here, such as no wait dialog existing yet, is swallowed
                        // and the message is dropped.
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
     * One print run. The wait dialog opens on the UI thread, the text is sent in the background,
     * and the result code, kept in iRetVal, is mapped to a message in onPostExecute.
     */
    public class Fontstyle extends AsyncTask<Integer, Integer, Integer>
    {
        protected void onPreExecute()
        {
            // This has to run first, because it assigns llprog and btnOk, which onPostExecute
            // uses.
            dlgShowCustom(context,"Please Wait....");
            super.onPreExecute();
        }

        protected Integer doInBackground(Integer... integers)
        {
            try
            {
                // A carriage return is appended unless the text already ends in a line ending. For
                // example, "Label" is sent as "Label\r", while "Label\r" is sent unchanged.
                if ('\n' == sFontdata.charAt(sFontdata.length() - 1) || '\r' == sFontdata.charAt(sFontdata.length() - 1))
                {
                    iRetVal = Act_EscList.ptrEsc.iTextPrint(sFontdata);
                }
                else
                {
                    iRetVal = Act_EscList.ptrEsc.iTextPrint(sFontdata + "\r");
                }
            }
            catch (NullPointerException e)
            {
                // A null Act_EscList.ptrEsc ends up here and is reported as not connected.
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;
            }
            return iRetVal;
        }

        protected void onPostExecute(Integer integer) {
            // Shows the OK button in place of the progress row; the dialog is not cancelable, so
            // this button closes it. The field is then cleared.
            llprog.setVisibility(View.GONE);
            btnOk.setVisibility(View.VISIBLE);
            edtFontproperty.setText("");
            if (iRetVal == DEVICE_NOTCONNECTED)
            {
                fontHandler.obtainMessage(1, "Device not connected").sendToTarget();
            }
            else if (iRetVal == Printer_ESC.SUCCESS)
            {
                // The feed of 7 with FEED_IN_LINES follows only a successful print; its return
                // value is ignored.
                Act_EscList.ptrEsc.iPaperFeed(Printer_ESC.FEED_IN_LINES, 7);
                fontHandler.obtainMessage(1, "Printing successful").sendToTarget();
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
                fontHandler.obtainMessage(1,"Parameter error").sendToTarget();
            }
            else if (iRetVal==Printer_ESC.NO_RESPONSE)
            {
                fontHandler.obtainMessage(1, "No response from Legend device").sendToTarget();
            }
            else if (iRetVal==Printer_ESC.DEMO_VERSION)
            {
                fontHandler.obtainMessage(1, "Library in demo version").sendToTarget();
            }
            else if (iRetVal==Printer_ESC.INVALID_DEVICE_ID)
            {
                fontHandler.obtainMessage(1, "Connected  device is not authenticated").sendToTarget();
            }
            else if (iRetVal== Printer_ESC.NOT_ACTIVATED )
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
     * Builds a fresh wait dialog on each call and rebinds llprog, pbProgress and btnOk to its
     * views. The static dlgCustomdialog then points to it.
     */
    protected void dlgShowCustom(Context context, String str)
    {
        dlgCustomdialog = new Dialog(context);
        dlgCustomdialog.setTitle("Legend Demo");
        dlgCustomdialog.setCancelable(false);
        dlgCustomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the progressdialog layout visible.
        dlgCustomdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgCustomdialog.setContentView(R.layout.progressdialog);
        TextView tvTitle = (TextView) dlgCustomdialog.findViewById(R.id.tvTitle);
        tvTitle.setWidth(iWidth);
        TextView tvMsg = (TextView) dlgCustomdialog.findViewById(R.id.tvMessage);
        tvMsg.setText(str);
        llprog = (LinearLayout) dlgCustomdialog.findViewById(R.id.llProg);
        pbProgress = (ProgressBar) dlgCustomdialog.findViewById(R.id.pbDialog);
        btnOk = (Button) dlgCustomdialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlgCustomdialog.dismiss();
            }
        });
        dlgCustomdialog.show();
    }
    /**
     * Non-cancelable alert that closes only through its OK button; used for the empty-text prompt.
     */
    public void dlgShow(String str)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("Legend Demo Application");
        builder1.setMessage(str).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }
}
