/*
 * Turns a PermissionCode into either a CriticalPermission with localized rationale texts or a
 * plain Permission. Each builder method rejects the codes meant for the other. READ_PHONE_STATE
 * and WRITE_EXTERNAL_STORAGE are critical, and FINE_LOCATION is plain. The storage case puts a
 * shared title, set beforehand through setCsTitle, into an HTML pre-rationale.
 */
package com.zenveria.android.permission;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.phone.PhoneStateListenerRegistrator;

import javax.inject.Inject;

public class PermissionFactory {

	private static final Logger L = Logger.getLogger(PermissionFactory.class);

	/**
	 * Static, so it is shared by all instances. It stays empty until setCsTitle is called, and the
	 * storage pre-rationale then shows an empty bold title.
	 */
	private static String csTitle = "";

	@Inject
	IZenveria app;

	/**
	 * Injection fills app, which buildCritical needs for the storage case.
	 */
	PermissionFactory() {
		Zenveria.getComponent().inject(this);
	}

	static void setCsTitle(String csTitle) {
		PermissionFactory.csTitle = csTitle;
	}

	/**
	 * The rationale and its title come from context's resources, while the storage pre-rationale
	 * strings come from the injected app.
	 */
	CriticalPermission buildCritical(PermissionCode code, Context context) {
		Resources resources = context.getResources();
		switch (code) {
		case REQUEST_READ_PHONE_STATE:
			return new CriticalPermissionBuilder(Manifest.permission.READ_PHONE_STATE, code, resources.getString(R.string.permission_read_phone_state_rationale), resources.getString(R.string.permission_read_phone_state_rationale_title))
					.actionOnPermissionGrant(new ActionOnPermissionGrant() {
						@Override
						public void onPermissionGranted() {
							// The phone state listener is registered only after the grant is
							// reported.
							PhoneStateListenerRegistrator.getInstance().register();
						}
					})
					.build();

		case REQUEST_WRITE_EXTERNAL_STORAGE:

			// The title is HTML-escaped before going into markup, so characters like < or & in it
			// show as text.
			String sharedTitle = TextUtils.htmlEncode(csTitle);

			final String needsAccess = app.getString(R.string.needs_access);
			final String media = app.getString(R.string.media);
			final String chooseAllow = app.getString(R.string.choose_allow);

			// Example: title T and strings N, M, C give "<b>T</b> N <b>M</b> C", with T filled in
			// for %1$s.
			String htmlString = String.format("<b>%1$s</b> " + needsAccess + " <b>" + media + "</b> " + chooseAllow, sharedTitle);
			Spanned preRationale = Html.fromHtml(htmlString);

			return new CriticalPermissionBuilder(Manifest.permission.WRITE_EXTERNAL_STORAGE, code, resources.getString(R.string.permission_write_external_storage_rationale), resources.getString(R.string.permission_write_external_storage_rationale_title))
					.preRationale(preRationale)
					.build();

		case REQUEST_FINE_LOCATION:
			// Fine location only has a plain Permission; build covers it.
			throw new UnsupportedOperationException("Attempt to build critical permission for non-critical code");
		default:
			throw new UnsupportedOperationException("Unknown permission code");
		}
	}

	/**
	 * Static, so it needs neither injection nor a Context.
	 */
	static Permission build(PermissionCode code) {
		switch (code) {
		case REQUEST_FINE_LOCATION:
			return new Permission(Manifest.permission.ACCESS_FINE_LOCATION, code);
		case REQUEST_READ_PHONE_STATE:
		case REQUEST_WRITE_EXTERNAL_STORAGE:
			throw new UnsupportedOperationException("Attempt to build non-critical permission for critical code");
		default:
			throw new UnsupportedOperationException("Unknown permission code");
		}
	}
}
