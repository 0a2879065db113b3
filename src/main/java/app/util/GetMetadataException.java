package app.util;

/**
 * Exception thrown when a get_metadata request fails.
 */
public final class GetMetadataException extends ApiErrorException {


    public final MetadataError errorValue;

    /**
     * The message is built before the null check. If the helper returns, throw null still ends
     * construction with a NullPointerException.
     */
    public GetMetadataException(RequestInfo requestId, MetadataError errorValue) {
        super(ApiErrorException.buildMessage(requestId, errorValue, "2/files/get_metadata"),
                1);
        if (errorValue == null) {
            CopyProgress.throwParameterIsNull("errorValue");
            throw null;
        }
        this.errorValue = errorValue;
    }

}
