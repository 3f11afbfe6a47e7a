package com.obtenor.utility;

import com.app.smsnix.BuildConfig;

import java.net.URLEncoder;

/**
 * Fetches the account's sender ids of one type (user, password, type: 1
 * promotional, 2 transactional) from the gateway.
 */
public class XmlSenderIds extends XMLParser {

	@Override
	protected String getUrl(String... params) {
		return BuildConfig.SERVER + "Rest/Messaging.svc/senderids?user=" + URLEncoder.encode(params[0]) + "&password=" + URLEncoder.encode(params[1])
				+ "&type=" + params[2];
	}
}
