// Stand-in for provider 3's card library (it drives a device, the secure SIM card, and no
// registry serves it): the APDU sender, of which the project only switches logging.
package com.simkey.sec.libciss.card.apdu;

public class OMAAPDUSenderForSKF {
    private static final OMAAPDUSenderForSKF instance = new OMAAPDUSenderForSKF();
    private boolean logAble;

    public static OMAAPDUSenderForSKF getInstance() {
        return instance;
    }

    public void setLogAble(boolean able) {
        logAble = able;
    }
}
