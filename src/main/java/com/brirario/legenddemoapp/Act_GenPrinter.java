/*
 * Runs a menu of printer operations against one Printer_GEN driver. onCreate activates the library
 * with a raw licence resource, then builds that driver over the static Bluetooth streams in
 * BluetoothComm. A tap on a list row either starts an AsyncTask at once or opens a dialog that
 * collects text, a barcode, an image or an alignment and then starts one. Each task opens the
 * dlgShowCustom dialog in onPreExecute, calls the driver in doInBackground and turns the status
 * into a message in onPostExecute. Dialogs and tasks share data only through fields: style codes,
 * spinner indexes, the image path, bGrayscale and the shared status iRetVal.
 */
package com.brirario.legenddemoapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evolute.qrimage.QRCodeGenerator;
import com.evolute.textimage.TextGenerator;
import com.brirario.bluetooth.BluetoothComm;
import com.gardenia.api.HexString;
import com.gardenia.api.Printer_ESC;
import com.gardenia.api.Printer_GEN;
import com.gardenia.api.Setup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Main Class for invoking all the Genral Printing applications of Legend Printer like Test
 * Print,BarcodePrint,LogPrint etc
 */
public class Act_GenPrinter extends Activity {

    /**
     * Message code that both handlers accept. In handler it opens an alert dialog. In ptrHandler
     * it writes the text into the open progress dialog, and ptrHandler's code 2 opens an alert
     * instead.
     */
    private static final int MESSAGE_BOX = 1;
    /**
     * PrintBitmap's result for a picked image of a size that cannot be printed.
     */
    public static final int INVALID_IMAGE = -101;
    /**
     * Every print task stores this when doInBackground hits a NullPointerException, for example
     * when ptrGen was never built, and onPostExecute reports it as "Device not connected".
     */
    public static final int DEVICE_NOTCONNECTED = -100;
    /**
     * Log tag used by most log calls here; a few calls pass their own tag or an empty one.
     */
    public static String TAG="Act_GeneralPrinter";
    /**
     * Alignment for the Unicode text image. The position spinner in unicode() sets it to left,
     * center or right, and UnicodeASync passes it to TextGenerator.bmpDrawText. Because it is
     * static, the last choice carries over into later openings of the dialog.
     */
    public static TextGenerator.Justify justfypostion;
    /**
     * Driver used by go_to_button1, which prints the text of edtViewchar as a bitmap; the tasks
     * below use ptrGen instead.
     */
    public static Printer_ESC ptrEsc;
    /**
     * Progress bar of the current custom dialog; dlgShowCustom looks it up again each time it
     * builds a new dialog.
     */
    public static ProgressBar pbProgress;
    /**
     * Request code for the gallery pick started in dlgShowImage; onActivityResult ignores results
     * that carry any other code.
     */
    public static int RESULT_LOAD_IMAGE = 10;
    /**
     * Built in onCreate, then used to activate the library and passed to the Printer_GEN
     * constructor, so it must exist before ptrGen is built.
     */
    static Setup genSetup;
    static Setup escSetup;
    /**
     * Font code chosen in the text dialog's spinner. EnterTextAsyc passes it to iAddData, so a
     * print made before any selection uses whatever value the field already holds.
     */
    private static byte bFontstyle;
    /**
     * One-based copy of the barcode spinner index (spinner position plus one), starting at 1. The
     * click, focus and print listeners in dlgBarcode all switch on it to set input limits and
     * choose the validation.
     */
    private static int iBacodeSpinnerPostion = 1;
    /**
     * Barcode printing styles
     * 1.2of5 Compressed -1 arg
     * 2.2of5UNcompressed -2 arg
     * 3.3of9 Compressed -3 arg.
     * 4.3of9UNcompressed - 4 arg.
     * 5.EAN13 /UPC-A -5 arg.
     */
    private static byte iBarcodeStyle;
    /**
     * Dialog created by progressDialog; it is replaced on each call.
     */
    private static ProgressDialog dlgPg;
    /**
     * Zero-based index of the font spinner. EnterTextAsyc appends five newlines for indexes 0 to 7
     * and sends the text alone for 8 to 15, which are the "180" entries of entertext_font.
     */
    private static int selecpostion;

    /**
     * Row order sets the positions that onItemClick switches on: index 0 is the test print and
     * index 9 the QR code. onCreate reads descriptions[i] for each titles[i], so both arrays must
     * keep the same length and order.
     */
    public final static String[] titles = {"[1]Test Print", "[2]Acme Logo",
            "[3]Custom Text", "[4]Bitmap Print", "[5]Grayscale Print",
            "[6]Barcode Print", "[7]Paper Feed", "[8]Diagnostics",
            "[9]Unicode Printing", "[10]QR-code"};
    private final static String[] descriptions = {"To print test print from Legend",
            "To print stored logo packets of acme BMP",
            "To print text in different fonts",
            "To print selected bitmap image",
            "To print Selected bitmap image in grayscale",
            "To print Barcode data with specified barcode type",
            "To feed paper",
            "To check device status",
            "To print Unicode data as image",
            "To print QR code"};
    /**
     * One row item per title, in title order; it feeds Act_GenBaseAdapter.
     */
    List<Act_GenRowItem> lRowItems;
    ImageView img;
    Dialog dialog1;
    Button print;
    /**
     * Set by the language spinner to a sample text plus trailing newlines, and only ever logged.
     * UnicodeASync prints the text of cust_edt or tv_selectLang instead.
     */
    String str;
    /**
     * Status shared by every task class except UnicodeASync's own unicodeResult. doInBackground
     * writes it and onPostExecute reads it, so it holds the most recent task's result.
     */
    int iRetVal;
    private Button btnconfirm;
    ListView lvGenerol;
    private Dialog dlgbarcode;
    EditText edtBarcode, edtText;
    private String sBarcodestr, sAdddatastr;

    /**
     * Null when its constructor throws in onCreate. Each task's NullPointerException catch then
     * turns the failed call into DEVICE_NOTCONNECTED.
     */
    private Printer_GEN ptrGen;
    /**
     * Progress area of the current custom dialog. Tasks hide it and show btnOk when they finish,
     * so the dialog stays open until the user taps OK.
     */
    private LinearLayout llprog;

    private ImageView imgGalery;
    private Button btnOk;
    private Button btnUnicode11;
    LinearLayout ll;
    /**
     * Last image decoded from the gallery, kept for the preview.
     */
    private Bitmap bSelectimg;

    /**
     * Source chosen for PrintBitmap. Null or "" means the bundled drawable, "invalid" means a
     * picked image of an unsupported size, and any other value is a file path. It is cleared to ""
     * after a successful bitmap print and after an invalid one is reported.
     */
    private String sPicturePath = null;
    /**
     * Display width in pixels, used to stretch each dialog's title view across the screen.
     */
    private int iwidth;
    /**
     * Progress and result dialog built by dlgShowCustom and replaced on each call. ptrHandler
     * writes result text into its tvMessage, and UnicodeASync dismisses it directly.
     */
    public Dialog dlgCustomdialog;

    /**
     * Spinner labels for dlgBarcode; label i maps to iBacodeSpinnerPostion i + 1 and to one
     * Printer_GEN barcode constant.
     */
    private String[] barcode_style = {"2OF5 COMPRESSED", "2OF5UNCOMPRESSED",
            "3OF9 COMPRESSED", "3OF9UNCOMPRESSED", "EAN13/UPC-A"};
    /**
     * Sixteen spinner labels whose indexes match the cases in dlgEnterText's font switch. The
     * first eight are the upright fonts and the last eight the "180" fonts, which is the split
     * selecpostion tests.
     */
    private String[] entertext_font = {"Font Large Normal", "FONT LARGE BOLD",
            "FONT SMALL NORMAL", "FONT SMALL BOLD", "FONT ULLARGE NORMAL",
            "FONT ULLARGE BOLD", "FONT ULSMALL NORMAL", "FONT ULSMALL BOLD",
            "FONT 180LARGE NORMAL", "FONT 180LARGE BOLD",
            "FONT 180SMALL NORMAL", "FONT 180 SMALLBOLD",
            "FONT 180ULLARGE NORMAL", "FONT 180ULLARGE BOLD",
            "FONT 180ULSMALL NORMAL", "FONT 180ULSMALL BOLD"};

    /**
     * The activity itself, used as the context for dialogs, adapters and drawable lookups.
     */
    Context context = this;
    /**
     * Handler for showing messages in an alert dialog box.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MESSAGE_BOX is handled and its obj must be a String; any other code is ignored.
            // UnicodeASync is the only user shown.
            if (msg.what == MESSAGE_BOX) {
                String str = (String) msg.obj;
                dlgShow(str);
            }

        }

    };
    LinearLayout linrlayout;
    LinearLayout linrtxtvw;
    EditText edtAddline;


    /**
     * Layout Handler which is used for showing messages in dialog while
     * printing apps
     */
    Handler ptrHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The two cases differ by target. MESSAGE_BOX updates the text of the open progress
            // dialog, and code 2 opens a separate alert for validation errors raised while no
            // progress dialog is showing.
            switch (msg.what) {
                case MESSAGE_BOX:
                    // If dlgCustomdialog is null or has no tvMessage view, the exception is caught
                    // and the message is shown nowhere.
                    try {
                        TextView tvMessage = (TextView) dlgCustomdialog
                                .findViewById(R.id.tvMessage);// for custom Generol Dialog
                        // Concatenating with "" turns any obj into text, so callers may pass
                        // values other than strings.
                        tvMessage.setText("" + msg.obj);
                    } catch (Exception e) {

                    }
                    break;

                // Code 2 opens a separate alert; the barcode and text dialogs send their input
                // errors this way.
                case 2:
                    String str1 = (String) msg.obj;
                    dlgShow(str1);
                    break;
            }

        }

    };
   /**
    * Set true by the confirm button in the Unicode dialog and reset after each UnicodeASync
    * finishes. While beditprint is true, printing is refused until confirm has been pressed.
    */
   public Boolean bConfirm = false;
    /**
     * Set by list row 3 (false) or row 4 (true) before dlgShowImage opens. It chooses the preview
     * image, iBmpPrint or iGrayscalePrint, and the fallback drawable; PrintBitmap resets it to
     * false after a grayscale job.
     */
    boolean bGrayscale = false;
    /**
     * Status of the last UnicodeASync run, read by its onPostExecute instead of iRetVal.
     */
    int unicodeResult = 0;
    /**
     * Font loaded from the app assets in onCreate; it stays null if loading throws.
     */
    Typeface fonttf;


    /**
     * Order matters here: the library is activated and ptrGen built before the list listener can
     * start any task, and the list is filled only after iwidth is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generolprinter);

        // Activating the printer library
        try {
            genSetup = new Setup();

            // The activation result is only logged. A print call made later on a library that is
            // not activated comes back as a status such as NOT_ACTIVATED and is reported there.
            boolean blActivateLibrary = genSetup.blActivateLibrary(context,
                    R.raw.licence);
            if (blActivateLibrary == true) {
                Log.e(TAG, "Impress Library Activated......");
            } else if (blActivateLibrary == false) {
                Log.e(TAG, "Impress Library Not Activated...");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing asset or any failure is caught, so the screen still opens and fonttf stays
            // null.
            fonttf = Typeface.createFromAsset(
                    this.getAssets(), "akshar.ttf");


        } catch (Exception e1) {
            Log.e(TAG, "typeface block Exception in typeface");
            e1.printStackTrace();
        }

        try {
            // The streams are read once, here. A connection opened after this activity is created
            // is not seen by ptrGen until onCreate runs again.
            InputStream misIn = BluetoothComm.misIn;
            OutputStream mosOut = BluetoothComm.mosOut;
            // Any exception is swallowed and ptrGen stays null; each task later turns the
            // resulting NullPointerException into DEVICE_NOTCONNECTED.
            ptrGen = new Printer_GEN(genSetup, mosOut, misIn);
        } catch (Exception e1) {

        }

        // Screen width in pixels, used to size dialog titles; it is read once and not updated when
        // the display changes.
        iwidth = getWindowManager().getDefaultDisplay().getWidth();
        lRowItems = new ArrayList<Act_GenRowItem>();
        // Builds the rows by index, pairing titles[i] with descriptions[i].
        for (int i = 0; i < titles.length; i++) {
            Act_GenRowItem item = new Act_GenRowItem(titles[i], descriptions[i]);
            lRowItems.add(item);
        }
        lvGenerol = (ListView) findViewById(R.id.lvGenerol);
        Act_GenBaseAdapter adapter = new Act_GenBaseAdapter(this, lRowItems);
        lvGenerol.setAdapter(adapter);
        lvGenerol.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Position equals the index in titles. Rows 0, 1, 6, 7 and 9 start a task at once,
                // while rows 2, 3, 4, 5 and 8 first open a dialog.
                switch (position) {
                    case 0: {
                        //  Print Test Print
                        new TestPrint().execute(0);
                    }
                    break;
                    case 1: {
                        // Print logo bitmap

                        new LogPrint().execute(0);

                    }
                    break;
                    case 2: {
                        // Print text in different style
                        dlgEnterText();
                    }
                    break;
                    case 3: {
                        // print bmp image
                        bGrayscale = false;
                        dlgShowImage();
                    }
                    break;
                    case 4: {
                        bGrayscale = true;
                        dlgShowImage();
                    }
                    break;
                    case 5: {
                        // Print Barcode format data
                        dlgBarcode();
                    }
                    break;
                    case 6: {
                        // Feeding paper

                        new PaperFeed().execute(0);
                    }
                    break;
                    case 7: {
                        // Diagnostic print

                        new DiagnosePrint().execute(0);

                    }
                    break;
                    case 8: {
                        // Unicode print
                        unicode();
                    }
                    break;
                    case 9: {
                        // The QR payload is fixed inside the task, so this row needs no input
                        // dialog.
                        new Qrcode().execute(0);
                    }
                    break;


                }

            }

            // Builds the same fixed QR image as the Qrcode task, but prints on the calling thread
            // without any dialog and only logs the status.
            private void QrCode() {
                Log.e(TAG, ">>QR in method...>>");
                int iRes;
                try {
                    // The payload is the fixed text "hello", drawn as a QR code for a
                    // three-inch-wide image.
                    Bitmap alteredBitmap = QRCodeGenerator.bmpDrawQRCode(TextGenerator.ImageWidth.Inch_3, "hello");
                    byte[] data = TextGenerator.bGetBmpFileData(alteredBitmap);
                    // Logs the whole BMP as hex, so the log grows with the image size.
                    Log.d(TAG, "len byte data...." + HexString.bufferToHex(data));

                    InputStream inputStream = new ByteArrayInputStream(data);
                    iRes = ptrGen.iBmpPrint(inputStream);
                    Log.e(TAG, "QR result" + iRes);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            // Builds the Unicode dialog, which has a language spinner, an alignment spinner, a
            // custom-text field with a confirm button, and a print button. Preset languages write
            // a sample into tv_selectLang, the "Edit Text" entry shows the custom field, and the
            // print button checks the flags before starting UnicodeASync.
            private void unicode() {
                Dialog dlgUnicodeText = new Dialog(context);
                dlgUnicodeText.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlgUnicodeText.setContentView(R.layout.act_unicode);

                TextView textvw=(TextView)dlgUnicodeText.findViewById(R.id.tv_unicodecode);
                cust_btn=(Button)dlgUnicodeText.findViewById(R.id.custom_btn);
                cust_edt=(EditText)dlgUnicodeText.findViewById(R.id.custom_edt);
                linrlayout=(LinearLayout)dlgUnicodeText.findViewById(R.id.linearLayout123);
                linrtxtvw=(LinearLayout)dlgUnicodeText.findViewById(R.id.linearLayout456);

                // Fixed width of 500 pixels, not the iwidth used by the other dialogs.
                textvw.setWidth(500);//set width to textview as dialog
                tv_selectLang=(TextView)dlgUnicodeText.findViewById(R.id.tv_selectLang);
                Spinner spselectLang = (Spinner) dlgUnicodeText.findViewById(R.id.sp_SelectLanguage);

                //Creating the ArrayAdapter instance having the Language list
                List<String> langList = new ArrayList<String>();
                // Index 0 is a placeholder, and onItemSelected's positions 0 to 5 follow this
                // list's order.
                langList.add("Select Language");
                langList.add("Hindi Text");
                langList.add("Kannada Text");
                langList.add("Telugu Text");
                langList.add("Tamil Text");
                langList.add("Edit Text");

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, langList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spselectLang.setAdapter(dataAdapter);
                spselectLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Choosing a preset hides the custom-entry layout, shows the preview and
                    // clears beditprint, so printing needs no confirm. "Edit Text" does the
                    // reverse and sets beditprint.
                    @Override
                    public void onItemSelected(AdapterView<?> adView, View arg1, int arg2, long arg3) {
                        //No language selected
                        if (arg2 == 0) {
                            // With nothing selected the preview is cleared, so printing gives the
                            // "No Input's selected" toast unless custom text has been typed.
                            linrlayout.setVisibility(View.INVISIBLE);
                            linrtxtvw.setVisibility(View.VISIBLE);
                            tv_selectLang.setText("");

                        }
                        //Hindi sample text
                        else if (arg2 == 1) {
                            Log.e("", "hindiii");
                            linrlayout.setVisibility(View.INVISIBLE);
                            linrtxtvw.setVisibility(View.VISIBLE);
                            // This preview text is what gets printed, because UnicodeASync falls
                            // back to tv_selectLang whenever cust_edt is empty.
                            tv_selectLang.setText("एक्मे डिवाइसेस");

                            Log.e(TAG, "Str value <<<unicode1>>>>" + str);
                            str = "एक्मे डिवाइसेस \n\n\n\n\n\n\n\n";
                            Log.e(TAG, "Str value <<<unicode2>>>>" + str);
                            beditprint = false;
                        } else if (arg2 == 2) {

                            //Kannada sample text

                            Log.e("", "kanada>>>>>>");
                            linrlayout.setVisibility(View.INVISIBLE);
                            linrtxtvw.setVisibility(View.VISIBLE);
                            tv_selectLang.setText("ಆಕ್ಮೆ ಡಿವೈಸಸ್ ");
                            Log.e(TAG, "Str value <<<unicode1>>>>" + str);
                            str = "ಆಕ್ಮೆ ಡಿವೈಸಸ್ \n\n\n\n\n\n\n\n";

                            Log.e(TAG, "Str value <<<unicode2>>>>" + str);
                            beditprint = false;
                        } else if (arg2 == 3) {

                            //Telugu sample text
                            linrlayout.setVisibility(View.INVISIBLE);
                            linrtxtvw.setVisibility(View.VISIBLE);
                            tv_selectLang.setText("ఆక్మే డివైసెస్" );
                            str = "ఆక్మే డివైసెస్\n\n\n\n\n\n\n\n";
                            beditprint = false;

                        }
                        //Tamil sample text
                        else if (arg2 == 4) {
                            linrlayout.setVisibility(View.INVISIBLE);
                            linrtxtvw.setVisibility(View.VISIBLE);
                            tv_selectLang.setText("ஆக்மே டிவைசஸ்");
                            str = "ஆக்மே டிவைசஸ்\n\n\n\n\n\n";
                            beditprint = false;


                        }
                        //code for custom text
                        else if (arg2 == 5) {
                            // Shows the custom-text row and hides the preview, then sets
                            // beditprint so the print button requires confirm first.
                            linrlayout.setVisibility(View.VISIBLE);
                            linrtxtvw.setVisibility(View.INVISIBLE);
                            Log.e(TAG, "custom cassee spinner 4");
                            beditprint = true;
                            custom();
                        }
                    }

                    private void custom() {
                        Dialog dlgCustomEntertext = new Dialog(context);
                        dlgCustomEntertext.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                Spinner spselectposition = (Spinner) dlgUnicodeText.findViewById(R.id.sp_SelectPosition);

                //Creating the ArrayAdapter instance having the position list
                List<String> selectpostion = new ArrayList<String>();
                selectpostion.add("Left");
                selectpostion.add("Center");
                selectpostion.add("Right");

                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, selectpostion);
                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spselectposition.setAdapter(dataAdapter2);
                spselectposition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adView, View arg1, int arg2, long arg3) {
                        // Spinner index 0, 1 or 2 maps to left, center or right alignment for the
                        // text image.
                        if (arg2 == 0) {
                            justfypostion = TextGenerator.Justify.ALIGN_LEFT;

                        } else if (arg2 == 1) {
                            justfypostion = TextGenerator.Justify.ALIGN_CENTER;
                        } else if (arg2 == 2) {
                            justfypostion = TextGenerator.Justify.ALIGN_RIGHT;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });


                cust_edt.getText().toString();

                // Copies the new field's text into the preview; the field was just inflated with
                // the dialog.
                tv_selectLang.setText(cust_edt.getText().toString());



                btnconfirm = (Button) findViewById(R.id.custom_btn);
          // Listener on the confirm button of the dialog's custom-text row.
          cust_btn.setOnClickListener(new View.OnClickListener() {


              @Override
              public void onClick(View v) {
                  // bConfirm becomes true before the length check, so a confirm with empty text
                  // still counts as confirmed; the field only shows an error hint.
                  bConfirm = true;
                  if ((cust_edt.length() == 0) || (cust_edt.equals("")) || (cust_edt == null)) {
                      cust_edt.setError("Input Text is required");
                  }
                  linrtxtvw.setVisibility(View.VISIBLE);
                  // The confirmed text replaces the preview, so it is printed even if the field is
                  // later cleared.
                  tv_selectLang.setText(cust_edt.getText().toString());//set text to custom entered text


              }
          });


                Button btn_unicodeprnt = (Button) dlgUnicodeText.findViewById(R.id.btn_unicodeprnt);
                btn_unicodeprnt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        // Str1 is the preview text and Str2 the custom field, and the branches
                        // below test them in order.
                        String Str1 = tv_selectLang.getText().toString();
                        String Str2 = cust_edt.getText().toString();


                       // Both empty gives a toast, and nothing is printed.
                       if ((Str1.length() == 0) && (Str2.length() == 0)) {
                            Toast.makeText(Act_GenPrinter.this.getApplicationContext(), "No Input's selected", Toast.LENGTH_LONG).show();

                        } else if (!bConfirm && beditprint) {
                            Toast.makeText(Act_GenPrinter.this.getApplicationContext(), "Confirm Data once & print", Toast.LENGTH_LONG).show();

                        }
                      else if ((Str2.length() == 0) && (Str1.length() == 0)) {
                          Log.e("legend","counter");
                      Toast.makeText(Act_GenPrinter.this.getApplicationContext(), "Confirm Data once & print", Toast.LENGTH_LONG).show();
                          if (counter > 0) {
                              Log.e("legend","counter");
                              new UnicodeASync().execute(0);
                          }
                          dlgUnicodeText.show();

                        }

                        else {
                          // Any other combination prints, using the custom text first and the
                          // preview as the fallback.
                          new UnicodeASync().execute(0);}
                    }
                });

            dlgUnicodeText.show();

        }



            // Unlike the other tasks, this one reports through handler's alert and dismisses the
            // progress dialog itself. It also clears the custom text and bConfirm, so the next
            // custom print needs a new confirm.
            class UnicodeASync extends AsyncTask<Integer, Integer, Integer> {


                @Override
                protected void onPreExecute() {
                    dlgShowCustom(context, "Please wait..");
                    super.onPreExecute();
                }


                @Override
                protected Integer doInBackground(Integer... params) {

                    try {

                        // Custom text wins over the preview. For example, with the field empty and
                        // a preset chosen, the preset's preview text is drawn instead.
                        String Str = cust_edt.getText().toString();
                        if (Str.length() == 0) {
                            Log.e("", "inside if>>>>>");
                            Str = tv_selectLang.getText().toString();
                        } else {
                            Log.e("", "else block" + Str);
                        }
                        // The text is drawn at size 30 into a three-inch-wide bitmap using the
                        // chosen alignment, then made 24-bit and encoded as BMP bytes for
                        // iBmpPrint.
                        Bitmap bitmap = TextGenerator.bmpDrawText(TextGenerator.ImageWidth.Inch_3, Str, 30, justfypostion);

                        Log.e("Str value", "<<<unicode 3>>>>" + str);

                        Log.e("Str value", "<<<unicode 3>>>>" + justfypostion);
                        Bitmap convertedBitmap = TextGenerator.bmpConvertTo_24Bit(bitmap);

                Log.d("bmp","Result : abt to prn ");
                byte[]newbyte=TextGenerator.bGetBmpFileData(convertedBitmap);
                        InputStream filestream = new ByteArrayInputStream(newbyte);

                        // The BMP bytes are wrapped in an in-memory stream, so nothing is written
                        // to disk before printing.
                        unicodeResult = ptrGen.iBmpPrint(filestream);

                        Log.e("", "unicodeResult value>>>>>>>>>"+unicodeResult);

                Log.d("bmp","Result : "+unicodeResult);
                        File fil=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/myImage.bmp");

                    } catch (NullPointerException e) {
                        // A NullPointerException, for example from a null ptrGen, sets both status
                        // fields, so onPostExecute reports "Device not connected".
                        unicodeResult = iRetVal = DEVICE_NOTCONNECTED;
                        return iRetVal;

                    }
                    return iRetVal;

                }

                @Override
                protected void onPostExecute(Integer result) {
                    // Clears the field and resets bConfirm before reporting, so the dialog returns
                    // to needing a confirm for custom text.
                    cust_edt.setText("");
                    bConfirm=false;

                    Log.e("DATA ", "+++++TIMER STOPED+++++++");

                    // The progress dialog is dismissed first, and the result then appears in a
                    // separate alert from handler.
                    dlgCustomdialog.dismiss();
                    if (unicodeResult == DEVICE_NOTCONNECTED) {
                        handler.obtainMessage(MESSAGE_BOX, "Device not connected")
                                .sendToTarget();
                    } else if (unicodeResult == Printer_GEN.SUCCESS) {
                        // A successful print is followed by a paper feed on the UI thread, and the
                        // feed's status is ignored.
                        ptrGen.iPaperFeed();

                        handler.obtainMessage(MESSAGE_BOX, "Printing Success")
                                .sendToTarget();
                    } else if (unicodeResult == Printer_GEN.PLATEN_OPEN) {
                        handler.obtainMessage(MESSAGE_BOX, "Printer platen is open")
                                .sendToTarget();
                    } else if (unicodeResult == Printer_GEN.PAPER_OUT) {
                        handler.obtainMessage(MESSAGE_BOX, "Printer paper is out")
                                .sendToTarget();
                    } else if (unicodeResult == Printer_GEN.IMPROPER_VOLTAGE) {
                        handler.obtainMessage(MESSAGE_BOX,
                                "Printer improper voltage").sendToTarget();
                    } else if (unicodeResult == Printer_GEN.FAILURE) {
                        handler.obtainMessage(MESSAGE_BOX, "Printer failed")
                                .sendToTarget();
                    } else if (unicodeResult == Printer_GEN.PARAM_ERROR) {
                        handler.obtainMessage(MESSAGE_BOX, "Printer param error")
                                .sendToTarget();
                    } else if (unicodeResult == Printer_GEN.NO_RESPONSE) {
                        handler.obtainMessage(MESSAGE_BOX,
                                "No response from device").sendToTarget();
                    } else if (unicodeResult == Printer_GEN.DEMO_VERSION) {
                        handler.obtainMessage(MESSAGE_BOX,
                                "Library is in demo version").sendToTarget();
                    } else if (unicodeResult == Printer_GEN.INVALID_DEVICE_ID) {
                        // No branch exists for statuses outside this list, such as NOT_ACTIVATED;
                        // they close the progress dialog without any alert.
                        handler.obtainMessage(
                                MESSAGE_BOX,
                                "Connected  device is not license authenticated.")
                                .sendToTarget();

                    }

                    super.onPostExecute(result);
                }

            }

            // Prints a QR image of a fixed payload and reports through ptrHandler into the
            // progress dialog, like the top-level tasks.
            class Qrcode extends AsyncTask<Integer, Integer, Integer> {


                @Override
                protected void onPreExecute() {
                    dlgShowCustom(Act_GenPrinter.this.context, "Please Wait....");
                    super.onPreExecute();
                }

                @Override
                protected Integer doInBackground(Integer... values) {
                    try {


                        // The payload is always "hello"; change it here to print other data.
                        Bitmap alteredBitmap = QRCodeGenerator.bmpDrawQRCode(TextGenerator.ImageWidth.Inch_3, "hello");
                        byte[] data = TextGenerator.bGetBmpFileData(alteredBitmap);
                        Log.d(TAG, "byte data...." + HexString.bufferToHex(data));

                        InputStream inputStream = new ByteArrayInputStream(data);
                          iRetVal = ptrGen.iBmpPrint(inputStream);
                        Log.e(TAG, "result" + iRetVal);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        iRetVal = DEVICE_NOTCONNECTED;
                        e.printStackTrace();
                    }

                    return iRetVal;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // The progress area is hidden and OK is shown, so the dialog stays open to
                    // display the result text.
                    llprog.setVisibility(View.GONE);
                    btnOk.setVisibility(View.VISIBLE);
                    if (iRetVal == DEVICE_NOTCONNECTED) {
                        ptrHandler.obtainMessage(MESSAGE_BOX,
                                "Device not connected").sendToTarget();

                    } else if (iRetVal == Printer_GEN.SUCCESS) {
                        // On success a paper feed runs on the UI thread, and its status is
                        // ignored.
                        ptrGen.iPaperFeed();
                        ptrHandler.obtainMessage(MESSAGE_BOX,
                                "Printing Successful").sendToTarget();

                    } else if (iRetVal == Printer_GEN.PLATEN_OPEN) {
                        ptrHandler.obtainMessage(MESSAGE_BOX, "Platen open")
                                .sendToTarget();

                    } else if (iRetVal == Printer_GEN.PAPER_OUT) {
                        ptrHandler.obtainMessage(MESSAGE_BOX, "Paper out")
                                .sendToTarget();

                    } else if (iRetVal == Printer_GEN.IMPROPER_VOLTAGE) {
                        ptrHandler.obtainMessage(MESSAGE_BOX,
                                "Printer at improper voltage").sendToTarget();

                    } else if (iRetVal == Printer_GEN.FAILURE) {
                        ptrHandler.obtainMessage(MESSAGE_BOX,
                                "Printing failed").sendToTarget();

                    } else if (iRetVal == Printer_GEN.PARAM_ERROR) {
                        ptrHandler.obtainMessage(MESSAGE_BOX, "Parameter error")
                                .sendToTarget();

                    } else if (iRetVal == Printer_GEN.NO_RESPONSE) {
                        ptrHandler.obtainMessage(MESSAGE_BOX,
                                "No response from Legend device").sendToTarget();

                    } else if (iRetVal == Printer_GEN.DEMO_VERSION) {
                        ptrHandler.obtainMessage(MESSAGE_BOX,
                                "Library in demo version").sendToTarget();

                    } else if (iRetVal == Printer_GEN.INVALID_DEVICE_ID) {
                        ptrHandler
                                .obtainMessage(MESSAGE_BOX,
                                        "Connected  device is not authenticated.")
                                .sendToTarget();

                    } else if (iRetVal == Printer_GEN.NOT_ACTIVATED) {
                        ptrHandler.obtainMessage(MESSAGE_BOX, "Library not activated")
                                .sendToTarget();

                    } else if (iRetVal == Printer_GEN.NOT_SUPPORTED) {
                        ptrHandler.obtainMessage(MESSAGE_BOX, "Not Supported")
                                .sendToTarget();

                    } else {
                        ptrHandler.obtainMessage(MESSAGE_BOX,
                                "Unknown Response from Device").sendToTarget();
                    }
                    super.onPostExecute(result);
                }
            }


        });

    }

    /**
     * Builds a non-cancellable, indeterminate ProgressDialog with the given message and stores it
     * in dlgPg, replacing any earlier one.
     */
    public static void progressDialog(Context context, String msg) {
        dlgPg = new ProgressDialog(context);
        dlgPg.setMessage(msg);
        dlgPg.setIndeterminate(true);
        dlgPg.setCancelable(false);
        dlgPg.show();
    }

    /**
     * Preview of the Unicode text; UnicodeASync prints its text when cust_edt is empty.
     */
    TextView tv_selectLang;

    Button cust_btn;

    /**
     * Custom text field of the Unicode dialog; a non-empty value takes priority over the preview
     * when printing.
     */
    EditText cust_edt;
    int counter=0;
/**
 * True while the Unicode dialog is in custom-text mode; together with bConfirm it decides whether
 * printing is allowed.
 */
Boolean beditprint=false;


    /**
     * Swaps the activity's content view for another layout, which removes the list, and then wires
     * that layout's button.
     */
    public void onClick1() {
        setContentView(R.layout.act2_unicode);
        go_to_button1();
    }

    /**
     * On click, draws the text of edtViewchar at size 40, left-aligned, converts it to a 24-bit
     * BMP and prints it through ptrEsc on the UI thread, logging the status.
     */
    public void go_to_button1() {
        Button btn_generate = (Button) findViewById(R.id.btn_newuni);

        EditText edtViewchar = (EditText) findViewById(R.id.edtViewchar);
        btn_generate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The field is looked up again at click time, so the current text is used.
                String str = ((EditText) findViewById(R.id.edtViewchar)).getText().toString();
                Bitmap bitmap = TextGenerator.bmpDrawText(TextGenerator.ImageWidth.Inch_3, str, 40, TextGenerator.Justify.ALIGN_LEFT, true);
                Bitmap convertedBitmap = TextGenerator.bmpConvertTo_24Bit(bitmap);
        byte[]newbyte=TextGenerator.bGetBmpFileData(convertedBitmap);
                InputStream filestream = new ByteArrayInputStream(newbyte);
                int result = ptrEsc.iBmpPrint(filestream);


                Log.d(TAG, "Result : " + result);


                File fil=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/myImage.bmp");

            }

        });

    }


    /**
     * Barcode print Dialog box is invoked
     */
    public void dlgBarcode() {
        // Builds the barcode dialog. The spinner records the style, a tap on the field applies
        // input limits, and the print button validates the text for the chosen style before
        // starting BarCodePrint.
        dlgbarcode = new Dialog(context);
        dlgbarcode.setTitle("Barcode Print");
        // requestWindowFeature must run before setContentView, which Android requires before
        // content is added to a window.
        dlgbarcode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgbarcode.setContentView(R.layout.genbarcodedialog);
        TextView tvBarcodeType = (TextView) dlgbarcode
                .findViewById(R.id.textView11);

        tvBarcodeType.setWidth(iwidth);

        edtBarcode = (EditText) dlgbarcode.findViewById(R.id.barcode_edt);

        // White text, so the entry stays readable on the dialog layout's background.
        edtBarcode.setTextColor(Color.parseColor("#FFFFFF"));
        Spinner spBarcodeStyle = (Spinner) dlgbarcode.findViewById(R.id.spBarcode);
        ArrayAdapter<String> adaptbarcodetyps = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, barcode_style);
        adaptbarcodetyps
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBarcodeStyle.setAdapter(adaptbarcodetyps);

        spBarcodeStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Each case hides the keyboard and stores position pos + 1 and the matching
                // library style. For example, pos 4 stores 5 and the EAN-13 constant.
                switch (pos) {
                    case 0: {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Act_GenPrinter.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        iBacodeSpinnerPostion = 1;
                        iBarcodeStyle = Printer_GEN.BARCODE_2OF5_COMPRESSED;
                    }
                    break;
                    case 1: {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Act_GenPrinter.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        iBacodeSpinnerPostion = 2;
                        iBarcodeStyle = Printer_GEN.BARCODE_2OF5_UNCOMPRESSED;
                    }
                    break;
                    case 2: {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Act_GenPrinter.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        iBacodeSpinnerPostion = 3;
                        iBarcodeStyle = Printer_GEN.BARCODE_3OF9_COMPRESSED;
                    }
                    break;
                    case 3: {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Act_GenPrinter.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        iBacodeSpinnerPostion = 4;
                        iBarcodeStyle = Printer_GEN.BARCODE_3OF9_UNCOMPRESSED;
                    }
                    break;
                    case 4: {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Act_GenPrinter.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        iBacodeSpinnerPostion = 5;
                        iBarcodeStyle = Printer_GEN.BARCODE_EAN_13_STANDARD;
                    }
                    break;


                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        edtBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Limits are applied when the field is tapped, not when the spinner changes. Style
                // 1 allows digits up to 38, 2 digits up to 19, 3 text up to 38, 4 text up to 19
                // and 5 digits up to 12.
                switch (iBacodeSpinnerPostion) {
                    case 1: {

                        edtBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        edtBarcode
                                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(38)});
                    }
                    break;
                    case 2: {

                        edtBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        edtBarcode
                                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                    }
                    break;
                    case 3: {
                        edtBarcode.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtBarcode
                                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(38)});
                    }
                    break;
                    case 4: {
                        edtBarcode.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtBarcode
                                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                    }
                    break;
                    case 5: {
                        // Case 5 has no break, but it only falls into the empty default.
                        edtBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        edtBarcode
                                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    }

                    default:
                        break;
                }
            }
        });
        Button btnBarcodeprint = (Button) dlgbarcode
                .findViewById(R.id.btnBarcodeprint);
        btnBarcodeprint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is dismissed before validation, so an input error closes the dialog
                // and shows an alert instead.
                dlgbarcode.dismiss();
                sBarcodestr = edtBarcode.getText().toString();
                edtBarcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        switch (iBacodeSpinnerPostion) {
                            case 1: {
                                edtBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);

                            }
                            break;
                            case 2: {
                                edtBarcode.setInputType(InputType.TYPE_CLASS_TEXT);

                            }
                            break;

                            default:
                                break;
                        }

                    }

                });
                // Characters are taken before cases 2, 4 and 5 read the field again; the field has
                // not changed in between, so they match.
                char[] data_alphaNum = sBarcodestr.toCharArray();

                // Empty input is rejected for every style before the switch.
                if (sBarcodestr.length() == 0) {
                    ptrHandler.obtainMessage(2, "Enter text").sendToTarget();
                } else if (sBarcodestr.length() > 0) {

                    int i1;
                    switch (iBacodeSpinnerPostion) {
                        // The loop stops at the first non-digit, so i1 equals the length only when
                        // every character is a digit. For example, "12a4" stops at i1 = 2, which
                        // is not 4, and gives the numeric error.
                        case 1: {

                            // stop at the first non-digit character
                            for (i1 = 0; i1 < sBarcodestr.length(); i1++) {
                                if (data_alphaNum[i1] >= '0'
                                        && data_alphaNum[i1] <= '9') {
                                } else {
                                    break;
                                }
                            }
                            if (i1 == sBarcodestr.length()) {


                                new BarCodePrint().execute(0);

                            } else {
                                ptrHandler.obtainMessage(2,
                                        "Please enter numeric characters")
                                        .sendToTarget();
                            }
                        }
                        break;

                        // Style 2 checks the length first, then that all characters are digits.
                        // For example, 20 digits are rejected as too long, and "123" prints.
                        case 2: {
                            sBarcodestr = edtBarcode.getText().toString();

                            if (sBarcodestr.length() > 19) {
                                ptrHandler.obtainMessage(2,
                                        "Enter data less than 20 characters")
                                        .sendToTarget();

                            } else {

                                for (i1 = 0; i1 < sBarcodestr.length(); i1++) {
                                    if (data_alphaNum[i1] >= '0'
                                            && data_alphaNum[i1] <= '9') {
                                    } else {
                                        break;
                                    }
                                }
                                if (i1 == sBarcodestr.length()) {
                                    new BarCodePrint().execute(0);

                                } else {
                                    ptrHandler.obtainMessage(2,
                                            "Please enter numeric characters")
                                            .sendToTarget();
                                }
                            }
                        }
                        break;

                        // Style 3 has no check here; any rejection comes back from the driver,
                        // such as CHARACTER_NOT_SUPPORTED.
                        case 3: {
                            Log.e(TAG, "Barcode switch 3 ");
                            new BarCodePrint().execute(0);

                        }
                        break;
                        // Style 4 checks only the length, so letters pass to the driver.
                        case 4: {
                            sBarcodestr = edtBarcode.getText().toString();
                            if (sBarcodestr.length() > 19) {
                                ptrHandler.obtainMessage(2,
                                        "Enter data less than 20 characters")
                                        .sendToTarget();
                            } else {
                                new BarCodePrint().execute(0);

                            }
                        }
                        break;

                        // Style 5 accepts at most 12 digits. "123456789012" prints, and
                        // "12345678901a" is rejected as not numeric.
                        case 5: {
                            sBarcodestr = edtBarcode.getText().toString();
                            if (sBarcodestr.length() > 12) {
                                ptrHandler.obtainMessage(2,
                                        "Enter data less than 13").sendToTarget();
                            } else {

                                for (i1 = 0; i1 < sBarcodestr.length(); i1++) {
                                    if (data_alphaNum[i1] >= '0'
                                            && data_alphaNum[i1] <= '9') {
                                    } else {
                                        break;
                                    }
                                }
                                if (i1 == sBarcodestr.length()) {
                                    new BarCodePrint().execute(0);
                                } else {
                                    ptrHandler.obtainMessage(2,
                                            "Please enter numerics only")
                                            .sendToTarget();
                                }
                            }
                        }

                        default:
                            break;

                    }

                }

            }

        });
        dlgbarcode.show();

    }

    /**
     * Bitmap show image dialog box is invoked
     */
    public void dlgShowImage() {

        // Builds the image dialog. The preview depends on bGrayscale, "select" opens the gallery
        // and fills sPicturePath through onActivityResult, and "print" starts PrintBitmap with
        // whatever path is set then.
        dialog1 = new Dialog(context);
        dialog1.setTitle("BMP File");
        // requestWindowFeature is called before setContentView, as Android requires.
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.genbitmapdialog);
        TextView tvTitel = (TextView) dialog1.findViewById(R.id.tvTitel);

        tvTitel.setWidth(iwidth);

        print = (Button) dialog1.findViewById(R.id.Print_but);
        imgGalery = (ImageView) dialog1.findViewById(R.id.galery_img_g);

        // The starting preview is a bundled drawable chosen by mode; a picked image replaces it in
        // onActivityResult.
        if (!bGrayscale) {
            imgGalery.setImageResource(R.drawable.evoluteogo);
        } else {
            imgGalery.setImageResource(R.drawable.sampy);
        }
        ll = (LinearLayout) dialog1.findViewById(R.id.imaglay);

        Button selectimage_but = (Button) dialog1
                .findViewById(R.id.selectimage_but);
        selectimage_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectimage_but.setEnabled(true);
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image arrives later in onActivityResult, which sets sPicturePath and
                // the preview.
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                // Print is enabled as soon as the picker opens, so pressing it before a pick uses
                // the current sPicturePath, often the bundled drawable.
                print.setEnabled(true);

            }
        });

        print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog1.dismiss();

                // The dialog closes first, and the task then reads sPicturePath and bGrayscale as
                // they stand.
                new PrintBitmap().execute(0);
            }
        });
        dialog1.show();
    }



    /**
     * Message dialog box is invoked and shows throughout the application
     */
    public void dlgShow(String str) {

        // Alert with a single OK button, not cancellable by back or outside taps, so the user must
        // press OK. It is used by both handlers and by onActivityResult.
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("Legend Demo Application");

        adb.setMessage(str)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

        AlertDialog ad = adb.create();
        ad.show();

    }


    /**
     * Entering Text for Different font size dialog box is invoked *
     */
    public void dlgEnterText() {

        // final so the OK listener below can dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.genentertext);
        dialog.setTitle("Text Print");
        dialog.setCancelable(true);
        TextView tvTitel = (TextView) dialog.findViewById(R.id.tvTitel);

        tvTitel.setWidth(iwidth);

        edtText = (EditText) dialog.findViewById(R.id.edtText);

        // Starts with sample text, so OK prints without any typing.
        edtText.setText("Acme Devices");

        Spinner spGenFontstyle = (Spinner) dialog.findViewById(R.id.spGFontsty);

        ArrayAdapter<String> adaptfontstyle = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, entertext_font);
        adaptfontstyle
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGenFontstyle.setAdapter(adaptfontstyle);
        spGenFontstyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                // The index is saved before the switch, because EnterTextAsyc needs it for the
                // newline rule and not only the font code.
                selecpostion = pos;
                switch (pos) {
                    case 0: {

                        // Each case maps a label index to the matching Printer_GEN font constant;
                        // any index outside 0 to 15 leaves bFontstyle unchanged.
                        bFontstyle = Printer_GEN.FONT_LARGE_NORMAL;
                    }
                    break;
                    case 1: {
                        bFontstyle = Printer_GEN.FONT_LARGE_BOLD;
                    }
                    break;
                    case 2:
                        bFontstyle = Printer_GEN.FONT_SMALL_NORMAL;
                        break;
                    case 3: {
                        bFontstyle = Printer_GEN.FONT_SMALL_BOLD;
                    }
                    break;
                    case 4: {
                        bFontstyle = Printer_GEN.FONT_UL_LARGE_NORMAL;
                    }
                    break;
                    case 5: {
                        bFontstyle = Printer_GEN.FONT_UL_LARGE_BOLD;
                    }
                    break;
                    case 6: {
                        bFontstyle = Printer_GEN.FONT_UL_SMALL_NORMAL;
                    }
                    break;
                    case 7: {
                        bFontstyle = Printer_GEN.FONT_UL_SMALL_BOLD;
                    }
                    break;
                    case 8: {
                        bFontstyle = Printer_GEN.FONT_180_LARGE_NORMAL;
                    }
                    break;
                    case 9: {
                        bFontstyle = Printer_GEN.FONT_180_LARGE_BOLD;
                    }
                    break;
                    case 10: {
                        bFontstyle = Printer_GEN.FONT_180_SMALL_NORMAL;
                    }
                    break;
                    case 11: {
                        bFontstyle = Printer_GEN.FONT_180_SMALL_BOLD;
                    }
                    break;
                    case 12: {
                        bFontstyle = Printer_GEN.FONT_180_UL_LARGE_NORMAL;
                    }
                    break;
                    case 13: {
                        bFontstyle = Printer_GEN.FONT_180_UL_LARGE_BOLD;
                    }
                    break;
                    case 14: {
                        bFontstyle = Printer_GEN.FONT_180_UL_SMALL_NORMAL;
                    }
                    break;
                    case 15: {
                        bFontstyle = Printer_GEN.FONT_180_UL_SMALL_BOLD;
                    }
                    break;
                    default:
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        Button btnGOk = (Button) dialog.findViewById(R.id.btnGOk);
        btnGOk.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Empty text opens an alert and keeps the dialog open; any other text closes it
                // and starts EnterTextAsyc, which reads the field again.
                sAdddatastr = edtText.getText().toString();

                if (sAdddatastr.length() == 0) {
                    ptrHandler.obtainMessage(2, "Enter Text").sendToTarget();
                } else if (sAdddatastr.length() > 0) {
                    dialog.dismiss();
                    new EnterTextAsyc().execute(0);

                }

            }
        });
        dialog.show();
    }

    /**
     * Bitmap image is displayed in the Bitmap dialog box *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the image-pick request with RESULT_OK and a non-null intent is handled; other
        // results leave sPicturePath unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            // The content Uri is turned into a file path through the MediaStore DATA column,
            // because PrintBitmap prints from a File.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            // The first row is used and the cursor is closed right after reading the path.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            Log.e(TAG, "sPicture before " + sPicturePath);
            sPicturePath = cursor.getString(columnIndex);
            Log.e(TAG, "sPicture after " + sPicturePath);
            cursor.close();
            try {
                // If decodeFile returns null, getWidth throws; the catch below then clears the
                // path and shows "Image Size is Large".
                bSelectimg = BitmapFactory.decodeFile(sPicturePath);
                int imgwidth = bSelectimg.getWidth();
                int imgheigth = bSelectimg.getHeight();

                Log.e(TAG, "Height " + imgheigth);
                Log.e(TAG, "width " + imgwidth);
                // Only images exactly 576 pixels wide and at most 1500 pixels tall are accepted.
                // Any other size marks the path "invalid", and PrintBitmap then reports
                // INVALID_IMAGE without sending anything to the printer.
                if ((bSelectimg == null) || (bSelectimg.getWidth() != 576)
                        || (bSelectimg.getHeight() > 1500)) {
                    Log.e(TAG, "inside invalid");
                    sPicturePath = "invalid";
                }
                // The preview shows the picked image even when the path was just marked "invalid".
                imgGalery.setImageBitmap(bSelectimg);
                Log.e(TAG, "setImage   " + sPicturePath);

            } catch (OutOfMemoryError e) {
                // Clearing the path makes PrintBitmap fall back to the bundled drawable on the
                // next print.
                sPicturePath = "";
                dlgShow("Image Size is not supported");
            } catch (Exception e) {
                sPicturePath = "";
                dlgShow("Image Size is Large");
            }

        }
    }

    /**
     * Exit confirmation. Yes clears BluetoothComm's static stream fields, asks for garbage
     * collection and finishes the activity; No only cancels the dialog.
     */
    public void dlgExit() {

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("Legend Demo Application");

        adb.setMessage("Do you want to exit from Legend Demo application")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            BluetoothComm.mosOut = null;
                            BluetoothComm.misIn = null;
                        } catch (NullPointerException e) {

                        }
                        System.gc();
                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog ad = adb.create();
        ad.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the exit confirmation and is consumed, so only its Yes finishes the screen.
        // Other keys go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dlgExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Builds and shows the progress and result dialog, and caches its llprog, pbProgress and btnOk
     * in fields that onPostExecute later uses. It must run, normally from onPreExecute, before any
     * task reaches onPostExecute.
     */
    protected void dlgShowCustom(Context context, String msg) {
        dlgCustomdialog = new Dialog(context);
        dlgCustomdialog.setTitle("Legend Demo");
        // Not cancellable, so only btnOk closes it after a task has shown the button.
        dlgCustomdialog.setCancelable(false);
        // requestWindowFeature is called before setContentView, as Android requires.
        dlgCustomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout supply the whole dialog look.
        dlgCustomdialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dlgCustomdialog.setContentView(R.layout.progressdialog);
        TextView tvTitle = (TextView) dlgCustomdialog.findViewById(R.id.tvTitle);
        tvTitle.setWidth(iwidth);
        TextView tvMessage = (TextView) dlgCustomdialog.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);

        llprog = (LinearLayout) dlgCustomdialog.findViewById(R.id.llProg);
        pbProgress = (ProgressBar) dlgCustomdialog.findViewById(R.id.pbDialog);
        btnOk = (Button) dlgCustomdialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgCustomdialog.dismiss();
            }
        });

        dlgCustomdialog.show();

    }

    /**
     * Prints the barcode text with the style chosen in dlgBarcode. On success it pushes the paper
     * on, and the status is reported in the progress dialog.
     */
    public class BarCodePrint extends AsyncTask<Integer, Integer, Integer> {


        @Override
        protected void onPreExecute() {

            dlgShowCustom(context, "Please Wait....");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // A NullPointerException anywhere in this block, for example from a null ptrGen,
            // becomes DEVICE_NOTCONNECTED.
            try {
                // The driver buffer is flushed before the barcode, as LogPrint and EnterTextAsyc
                // also do before their data.
                ptrGen.iFlushBuf();

                // The field is read again on the worker thread, so the printed text is whatever
                // the field holds now.
                sBarcodestr = edtBarcode.getText().toString();
                Log.e(TAG, "Barcode Data " + sBarcodestr);

                iRetVal = ptrGen.iBarcodePrint(iBarcodeStyle, sBarcodestr);
                Log.e(TAG, "Barcode print " + iRetVal);
                // After a successful barcode, four blank lines in FONT_LARGE_NORMAL are queued and
                // printed so the barcode feeds clear of the printer. Their results are ignored.
                if (iRetVal == Printer_GEN.SUCCESS) {
                    ptrGen.iAddData(Printer_GEN.FONT_LARGE_NORMAL, " \n \n \n \n");
                    ptrGen.iStartPrinting(1);
                }
            } catch (NullPointerException e) {
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;

            }
            return iRetVal;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // The progress area is hidden and OK is shown, so the result stays on screen until the
            // user taps OK.
            llprog.setVisibility(View.GONE);

            btnOk.setVisibility(View.VISIBLE);

            if (iRetVal == DEVICE_NOTCONNECTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Device not connected")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.SUCCESS) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing  Successful")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PLATEN_OPEN) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Platen open")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PAPER_OUT) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Paper out")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.IMPROPER_VOLTAGE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Printer at improper voltage").sendToTarget();
            } else if (iRetVal == Printer_GEN.FAILURE) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing failed")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PARAM_ERROR) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Parameter error")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NO_RESPONSE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "No response from Legend device").sendToTarget();
            } else if (iRetVal == Printer_GEN.DEMO_VERSION) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library in demo version").sendToTarget();
            } else if (iRetVal == Printer_GEN.INVALID_DEVICE_ID) {
                ptrHandler
                        .obtainMessage(MESSAGE_BOX,
                                "Connected  device is not authenticated.")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_ACTIVATED) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library not activated").sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_SUPPORTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Not Supported")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.CHARACTER_NOT_SUPPORTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Character Not Supported")
                        .sendToTarget();
            } else {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Unknown Response from Device").sendToTarget();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Prints a picked image or a bundled drawable, either as a plain bitmap or in grayscale
     * depending on bGrayscale, and reports INVALID_IMAGE for a picked image of the wrong size.
     */
    public class PrintBitmap extends AsyncTask<Integer, Integer, Integer> {


        @Override
        protected void onPreExecute() {
            Log.e(TAG, "Please wait");

            dlgShowCustom(Act_GenPrinter.this.context, "Please Wait....");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // A NullPointerException in any branch, for example from a null ptrGen, becomes
            // DEVICE_NOTCONNECTED.
            try {

                Log.e(TAG, "Enter 1");

                // For example, a picked 576x800 image keeps its path and prints from the file. A
                // 640-pixel-wide image was marked "invalid" and gives INVALID_IMAGE. No pick
                // leaves the path null or "", which prints the drawable.
                if (sPicturePath != "" && sPicturePath != null) {

                    if (sPicturePath.equals("invalid")) {
                        iRetVal = INVALID_IMAGE;
                        // Clearing after an invalid pick means the next print, without a new pick,
                        // uses the bundled drawable.
                        sPicturePath = "";
                    } else if (!bGrayscale) {

                        iRetVal = ptrGen.iBmpPrint(new File(sPicturePath));

                        Log.e(TAG, "Bmp res " + iRetVal);
                    } else {

                        iRetVal = ptrGen.iGrayscalePrint(new File(sPicturePath));
                        Log.e(TAG, "grayscale print...");
                        // Resets the mode after each grayscale job, so a later print counts as a
                        // plain bitmap until row 4 sets it again.
                        bGrayscale = false;
                    }


                } else {
                    Log.e(TAG, "spicturepath is null");
                    if (!bGrayscale) {
                        Log.e(TAG, "Enter 2");
                        // With no picked path, the plain mode prints the bundled bmpprint
                        // drawable.
                        iRetVal = ptrGen.iBmpPrint(context,
                                R.drawable.bmpprint);

                    } else {
                        Log.e(TAG, "Enter 3");
                        // With no picked path, the grayscale mode prints the bundled sampy
                        // drawable, the same one dlgShowImage previews.
                        iRetVal = ptrGen.iGrayscalePrint(context,
                                R.drawable.sampy);

                        Log.e("tag", "grayscale print...");
                        bGrayscale = false;
                    }
                }

            } catch (NullPointerException e) {
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;

            }
            return iRetVal;
        }

        @Override
        protected void onPostExecute(Integer result) {

            llprog.setVisibility(View.GONE);

            btnOk.setVisibility(View.VISIBLE);

            if (iRetVal == DEVICE_NOTCONNECTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Device not connected")
                        .sendToTarget();
            } else if (iRetVal == INVALID_IMAGE) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Invalid Image ")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.SUCCESS) {
                // After a successful print the path is cleared, so the next print uses the
                // drawable unless a new image is picked.
                sPicturePath = "";
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing Successful")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PLATEN_OPEN) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Platen open")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PAPER_OUT) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Paper out")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.IMPROPER_VOLTAGE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Printer at improper voltage").sendToTarget();
            } else if (iRetVal == Printer_GEN.FAILURE) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing failed")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PARAM_ERROR) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Parameter error")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NO_RESPONSE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "No response from Legend device").sendToTarget();
            } else if (iRetVal == Printer_GEN.DEMO_VERSION) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library in demo version").sendToTarget();
            } else if (iRetVal == Printer_GEN.INVALID_DEVICE_ID) {
                ptrHandler
                        .obtainMessage(MESSAGE_BOX,
                                "Connected  device is not authenticated.")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_ACTIVATED) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library not activated").sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_SUPPORTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Not Supported")
                        .sendToTarget();
            } else {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Unknown Response from Device").sendToTarget();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Runs the driver's built-in test print and reports its status in the progress dialog.
     */
    public class TestPrint extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            dlgShowCustom(context, "Please Wait....");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // A NullPointerException, for example from a null ptrGen, becomes DEVICE_NOTCONNECTED.
            try {

                iRetVal = ptrGen.iTestPrint();

            } catch (NullPointerException e) {
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;

            }
            return iRetVal;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Hides the progress area and shows OK; the status is then mapped to text for the same
            // dialog.
            llprog.setVisibility(View.GONE);
            btnOk.setVisibility(View.VISIBLE);

            if (iRetVal == DEVICE_NOTCONNECTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Device not connected")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.SUCCESS) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing Successful")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PLATEN_OPEN) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Platen open")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PAPER_OUT) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Paper out")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.IMPROPER_VOLTAGE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Printer at improper voltage").sendToTarget();
            } else if (iRetVal == Printer_GEN.FAILURE) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing failed")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PARAM_ERROR) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Parameter error")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NO_RESPONSE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "No response from Legend device").sendToTarget();
            } else if (iRetVal == Printer_GEN.DEMO_VERSION) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library in demo version").sendToTarget();
            } else if (iRetVal == Printer_GEN.INVALID_DEVICE_ID) {
                ptrHandler
                        .obtainMessage(MESSAGE_BOX,
                                "Connected  device is not authenticated.")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_ACTIVATED) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library not activated").sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_SUPPORTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Not Supported")
                        .sendToTarget();
            } else {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Unknown Response from Device").sendToTarget();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Prints the bundled bmpprint drawable after flushing the buffer. On success it adds one
     * newline in FONT_LARGE_NORMAL and prints it, and the status of that extra step is ignored.
     */
    public class LogPrint extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            dlgShowCustom(context, "Please Wait....");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                ptrGen.iFlushBuf();
                // Only this call's status reaches onPostExecute.
                iRetVal = ptrGen.iBmpPrint(context, R.drawable.bmpprint);

                if (iRetVal == Printer_GEN.SUCCESS) {
                    ptrGen.iAddData(Printer_GEN.FONT_LARGE_NORMAL, "\n");
                    ptrGen.iStartPrinting(1);
                }
            } catch (NullPointerException e) {
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;

            }
            return iRetVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            llprog.setVisibility(View.GONE);

            btnOk.setVisibility(View.VISIBLE);

            if (iRetVal == DEVICE_NOTCONNECTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Device not connected")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.SUCCESS) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing Successful")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PLATEN_OPEN) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Platen open")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PAPER_OUT) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Paper out")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.IMPROPER_VOLTAGE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Printer at improper voltage").sendToTarget();
            } else if (iRetVal == Printer_GEN.FAILURE) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing failed")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PARAM_ERROR) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Parameter error")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NO_RESPONSE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "No response from Legend device").sendToTarget();
            } else if (iRetVal == Printer_GEN.DEMO_VERSION) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library in demo version").sendToTarget();
            } else if (iRetVal == Printer_GEN.INVALID_DEVICE_ID) {
                ptrHandler
                        .obtainMessage(MESSAGE_BOX,
                                "Connected  device is not authenticated.")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_ACTIVATED) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library not activated").sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_SUPPORTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Not Supported")
                        .sendToTarget();
            } else {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Unknown Response from Device").sendToTarget();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Prints the text from the text dialog in the chosen font. The buffer is flushed, one block of
     * data is added and printing is started; the reported status comes from iStartPrinting, not
     * from iAddData.
     */
    public class EnterTextAsyc extends AsyncTask<Integer, Integer, Integer> {


        @Override
        protected void onPreExecute() {
            dlgShowCustom(context, "Please Wait....");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {

                // The field is read again on the worker thread, so any edit made after OK is still
                // included.
                sAdddatastr = edtText.getText().toString();
                ptrGen.iFlushBuf();
                String sBuf = null;

                // For example, "Hi" in FONT SMALL BOLD (index 3) becomes "Hi\n\n\n\n\n", while
                // "Hi" in FONT 180LARGE BOLD (index 9) is sent as "Hi". The two tests together
                // cover every int, so sBuf is always set.
                if (selecpostion <= 7) {
                    sBuf = sAdddatastr + "\n\n\n\n\n";
                } else if (selecpostion >= 8) {
                    sBuf = sAdddatastr;
                }

                ptrGen.iAddData(bFontstyle, sBuf);
                // Only this status is reported; a failure in iAddData shows only if it changes
                // what iStartPrinting returns.
                iRetVal = ptrGen.iStartPrinting(1);
            } catch (NullPointerException e) {
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;

            }
            return iRetVal;
        }

        @Override
        protected void onPostExecute(Integer result) {

            llprog.setVisibility(View.GONE);

            btnOk.setVisibility(View.VISIBLE);

            if (iRetVal == DEVICE_NOTCONNECTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Device not connected")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.SUCCESS) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing Successful")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PLATEN_OPEN) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Platen open")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PAPER_OUT) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Paper out")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.IMPROPER_VOLTAGE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Printer at improper voltage").sendToTarget();
            } else if (iRetVal == Printer_GEN.FAILURE) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing failed")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PARAM_ERROR) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Parameter error")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NO_RESPONSE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "No response from Legend device").sendToTarget();
            } else if (iRetVal == Printer_GEN.DEMO_VERSION) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library in demo version").sendToTarget();
            } else if (iRetVal == Printer_GEN.INVALID_DEVICE_ID) {
                ptrHandler
                        .obtainMessage(MESSAGE_BOX,
                                "Connected  device is not authenticated.")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_ACTIVATED) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library not activated").sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_SUPPORTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Not Supported")
                        .sendToTarget();
            } else {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Unknown Response from Device").sendToTarget();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Feeds the paper once through the driver and reports "Paper feed Successful" or the error
     * text.
     */
    public class PaperFeed extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            dlgShowCustom(Act_GenPrinter.this.context, "Please Wait....");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // A NullPointerException, for example from a null ptrGen, becomes DEVICE_NOTCONNECTED.
            try {

                iRetVal = ptrGen.iPaperFeed();

            } catch (NullPointerException e) {
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;

            }
            return iRetVal;
        }

        @Override
        protected void onPostExecute(Integer result) {

            llprog.setVisibility(View.GONE);

            btnOk.setVisibility(View.VISIBLE);

            if (iRetVal == DEVICE_NOTCONNECTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Device not connected")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.SUCCESS) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Paper feed Successful").sendToTarget();
            } else if (iRetVal == Printer_GEN.PLATEN_OPEN) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Platen open")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PAPER_OUT) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Paper out")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.IMPROPER_VOLTAGE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Printer at improper voltage").sendToTarget();
            } else if (iRetVal == Printer_GEN.FAILURE) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing failed")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PARAM_ERROR) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Parameter error")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NO_RESPONSE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "No response from Legend device").sendToTarget();
            } else if (iRetVal == Printer_GEN.DEMO_VERSION) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library in demo version").sendToTarget();
            } else if (iRetVal == Printer_GEN.INVALID_DEVICE_ID) {
                ptrHandler
                        .obtainMessage(MESSAGE_BOX,
                                "Connected  device is not authenticated.")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_ACTIVATED) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library not activated").sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_SUPPORTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Not Supported")
                        .sendToTarget();
            } else {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Unknown Response from Device").sendToTarget();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the driver for its diagnostic status and reports it. Here SUCCESS is shown as "Printer
     * is in good condition" rather than as a print result.
     */
    public class DiagnosePrint extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            dlgShowCustom(context, "Please Wait....");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // A NullPointerException, for example from a null ptrGen, becomes DEVICE_NOTCONNECTED.
            try {

                iRetVal = ptrGen.iDiagnose();
            } catch (NullPointerException e) {
                iRetVal = DEVICE_NOTCONNECTED;
                return iRetVal;

            }
            return iRetVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Hides the progress area and shows OK, so the diagnostic result stays visible until
            // the user taps OK.
            llprog.setVisibility(View.GONE);

            btnOk.setVisibility(View.VISIBLE);

            if (iRetVal == DEVICE_NOTCONNECTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Device not connected")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.SUCCESS) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Printer is in good condition").sendToTarget();
            } else if (iRetVal == Printer_GEN.PLATEN_OPEN) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Platen open")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PAPER_OUT) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Paper out")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.IMPROPER_VOLTAGE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Printer at improper voltage").sendToTarget();
            } else if (iRetVal == Printer_GEN.FAILURE) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Printing failed")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.PARAM_ERROR) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Parameter error")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NO_RESPONSE) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "No response from Legend device").sendToTarget();
            } else if (iRetVal == Printer_GEN.DEMO_VERSION) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library in demo version").sendToTarget();
            } else if (iRetVal == Printer_GEN.INVALID_DEVICE_ID) {
                ptrHandler
                        .obtainMessage(MESSAGE_BOX,
                                "Connected  device is not authenticated.")
                        .sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_ACTIVATED) {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Library not activated").sendToTarget();
            } else if (iRetVal == Printer_GEN.NOT_SUPPORTED) {
                ptrHandler.obtainMessage(MESSAGE_BOX, "Not Supported")
                        .sendToTarget();
            } else {
                ptrHandler.obtainMessage(MESSAGE_BOX,
                        "Unknown Response from Device").sendToTarget();
            }
            super.onPostExecute(result);
        }
    }
}
