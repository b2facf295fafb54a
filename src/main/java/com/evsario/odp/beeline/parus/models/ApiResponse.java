package com.evsario.odp.beeline.parus.models;

import org.json.JSONObject;

/**
 * The envelope of every API reply: status ("0" success, "1" error with an ErrorCode name in
 * message, other codes per call), message and value (often ciphered). Absent keys stay null.
 */
public class ApiResponse {

	private String _Status;
	private String _Message;
	private String _Value;

	public String getStatus() {
		return _Status;
	}

	public String getMessage() {
		return _Message;
	}

	public String getValue() {
		return _Value;
	}

	/**
	 * Returns null for a null object, so a failed request reaches the caller as a null response.
	 */
	public static ApiResponse createFromJsonObject(JSONObject response) {
		if (response == null)
			return null;

		ApiResponse apiResponse = new ApiResponse();
		try {
			if (!response.isNull("status"))
				apiResponse._Status = response.getString("status");

			if (!response.isNull("message"))
				apiResponse._Message = response.getString("message");

			if (!response.isNull("value"))
				apiResponse._Value = response.getString("value");
		} catch (Exception e) {
		}
		return apiResponse;
	}
}
