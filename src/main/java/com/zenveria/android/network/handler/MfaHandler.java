/*
 * Wraps the three SMS multi-factor API calls: registering a phone number, asking for a code to be
 * sent, and checking a code. Each method first renews the auth token if the network manager
 * reports it invalid. It then reads the user id and content source slug from the last active
 * context and posts a named API call. It hands the response body to a new MfaParser and closes the
 * response in a finally block. The SMS id returned by setupSmsVerification or getSmsId has the
 * type that sendSmsCode takes as its first argument.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.Zenveria;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.network.parser.MfaParser;
import com.zenveria.android.utils.Utils;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.Response;

public class MfaHandler extends NetworkHandler {

	/**
	 * Supplies the last active context, whose user id and content source slug go out as
	 * user_context and source on every call here.
	 */
	@Inject
	transient ISettingsManager settingsManager;

	public MfaHandler(NetworkManager networkManager) {
		super(networkManager);
		// The NetworkHandler constructor's inject call is resolved for the static type
		// NetworkHandler, so this second call is the one that sets settingsManager.
		Zenveria.getComponent().inject(this);
	}

	public String setupSmsVerification(String phoneNumber) throws AuthenticationException, IOException {
		refreshToken();
		ContextId contextId = settingsManager.getLastActiveContextId();
		NetworkManager.ApiUrlHolder holder = networkManager.new ApiUrlHolder("Zenveria.MFA.SetupSMS").addAuthTokenMandatory()
				.addParam("user_context", contextId.getUserId()).addParam("source", contextId.getContentSourceSlug())
				.addParam("phoneNumber", phoneNumber);

		Response response = networkManager.openHttpPostConnection(holder, true);
		try {
			MfaParser parser = new MfaParser();
			return parser.parseSmsId(response.body().byteStream());
		} finally {
			// Closed in finally so the response is released even when the parser throws.
			Utils.close(response);
		}
	}

	public String getSmsId() throws AuthenticationException, IOException {
		refreshToken();
		ContextId contextId = settingsManager.getLastActiveContextId();
		NetworkManager.ApiUrlHolder holder = networkManager.new ApiUrlHolder("Zenveria.MFA.SendSMS").addAuthTokenMandatory()
				.addParam("user_context", contextId.getUserId()).addParam("source", contextId.getContentSourceSlug());

		Response response = networkManager.openHttpPostConnection(holder, true);
		try {
			MfaParser parser = new MfaParser();
			return parser.parseSmsId(response.body().byteStream());
		} finally {
			Utils.close(response);
		}
	}

	public boolean sendSmsCode(String smsId, String code) throws AuthenticationException, IOException {
		refreshToken();
		ContextId contextId = settingsManager.getLastActiveContextId();
		NetworkManager.ApiUrlHolder holder = networkManager.new ApiUrlHolder("Zenveria.MFA.VerifySMS").addAuthTokenMandatory()
				.addParam("user_context", contextId.getUserId()).addParam("source", contextId.getContentSourceSlug())
				.addParam("smsId", smsId).addParam("code", code);

		Response response = networkManager.openHttpPostConnection(holder, true);
		try {
			MfaParser parser = new MfaParser();
			return parser.parseSmsVerification(response.body().byteStream());
		} finally {
			Utils.close(response);
		}
	}

}
