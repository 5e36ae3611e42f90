package com.galratra.driverapp.beta;

/**
 * Encodes the keys and values GalraTraNetworkFire sends, with the app's own rot13 cipher (the one
 * the query strings already use).
 */
public class EncryptionHandler {

	public static String EncryptString(String _plainText){
		return Globals.rot13(_plainText);
	}
}
