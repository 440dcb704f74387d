// Stand-in for ksoap2, which no registry serves: the SOAP 1.1 envelope. The request's body is one
// SoapObject; the reply's body is read into bodyIn, or into a SoapFault.
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The reply: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    protected SoapObject bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
