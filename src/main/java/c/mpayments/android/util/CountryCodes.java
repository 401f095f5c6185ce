/*
 * Maps a mobile country code to a country and a dialling prefix through a fixed table that is
 * searched row by row. Both public lookups share find, so they agree on which MCCs are known and
 * return null together for any other MCC.
 */
package c.mpayments.android.util;

/**
 * Country (ISO 3166 alpha-2) and international dialling prefix (without "+") of a mobile country
 * code.
 */
public final class CountryCodes {

	/** Rows of MCC, country, dialling prefix. */
	private static final String[][] CODES = {
		{"202", "GR", "30"},
		{"204", "NL", "31"},
		{"206", "BE", "32"},
		{"208", "FR", "33"},
		{"212", "MC", "377"},
		{"213", "AD", "376"},
		{"214", "ES", "34"},
		{"216", "HU", "36"},
		{"218", "BA", "387"},
		{"219", "HR", "385"},
		{"220", "RS", "381"},
		{"222", "IT", "39"},
		{"226", "RO", "40"},
		{"228", "CH", "41"},
		{"230", "CZ", "420"},
		{"231", "SK", "421"},
		{"232", "AT", "43"},
		{"234", "GB", "44"},
		{"235", "GB", "44"},
		{"238", "DK", "45"},
		{"240", "SE", "46"},
		{"242", "NO", "47"},
		{"244", "FI", "358"},
		{"246", "LT", "370"},
		{"247", "LV", "371"},
		{"248", "EE", "372"},
		{"250", "RU", "7"},
		{"255", "UA", "380"},
		{"257", "BY", "375"},
		{"259", "MD", "373"},
		{"260", "PL", "48"},
		{"262", "DE", "49"},
		{"268", "PT", "351"},
		{"270", "LU", "352"},
		{"272", "IE", "353"},
		{"276", "AL", "355"},
		{"278", "MT", "356"},
		{"280", "CY", "357"},
		{"284", "BG", "359"},
		{"286", "TR", "90"},
		{"293", "SI", "386"},
		{"294", "MK", "389"},
		{"297", "ME", "382"},
		{"302", "CA", "1"},
		{"310", "US", "1"},
		{"311", "US", "1"},
		{"334", "MX", "52"},
		{"404", "IN", "91"},
		{"405", "IN", "91"},
		{"410", "PK", "92"},
		{"415", "LB", "961"},
		{"416", "JO", "962"},
		{"418", "IQ", "964"},
		{"419", "KW", "965"},
		{"420", "SA", "966"},
		{"422", "OM", "968"},
		{"424", "AE", "971"},
		{"425", "IL", "972"},
		{"426", "BH", "973"},
		{"427", "QA", "974"},
		{"440", "JP", "81"},
		{"441", "JP", "81"},
		{"450", "KR", "82"},
		{"452", "VN", "84"},
		{"454", "HK", "852"},
		{"460", "CN", "86"},
		{"502", "MY", "60"},
		{"505", "AU", "61"},
		{"510", "ID", "62"},
		{"515", "PH", "63"},
		{"520", "TH", "66"},
		{"525", "SG", "65"},
		{"530", "NZ", "64"},
		{"602", "EG", "20"},
		{"603", "DZ", "213"},
		{"604", "MA", "212"},
		{"605", "TN", "216"},
		{"621", "NG", "234"},
		{"639", "KE", "254"},
		{"655", "ZA", "27"},
		{"722", "AR", "54"},
		{"724", "BR", "55"},
		{"730", "CL", "56"},
		{"732", "CO", "57"},
	};

	/**
	 * The class holds only static lookups, so no instances are made.
	 */
	private CountryCodes() {
	}

	/**
	 * Compares each row's MCC with the decimal text of mcc and returns the first matching row; a
	 * negative or unlisted value such as 999 finds nothing.
	 */
	private static String[] find(int mcc) {
		String key = String.valueOf(mcc);
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i][0].equals(key)) {
				return CODES[i];
			}
		}
		// A null row here makes both public getters return null instead of throwing.
		return null;
	}

	/** The ISO country of the MCC, or null when unknown. */
	public static String getCountryForMcc(int mcc) {
		String[] row = find(mcc);
		// Several MCCs share one country, so both getCountryForMcc(234) and getCountryForMcc(235)
		// return "GB".
		return row == null ? null : row[1];
	}

	/** The dialling prefix of the MCC's country without "+", or null when unknown. */
	public static String getPrefix(int mcc) {
		String[] row = find(mcc);
		// Prefixes are not unique either: 302 and 310 both give "1", so a prefix cannot be mapped
		// back to one country. For 262 this returns "49".
		return row == null ? null : row[2];
	}

	/** Same as getPrefix. */
	public static String getPhonePrefix(int mcc) {
		return getPrefix(mcc);
	}
}
