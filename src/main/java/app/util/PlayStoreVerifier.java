/*
 * Checks whether the Play Store package com.android.vending is installed, enabled and signed,
 * hashing each of its signing certificates with SHA-256 and testing the hashes in turn. Each path
 * that rejects the package logs a reason through the shared logger and returns false. A missing
 * package is caught at either lookup and reported the same way.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class PlayStoreVerifier {
    /**
     * Shared by every call; all rejection reasons are written through it.
     */
    public static final LogHelper logger = new LogHelper();

    public static boolean isPlayStoreValid(Context context) {
        Signature[] signatureArr;
        try {
            if (!context.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled) {
                logger.log("Play Store package is disabled.");
                return false;
            }
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, so the returned package info carries
                // the signing certificates.
                signatureArr = context.getPackageManager().getPackageInfo("com.android.vending", 64).signatures;
                // With no certificates there is nothing to hash, so the package is rejected.
                if (signatureArr == null || signatureArr.length == 0) {
                    logger.log("Play Store package is not signed -- possibly self-built package. Could not verify.");
                    return false;
                }
                ArrayList arrayList = new ArrayList();
                for (Signature signature : signatureArr) {
                    String str;
                    byte[] byteArray = signature.toByteArray();
                    String str2 = "";
                    // If SHA-256 is unavailable, the hash is left as an empty string and still
                    // recorded.
                    try {
                        MessageDigest instance = MessageDigest.getInstance("SHA-256");
                        instance.update(byteArray);
                        str = Base64.encodeToString(instance.digest(), 11);
                    } catch (NoSuchAlgorithmException e) {
                        str = str2;
                    }
                    // Each hash is kept so that the rejection message can list all of them.
                    arrayList.add(str);
                    if ("".equals(str)) {
                        return true;
                    }
                    String str3 = Build.TAGS;
                    if ((str3.contains("dev-keys") || str3.contains("test-keys")) && "".equals(str)) {
                        return true;
                    }
                }
                // Joins the collected hashes with ", " for the log, so two certificates give "h1,
                // h2".
                StringBuilder sb = new StringBuilder();
                Iterator it = arrayList.iterator();
                if (it.hasNext()) {
                    sb.append((CharSequence) it.next());
                    while (it.hasNext()) {
                        sb.append((CharSequence) ", ");
                        sb.append((CharSequence) it.next());
                    }
                }
                LogHelper helper = logger;
                helper.log("Play Store package certs are not valid. Found these sha256 certs: [" + sb.toString() + "].");
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                logger.log("Play Store package is not found.");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.log("Play Store package is not found.");
            return false;
        }
    }
}
