/*
 * Provides a process-wide singleton that loads the native library "values" when the class is
 * initialised and exposes each native string getter through a synchronized wrapper, so calls are
 * serialised on one instance. The returned strings come straight from native code with no Java
 * processing. If the library cannot be loaded, initialising the class fails with
 * UnsatisfiedLinkError.
 */
package com.talvarex.evrorex.utils;

public class Values {


    static Values instance;

    static {
        System.loadLibrary("values");
    }

    /**
     * Creating the instance under the class lock means concurrent first calls still share one
     * instance.
     */
    public static synchronized Values getInstance() {

        if (instance == null) {
            instance	= new Values();
        }

        return instance;
    }

    public synchronized String wordKey() {

        return getKeyWord();
    }

    public synchronized String seiAKey() {

        return getKeySeiA();
    }


    public synchronized String seiBKey() {

        return getKeySeiB();
    }

    public synchronized String getEncodedKey() {

        return encodedKey();
    }

    public synchronized String gKey() {

        return getKeyG();
    }

    public synchronized String iKey() {

        return getKeyI();
    }

    public synchronized String licensingKey() {

        return getKeyLicensing();
    }

    public synchronized String loginKey() {
        return getKeyLogin();
    }

    public synchronized String packageLicensingKey() {
        return getKeyPackageLicensing();

    }


    native String getKeyWord();
    native String getKeySeiA();
    native String getKeySeiB();
    native String encodedKey();
    native String getKeyG();
    native String getKeyI();
    native String getKeyLicensing();

    native String getKeyLogin();

    native String getKeyPackageLicensing();
}
