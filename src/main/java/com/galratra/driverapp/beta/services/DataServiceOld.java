/*
 * Abstract Service base that also implements the update-package download listener and adds no
 * members of its own.
 */
package com.galratra.driverapp.beta.services;

import android.app.Service;

import com.galratra.driverapp.beta.dialogs.Dialog_Update;

abstract public class DataServiceOld extends Service implements Dialog_Update.OnUpdatePackageDownloadListener {
}
