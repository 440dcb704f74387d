/*
 * Gathers static helpers shared across the app: alert and progress dialogs, tagged logging,
 * Brazilian CPF and CNPJ check-digit validation, Haversine distance between map points, MD5 hex
 * hashing, date and time formatting and parsing, keyboard hiding and asset lookup. The constructor
 * is the only place that sets the static context, and isNetworkConnected reads it, so an instance
 * must be built before that call. Both LogAlrolor overloads build a text block headed by Hora and
 * hand it to EscreveLog. The progress helpers work as a pair: showProgressDialog or
 * showLightboxDialog returns the dialog the caller keeps, and dismissProgressBar closes it and
 * returns null so the caller can clear its reference.
 */
package com.alrolor.polifreteandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Util {

    /**
     * Shared by all instances and static calls. Each constructor call replaces it, and
     * isNetworkConnected dereferences it directly, so it must be set before that method runs.
     */
    static Context mContext;
    public static String token         = "YOUR_TOKEN_HERE";
    public static String token_apiV2   = "YOUR_API_V2_TOKEN_HERE";
    /**
     * Chooses the log priority in EscreveLog: INFO writes at info level and NULL writes at debug
     * level.
     */
    public static enum TipoLog {INFO, NULL};
    /**
     * Mean Earth radius in kilometres. Multiplying the central angle in radians by it gives the
     * distance in kilometres.
     */
    private static final double EARTH_RADIUS_KM = 6371;

    /**
     * Returns an empty string whatever path is passed, and the argument is never read.
     */
    public static  String getTokenCore(String mPath){
        return  "";
    }

    public Util(Context mContext) {
        this.mContext = mContext;
    }

    private static String TAG = "Util";

    /**
     * Compares each item's toString with myString, ignoring case, and returns the first matching
     * position. When nothing matches the result is 0, the same as a match on the first item, so
     * callers cannot tell the two cases apart.
     */
    public static int getIndex(Spinner spinner, String myString){
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    public static void LogAlrolor(Object obj,String metodo,String msg,TipoLog tipo )
    {
        // Builds a multi-line block: a header with the time from Hora, then the runtime class name
        // of obj, the method name and the message, and a closing ellipsis line.
        String logMsg = " <<<<<<<<<< NOVO LOG - " + Hora() + " >>>>>>>>>>\n";
        logMsg = logMsg + "Classe: "  + obj.getClass().getName() + "\n";
        logMsg = logMsg + "Método: " + metodo + "\n";
        logMsg = logMsg + "Mensagem: " + msg + "\n";
        logMsg = logMsg + "..." ;

        EscreveLog(logMsg,tipo);
    }

    public static void LogAlrolor(String classe,String metodo,String msg,TipoLog tipo )
    {
        // Builds the same block as the object overload, but takes the class name as text, so it
        // also works from static code where there is no object to pass.
        String logMsg = " <<<<<<<<<< NOVO LOG - " + Hora() + " >>>>>>>>>>\n";
        logMsg = logMsg + "Classe: "  + classe + "\n";
        logMsg = logMsg + "Método: " + metodo + "\n";
        logMsg = logMsg + "Mensagem: " + msg + "\n";
        logMsg = logMsg + "..." ;

        EscreveLog(logMsg,tipo);
    }

    private static void EscreveLog(String logMsg,TipoLog tipo)
    {
        // Every entry uses the tag ALROLOR. A null tipo makes the switch on the enum throw a
        // NullPointerException.
        switch (tipo)
        {
            case INFO:
                Log.i("ALROLOR",logMsg);
                break;
            case NULL:
                Log.d("ALROLOR",logMsg);
                break;
        }
    }

    private static String Hora()
    {
      // Formats the current time on a 12-hour clock (hh), so 14:05:09 shows as 02:05:09. The
      // literal text +1 hora is then appended.
      return DateFormat.format("hh:mm:ss", new java.util.Date()) + "+1 hora";
    }



    public static void CopyStream(InputStream is, OutputStream os)
    {
        try
        {
            final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                // A read may return fewer than 1024 bytes, so only count bytes are written, and -1
                // marks the end of the stream. Neither stream is closed here, so the caller still
                // owns both.
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){
            // Any exception is printed and swallowed, so the method returns normally even after a
            // partial copy.
            ex.printStackTrace();
        }

    }

    /**
     * Shows a non-cancelable alert whose single neutral OK button only closes it. Back presses and
     * outside taps are ignored, so the user must press OK.
     */
    public static void OpenDialog(Context form,String title,String message) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(form);
        dialogo.setTitle(title);
        dialogo.setMessage(message);
        dialogo.setNeutralButton("OK",null);
        dialogo.setCancelable(false);
        dialogo.show();
    }

    /**
     * Works like the text overload, but looks up the message from a string resource id, and an
     * unknown id makes getString throw.
     */
    public static void OpenDialog(Context form,String title,int resourcesMessage) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(form);
        dialogo.setTitle(title);
        dialogo.setMessage(form.getResources().getString(resourcesMessage));
        dialogo.setNeutralButton("OK",null);
        dialogo.setCancelable(false);
        dialogo.show();
    }

    /**
     * Has no buttons and keeps the default cancelable state, so the user closes it with back or an
     * outside tap. The dialog is not returned, so callers cannot dismiss it from code.
     */
    public static void OpenDialogWithoutOK(Context form,String title,String message) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(form);
        dialogo.setTitle(title);
        dialogo.setMessage(message);
        dialogo.show();
    }

    /**
     * The listener runs when OK is pressed, and the dialog then closes. setCancelable(false)
     * blocks every other way of dismissing it.
     */
    public static void OpenDialog(Context form,String title,String message,DialogInterface.OnClickListener function) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(form);
        dialogo.setTitle(title);
        dialogo.setMessage(message);
        dialogo.setNeutralButton("OK",function);
        dialogo.setCancelable(false);
        dialogo.show();
    }

    public static void OpenDialog(Context form,String title,int resourcesMessage,DialogInterface.OnClickListener function) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(form);
        dialogo.setTitle(title);
        dialogo.setMessage(form.getResources().getString(resourcesMessage));
        dialogo.setNeutralButton("OK",function);
        dialogo.setCancelable(false);
        dialogo.show();
    }

    /**
     * OK is the positive button and runs function. CANCELAR is neutral with no listener, so it
     * closes the dialog without a callback. Because the dialog cannot be cancelled, these two
     * buttons are the only ways out.
     */
    public static void OpenDialogConfirm(Context form,String title,String message,DialogInterface.OnClickListener function) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(form);
        dialogo.setTitle(title);
        dialogo.setMessage(message);
        dialogo.setPositiveButton("OK",function);
        dialogo.setNeutralButton("CANCELAR",null);
        dialogo.setCancelable(false);
        dialogo.show();
    }

    public static String md5(String senha){

        MessageDigest md = null;
        String sen = "";
        try {
            md = MessageDigest.getInstance("MD5");
            // BigInteger(1, ...) reads the 16-byte digest as a positive number, and %032x pads it
            // with leading zeros. The result is therefore always 32 lowercase hex characters, even
            // when the first digest byte is below 0x10. getBytes uses the platform default
            // charset.
            sen = String.format("%032x", new BigInteger(1, md.digest(senha.getBytes())));

        } catch (NoSuchAlgorithmException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // If MD5 is unavailable, the exception is logged and the empty string set above is
        // returned.
        return sen;

    }

    /** CALCULAR DISTANCIA
    * @param point1 Point 1
    * @param point2 Point 2
    *
    * @return KiloMeters
    */

    // usando o metodo de HAVERSINE

    public static double GetDistanceKM(LatLng point1, LatLng point2) {

        // Applies the Haversine formula, converting the latitude and longitude differences to
        // radians first. Example: from (0,0) to (0,1), dLat is 0 and dLon is about 0.017453 rad.
        double dLat = ToRad(point2.latitude - point1.latitude);
        double dLon = ToRad(point2.longitude - point1.longitude);
        // a is the squared half-chord between the points. For the example, a = sin²(0.0087266) ≈
        // 7.615e-5.
        double a = java.lang.Math.pow(java.lang.Math.sin(dLat / 2), 2) + java.lang.Math.cos(ToRad(point1.latitude)) * java.lang.Math.cos(ToRad(point2.latitude)) * java.lang.Math.pow(java.lang.Math.sin(dLon / 2), 2);
        // atan2 of sqrt(a) and sqrt(1-a) gives half the central angle and stays stable when a is
        // near 0 or 1. The example gives c ≈ 0.017453, so the distance is about 6371 × 0.017453 ≈
        // 111.2 km.
        double c = 2 * java.lang.Math.atan2(java.lang.Math.sqrt(a), java.lang.Math.sqrt(1 - a));
        double distance = EARTH_RADIUS_KM * c;
        return distance;
    }

    private static double ToRad(double input) {
        // Converts degrees to radians, so 180 gives π.
        return java.lang.Math.PI / 180 * input;
    }

    //region Funções Genericas

    /**
     * Validação do CPF
     *
     * @param CPF
     *            String contendo um CPF
     */

    public static boolean isCPF(String CPF) {

        // considera-se erro CPF's formados por uma sequencia de numeros
        boolean ret = false;

        // The input must already be 11 bare digits, so a CPF formatted with dots and a dash fails
        // the length test. Repeated-digit strings are listed because every one of them passes the
        // check-digit arithmetic below: their weighted sums leave r equal to the repeated digit.
        if (CPF.equals("00000000000") ||
                CPF.equals("11111111111") ||
                CPF.equals("22222222222") || CPF.equals("33333333333") ||
                CPF.equals("44444444444") || CPF.equals("55555555555") ||
                CPF.equals("66666666666") || CPF.equals("77777777777") ||
                CPF.equals("88888888888") || CPF.equals("99999999999") ||
                (CPF.length() != 11))
            ret = false;
        else
        {
            try {
                char dig10, dig11;
                int sm, i, r, peso;

                // Calculo do 1o. Digito Verificador
                sm = 0;
                // For the first check digit, the first nine digits are weighted 10 down to 2.
                // Example for 11144477735: 1×10 + 1×9 + 1×8 + 4×7 + 4×6 + 4×5 + 7×4 + 7×3 + 7×2 =
                // 162.
                peso = 10;
                for (i = 0; i < 9; i++) {
                    // converte o i-esimo caractere do CPF em um numero:
                    // por exemplo, transforma o caractere '0' no inteiro 0
                    // (48 eh a posicao de '0' na tabela ASCII)
                    int num = CPF.charAt(i) - 48;
                    sm = sm + (num * peso);
                    peso = peso - 1;
                }

                // In the example, 162 % 11 is 8, so r is 3 and dig10 is '3'. Remainders 0 and 1
                // give r of 11 or 10, which both map to digit 0.
                r = 11 - (sm % 11);
                if ((r == 10) || (r == 11))
                    dig10 = '0';
                else
                    dig10 = (char) (r + 48); // converte no respectivo caractere
                // numerico

                // Calculo do 2o. Digito Verificador
                sm = 0;
                // The second check digit weights the first ten digits from 11 down to 2, including
                // the given tenth digit. For the example the sum is 204 and 204 % 11 is 6, so r is
                // 5 and dig11 is '5'. 11144477735 is therefore accepted.
                peso = 11;
                for (i = 0; i < 10; i++) {
                    int num = CPF.charAt(i) - 48;
                    sm = sm + (num * peso);
                    peso = peso - 1;
                }

                r = 11 - (sm % 11);
                if ((r == 10) || (r == 11))
                    dig11 = '0';
                else
                    dig11 = (char) (r + 48);

                // Verifica se os digitos calculados conferem com os digitos
                // informados.
                if ((dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10)))
                    ret = true;
            } catch (InputMismatchException erro) {
                Crashlytics.logException(erro);
                ret = false;
            }
        }

        return ret;

    }

    /**
     * Validar CNPJ
     *
     * @param CNPJ -
     *            CNPJ a ser validado
     * @return true - CNPJ válido false - CNPJ inválido
     */

    public static boolean isCNPJ(String CNPJ) {
        // considerar como inválido CNPJs formados por uma sequencia de numeros

        if (CNPJ.equals("00000000000000") ||
                CNPJ.equals("11111111111111") ||
                CNPJ.equals("22222222222222") ||
                CNPJ.equals("33333333333333") ||
                CNPJ.equals("44444444444444") ||
                CNPJ.equals("55555555555555") ||
                CNPJ.equals("66666666666666") ||
                CNPJ.equals("77777777777777") ||
                CNPJ.equals("88888888888888") ||
                CNPJ.equals("99999999999999") || (CNPJ.length() != 14))
            return false;

        try {
            char dig13, dig14;

            int sm, i, r, peso;

            // Calculo do 1o. Digito Verificador
            sm = 0;
            // The input must be 14 bare digits. For the first check digit, indices 11 down to 0
            // get weights 2 through 9, then wrap back to 2. Example for 11222333000181: the
            // weighted sum is 102.
            peso = 2;
            for (i = 11; i >= 0; i--) {
                // converte o i-ésimo caractere do CNPJ em um numero:
                // por exemplo, transforma o caractere '0' no inteiro 0
                // (48 eh a posição de '0' na tabela ASCII)
                int num = CNPJ.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }

            // In the example, 102 % 11 is 3, so dig13 is 11 - 3 = 8. Remainders 0 and 1 give digit
            // 0 instead.
            r = sm % 11;
            if ((r == 0) || (r == 1))
                dig13 = '0';
            else
                dig13 = (char) ((11 - r) + 48);

            // Calculo do 2o. Digito Verificador
            sm = 0;
            // The second check digit repeats the scheme over indices 12 down to 0. The example
            // sums to 120 with remainder 10, giving 11 - 10 = 1, so 11222333000181 is accepted.
            peso = 2;
            for (i = 12; i >= 0; i--) {
                int num = CNPJ.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }

            r = sm % 11;
            if ((r == 0) || (r == 1))
                dig14 = '0';
            else
                dig14 = (char) ((11 - r) + 48);

            // Verifica se os dígitos calculados conferem com os dígitos
            // informados.
            if ((dig13 == CNPJ.charAt(12)) && (dig14 == CNPJ.charAt(13)))
                return true; // CNPJ válido
            else
                return false; // CNPJ inválido
        } catch (InputMismatchException erro) {
            Crashlytics.logException(erro);
            return false;
        }

    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Reads the static context set by the constructor. Returns true whenever the system
        // reports an active network; that network's connected state is not examined.
        return cm.getActiveNetworkInfo() != null;
    }

    public static void msgVoltaMainActivity(Context c,Activity a,String strMsg)
    {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(c);
        final android.support.v7.app.AlertDialog alertDialog = alert.create();
        // The message goes into a plain TextView at 18sp rather than through setMessage, so its
        // size is set directly.
        TextView txtMsg = new TextView(c);
        txtMsg.setText(strMsg);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        alertDialog.setView(txtMsg);
        alertDialog.setTitle("ATENÇÃO");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Quando clicar em Ok, redireciona para a página principal; the dismiss that
                // follows does not open it again.
                alertDialog.setOnDismissListener(null);
                Intent intent = new Intent(a, MainActivity.class);
                a.startActivity(intent);
            }
        });

        // Any other dismissal, such as a back press or an outside tap, also opens MainActivity, so
        // the user lands there whichever way the dialog closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(a, MainActivity.class);
                a.startActivity(intent);
            }
        });

        alertDialog.show();
    }


    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the Android email pattern runs. The whole string
        // must match, not just contain an address.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static boolean isAValidDDMMYYYYDate(String date) {
        // Checks shape only: day 01–31, month 01–12 and year 1900–2099, separated by a hyphen,
        // space, slash or dot. The two separators need not match, and day is not checked against
        // month, so 31/02/2020 passes.
        String regexDDMMYYYY = "^(0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])[- /.](19|20)\\d\\d$";
        return Pattern.matches(regexDDMMYYYY, date);
    }


    public static Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        // From API 21 the compat loader is used with a null theme. Earlier versions fall back to
        // the older Resources.getDrawable, which takes no theme.
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            return ResourcesCompat.getDrawable(context.getResources(), id, null);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    public static String convertDateToTimestamp(String dateTime) {
//Converter String "dd-MM-yyyy hh:mm:ss.SSS" em timestamp
        Log.e(TAG, "convertDateToTimestamp(). dateTime: " + dateTime);
        java.text.DateFormat formatter;
        Date date = null;
        String timestamp = null;
        try {
            // The pattern uses hh, a 12-hour field, and the default locale. The parsed Date
            // becomes a Timestamp, whose toString reorders the value into year-month-day
            // hour:minute:second.fraction form.
            formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss.SSS");
            date = formatter.parse(dateTime);
            Timestamp timeStampDate = new Timestamp(date.getTime());
            timestamp = timeStampDate.toString();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // Stays null when parsing fails, because timestamp is only assigned after a successful
        // parse.
        return timestamp;
    }

    public static String getTimeStampAtual(){
        // Produces fourteen digits in day, month, year, 24-hour hour, minute and second order,
        // with no separators, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
        String format = sdf.format(new Date());
        return format;
    }

    public static long getMillisecondsFromDate(String ddmmyyyy_hhmm){
        Log.e(TAG, "getMillisecondsFromDate(ddmmyyyy_hhmm: " + ddmmyyyy_hhmm + ")");
        // Accepts the same d/MM/yyyy HH:mm form that getDataHorasMinutos produces, so that output
        // can be fed back here, and a single-digit day is allowed. Locale.ENGLISH keeps parsing
        // the same whatever the device locale is.
        String myFormat = "d/MM/yyyy HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        Date mDate;
        long millis = 0;
        try {
            // The raw input is stored as a Crashlytics key before parsing, so a later report
            // carries the value that failed.
            Crashlytics.setString("ddmmyyyy_hhmm", ddmmyyyy_hhmm.toString());
            mDate = sdf.parse(ddmmyyyy_hhmm);
            long timeInMilliseconds = mDate.getTime();
            Crashlytics.setString("timeInMilliseconds", String.valueOf(timeInMilliseconds));
            millis = timeInMilliseconds;
        } catch (ParseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // Stays 0 when parsing fails, the same value the epoch instant would give.
        return millis;
    }



    public static String getDataHorasMinutos() {
        String _resultStr = "";
        long _timeMS = 0;

        try {

            // Formats the current local time as d/MM/yyyy HH:mm in the default locale and time
            // zone. An empty string is returned if formatting throws.
            String myFormat = "d/MM/yyyy HH:mm";
            _timeMS = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myFormat);
            Date _dateD = new Date(_timeMS);
            _resultStr = simpleDateFormat.format(_dateD);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return _resultStr;
    }

    public static String getData() {
        String _resultStr = "";
        long _timeMS = 0;

        try {

            // Uses the date-only form of getDataHorasMinutos, with the same empty-string fallback.
            String myFormat = "d/MM/yyyy";
            _timeMS = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myFormat);
            Date _dateD = new Date(_timeMS);
            _resultStr = simpleDateFormat.format(_dateD);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return _resultStr;
    }


    public static String getHorasMinutos() {
        // This 00:00 default is returned only if formatting throws.
        String _resultStr = "00:00";
        long _timeMS = 0;
        try {
            String myFormat = "HH:mm";
            _timeMS = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myFormat);
            Date _dateD = new Date(_timeMS);
            _resultStr = simpleDateFormat.format(_dateD);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return _resultStr;
    }

    public static void esconderTeclado(Activity a) {
        Log.v(TAG, "EsconderTeclado()");
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting exception is
            // caught and logged, so in that case the call does nothing.
            inputMethodManager.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    //region ProgressDialog
    public static Dialog showProgressDialog(Activity mActivity, Dialog busyDialog, int messageResources) {
        // The busyDialog argument is replaced by a new Dialog, so the caller must keep the
        // returned one. A dialog passed in is neither reused nor closed.
        busyDialog = new Dialog(mActivity, R.style.lightbox_dialog_darker);
        busyDialog.setContentView(R.layout.own_dialog);

        TextView dialogText = (TextView) busyDialog.findViewById(R.id.dialogText);
        dialogText.setText(mActivity.getResources().getString(messageResources));

        try {
            // If the font asset cannot be loaded, the text keeps the default typeface and the
            // dialog still shows.
            Typeface otfDosis = Typeface.createFromAsset(mActivity.getAssets(), "fonts/dosis-medium.otf");
            ((TextView) busyDialog.findViewById(R.id.dialogText)).setTypeface(otfDosis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SpinKitView spinKitView = (SpinKitView) busyDialog.findViewById(R.id.spinKitLoader);
        Sprite mSprite;
        // A Wave animation tinted with the app's red colour replaces the spinner's drawable before
        // the dialog is shown.
        mSprite = new Wave();
        mSprite.setColor(ContextCompat.getColor(mActivity, R.color.red_alrolor));
        spinKitView.setIndeterminateDrawable(mSprite);
        busyDialog.show();

        return busyDialog;
    }



    public static Dialog showLightboxDialog(Activity mActivity, Dialog busyDialog) {
        // Follows the same layout and font steps as showProgressDialog, but uses the lighter style
        // and hides both the text and the spinner, leaving only the backdrop.
        busyDialog = new Dialog(mActivity, R.style.lightbox_dialog_lighter);
        busyDialog.setContentView(R.layout.own_dialog);

        TextView dialogText = (TextView) busyDialog.findViewById(R.id.dialogText);
        dialogText.setVisibility(View.GONE);

        try {
            Typeface otfDosis = Typeface.createFromAsset(mActivity.getAssets(), "fonts/dosis-medium.otf");
            ((TextView) busyDialog.findViewById(R.id.dialogText)).setTypeface(otfDosis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SpinKitView spinKitView = (SpinKitView) busyDialog.findViewById(R.id.spinKitLoader);
        spinKitView.setVisibility(View.GONE);

        busyDialog.show();

        return busyDialog;
    }




    public static Dialog dismissProgressBar(Activity mActivity, Dialog busyDialog) {
        // Dismisses only a non-null dialog that is showing while the activity is not finishing.
        // Always returns null, so callers can write busyDialog = dismissProgressBar(...).
        if (busyDialog != null && busyDialog.isShowing() && !mActivity.isFinishing()) {
            busyDialog.dismiss();
        }
        return null;
    }
    //endregion

    public static boolean fileExistsInAssets(Activity mActivity, String pathName, String assetName) {
        List<String> mapList;
        mapList = null;
        if (mapList == null) {
            AssetManager am = mActivity.getAssets();
            try {
                // am.list gives the entry names directly under pathName. Each name is logged, and
                // assetName must equal one of them exactly, so a nested path in assetName never
                // matches.
                mapList = Arrays.asList(am.list(pathName));
            } catch (IOException e) {
            }
        }
        for(String map: mapList){
            Log.e(TAG, "map: " + map);
        }
        return mapList.contains(assetName);
    }
    //endregion
}
