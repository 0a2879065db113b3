/*
 * Holds an error code and message for failed full-screen content. Equality and hashing use both
 * fields, and toString() turns the code into a constant name.
 */
package app.util;

public final class FullScreenContentError extends AdError {
    public final int code;
    public final String message;

    public FullScreenContentError(int code, String message) {
        // A code of 0 is rejected by throwing NullPointerException.
        if (code != 0) {
            this.code = code;
            this.message = message;
        } else {
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FullScreenContentError) {
                FullScreenContentError fullScreenContentError = (FullScreenContentError) obj;
                if (this.code == fullScreenContentError.code) {
                    // Message comparison throws NullPointerException if this message is null.
                    return this.message.equals(fullScreenContentError.message);
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return ValueMappings.hashMix(EnumSupport.ordinal(this.code) * 31, this.message, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("FullScreenContentError(code=");
        int code = this.code;
        // Codes 1 to 5 map to named constants; for example, code 3 gives APP_NOT_FOREGROUND. Any
        // other code prints the text null.
        return sb.append(code != 1 ? code != 2 ? code != 3 ? code != 4 ? code != 5 ? "null" : "H5_SHOW_AD_NOT_LOADED" : "MEDIATION_SHOW_ERROR" : "APP_NOT_FOREGROUND" : "AD_REUSED" : "INTERNAL_ERROR")
                .append(", message=").append(this.message)
                .append(", mediationAdError=null)").toString();
    }
}
