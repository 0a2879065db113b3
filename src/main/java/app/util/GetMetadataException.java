/*
 * Dropbox API exception for a failed files get_metadata request, keeping the typed error value
 * alongside the request ID.
 */
package app.util;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.v2.files.GetMetadataError;

/**
 * Exception thrown when a get_metadata request fails.
 */
public final class GetMetadataException extends DbxApiException {


    public final GetMetadataError errorValue;

    public GetMetadataException(String requestId, GetMetadataError errorValue) {
        super(requestId, null, DbxApiException.buildMessage("2/files/get_metadata", null,
                errorValue));
        // A null error value is rejected only after the superclass has already built its message
        // from it.
        if (errorValue == null) {
            CopyProgress.throwParameterIsNull("errorValue");
            throw null;
        }
        this.errorValue = errorValue;
    }

}
