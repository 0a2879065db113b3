/*
 * Immutable record of a serialized key: type URL, the URL as ASCII key data, value bytes,
 * key-material kind, output prefix kind and optional id requirement. create validates the prefix
 * and id pairing and derives the key data before calling the constructor.
 */
package app.util;

public final class PrimitiveKeyHolder implements SerializedKey {

    public final String typeUrl;
    public final WrappedKeyData keyData;
    public final KeyValueBytes variant;
    
    public final KeyMaterialKind parameters;

    public final OutputPrefixKind outputPrefixType;
    public final Integer idRequirement;

    /**
     * The constructor performs no checks; only create enforces the prefix and id rules.
     */
    public PrimitiveKeyHolder(
            String typeUrl,
            WrappedKeyData keyData,
            KeyValueBytes variant,
                KeyMaterialKind parameters,
            OutputPrefixKind outputPrefixType,
            Integer idRequirement) {
        this.typeUrl = typeUrl;
        this.keyData = keyData;
        this.variant = variant;
        
        this.parameters = parameters;

        this.outputPrefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }

    public static PrimitiveKeyHolder create(
                                       String typeUrl,
                                       KeyValueBytes variant,
                                       KeyMaterialKind parameters,
                                       OutputPrefixKind outputPrefixType,
                                       Integer idRequirement) {
        // RAW must have no id requirement and every other prefix kind must have one; e.g. RAW with
        // idRequirement 5, or any other kind with null, reaches CopyProgress.fail and returns null
        // if fail returns.
        if (outputPrefixType == OutputPrefixKind.RAW) {
            if (idRequirement != null) {
                CopyProgress.fail(
                        "Keys with output prefix type raw should not have an id requirement.");
                return null;
            }
        } else {
            if (idRequirement == null) {
                CopyProgress.fail(
                        "Keys with output prefix type different from raw should have an id requirement.");
                return null;
            }
        }

        WrappedKeyData wrappedKeyData = AsciiBytes.fromPrintableAscii(typeUrl);
        return new PrimitiveKeyHolder(
                typeUrl, wrappedKeyData, variant, parameters, outputPrefixType, idRequirement);
    }
}
