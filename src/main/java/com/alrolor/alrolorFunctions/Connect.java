/*
 * Sends one SOAP 1.1 request to the SalvaImagem action of an image web service on a background
 * thread: the caller passes a prepared SoapObject to execute, and doInBackground returns the
 * primitive response as text. Network, parsing and SOAP-fault errors are logged to Crashlytics and
 * give an empty string.
 */
package com.alrolor.alrolorFunctions;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Connect extends AsyncTask<SoapObject, Void, String> {

    @Override
    protected 
    String doInBackground(SoapObject... params) {

        String soap_action = "http://tempuri.org/SalvaImagem";

        String url = "http://www.image-service.example/Service/ServiceImagem.asmx";

        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // Makes ksoap2 encode the envelope the way an ASP.NET .asmx endpoint expects.
        envelope.dotNet = true;

        // Only params[0] is sent: extra requests are ignored, and calling execute with none
        // throws.
        envelope.setOutputSoapObject(params[0]);

        HttpTransportSE transporte = new HttpTransportSE(url);
        
        try {
			transporte.call(soap_action, envelope);
			
		} catch (IOException e) {

			e.printStackTrace();
			Crashlytics.logException(e);
		} catch (XmlPullParserException e) {

			e.printStackTrace();
			Crashlytics.logException(e);
		}
        
        SoapPrimitive resultado = null;
        
		try {
			// After a failed call getResponse can throw a fault, which leaves resultado null and
			// the result empty; a response that is not a primitive fails the cast.
			resultado = (SoapPrimitive)envelope.getResponse();
		} catch (SoapFault e) {

			e.printStackTrace();
			Crashlytics.logException(e);
		}
        
        return resultado != null ? resultado.toString() : "" ;
    }
}
