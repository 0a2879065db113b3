/*
 * Builds two JSON array strings that describe consent storage keys and returns each through the
 * inherited a method under a flag name. getConsentJsonString lists 18 keys, each as an object
 * whose bk and sk both hold the key name, plus a numeric type. getFullConsentCheckMap lists two
 * pairs of a key and the value to match.
 */
package app.util;

public final class ConsentParams extends ads_mobile_sdk.yu {

    public ConsentParams(ConsentBase rcClient) {
        super(rcClient);
    }

    public final String getConsentJsonString() {
        ConsentList jsonArray = new ConsentList();

        jsonArray.add(buildConsentEntry(2, "IABTCF_AddtlConsent"));
        jsonArray.add(buildConsentEntry(4, "IABConsent_CMPPresent"));
        jsonArray.add(buildConsentEntry(3, "IABTCF_CmpSdkID"));
        jsonArray.add(buildConsentEntry(2, "IABConsent_ConsentString"));
        jsonArray.add(buildConsentEntry(3, "IABTCF_gdprApplies"));
        jsonArray.add(buildConsentEntry(2, "IABGPP_HDR_GppString"));
        jsonArray.add(buildConsentEntry(2, "IABGPP_GppSID"));
        jsonArray.add(buildConsentEntry(3, "gad_has_consent_for_cookies"));
        jsonArray.add(buildConsentEntry(2, "IABConsent_ParsedPurposeConsents"));
        jsonArray.add(buildConsentEntry(2, "personalized_ad_status"));
        jsonArray.add(buildConsentEntry(3, "IABTCF_PolicyVersion"));
        jsonArray.add(buildConsentEntry(2, "IABUSPrivacy_String"));
        jsonArray.add(buildConsentEntry(2, "IABTCF_PurposeConsents"));
        jsonArray.add(buildConsentEntry(3, "gad_rdp"));
        jsonArray.add(buildConsentEntry(2, "IABConsent_SubjectToGDPR"));
        jsonArray.add(buildConsentEntry(2, "IABTCF_TCString"));
        jsonArray.add(buildConsentEntry(2, "IABConsent_ParsedVendorConsents"));
        jsonArray.add(buildConsentEntry(2, "UMP_eids"));
        
        // The array text goes to a with the key gads:sp:json_string and the result is cast to
        // String, so a must return a String for this key.
        return (String) a("gads:sp:json_string", jsonArray.toString(), ads_mobile_sdk.ao.a$5);
    }

    public final String getFullConsentCheckMap() {
        ConsentList jsonArray = new ConsentList();

        JsonRecord jsonObject = new JsonRecord();
        // Each entry names a key, the string value to match and a value type of 1; here
        // gad_has_consent_for_cookies is matched against 0 and IABTCF_gdprApplies against 1.
        jsonObject.put("consent_key", "gad_has_consent_for_cookies");
        jsonObject.put("consent_value_match", "0");
        jsonObject.put("consent_value_type", Integer.valueOf(1));
        jsonArray.add(jsonObject);

        jsonObject = new JsonRecord();
        jsonObject.put("consent_key", "IABTCF_gdprApplies");
        jsonObject.put("consent_value_match", "1");
        jsonObject.put("consent_value_type", Integer.valueOf(1));
        jsonArray.add(jsonObject);
        
        return (String) a("gads:full_consent_check_map", jsonArray.toString(), ads_mobile_sdk.ao.a$5);
    }

    public static JsonRecord buildConsentEntry(int consentValueType, String fieldName) {
        JsonRecord jsonObject = new JsonRecord();
        jsonObject.put("bk", fieldName);
        jsonObject.put("sk", fieldName);
        int rawType;
        // The type code is the argument minus 2: 1 gives -1, 2 gives 0, 3 gives 1, 4 gives 2; for
        // example buildConsentEntry(3, "gad_rdp") gives bk and sk of gad_rdp with type 1. Any
        // other argument throws NullPointerException, and this class only passes 2, 3 or 4.
        switch (consentValueType) {
            case 1:
                rawType = -1;
                break;
            case 2:
                rawType = 0;
                break;
            case 3:
                rawType = 1;
                break;
            case 4:
                rawType = 2;
                break;
            default:
                throw new NullPointerException();
        }
        jsonObject.put("type", Integer.valueOf(rawType));
        return jsonObject;
    }
}
