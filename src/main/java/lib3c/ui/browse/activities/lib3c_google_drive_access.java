package lib3c.ui.browse.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;

import app.util.GoogleDriveFile;
import lib3c.lib3c_root;

/**
 * Signs in to Google Drive: shows the account sign-in, then sets GoogleDriveFile.driveService.
 */
public class lib3c_google_drive_access extends Activity {
    /** 1 while the sign-in screen is shown, else 0. */
    public static int status = 0;
    /** Root URL of the Drive API (a test points it at a local server). */
    public static String rootUrl = Drive.DEFAULT_ROOT_URL;

    /**
     * Sets the Drive service from the last signed-in account, if there is one and no service yet.
     */
    public static void GoogleSignIn(Activity activity) {
        if (GoogleDriveFile.driveService != null)
            return;
        Context context = activity != null ? activity : lib3c_root.getContext();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || account.getAccount() == null)
            return;
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE));
        credential.setSelectedAccount(account.getAccount());
        GoogleDriveFile.driveService = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(rootUrl)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Another request already opened the sign-in
            if (status != 0) {
                finish();
                return;
            }
            status = 1;
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope(DriveScopes.DRIVE))
                    .build();
            startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        status = 0;
        if (resultCode == RESULT_OK) {
            // The new sign-in replaces the service, also after an auth error
            GoogleDriveFile.driveService = null;
            GoogleSignIn(this);
        }
        setResult(resultCode);
        finish();
    }
}
