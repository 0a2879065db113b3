/*
 * Writes the setup and parameter blocks of a TRANS2 GET_DFS_REFERRAL request, with an empty data
 * block.
 */
package app.util;

public final class Trans2GetDfsReferralRequest extends TransactionRequest {

    @Override
    public final int writeData (int dstIndex, byte[] dst) {
        return 0;
    }

    @Override
    public final int writeParameters (byte[] dst) {
        // Max referral level 3 takes the first two bytes, the path starts at offset 2, and the
        // returned length counts both.
        BoxIo.writeInt2(3, 0, dst);                // Max referral level
        return writeString(path, dst, 2, useUnicode) + 2;
    }

    @Override
    public final int writeSetup (int dstIndex, byte[] dst) {
        dst[dstIndex] = subCommand;
        dst[dstIndex + 1] = (byte)0;
        return 2;
    }

    @Override
    public final String toString () {
        return ValueMappings.concat5("Trans2GetDfsReferral[", super.toString(), ",maxReferralLevel=0x3,filename=", path, "]");

    }
}
