package com.obtenor.utility;

import com.app.smsnix.BuildConfig;

/**
 * Fetches the account's sender ids of one type (user, password, type: 1
 * promotional, 2 transactional) from the gateway.
 */
public class XmlSenderIds extends XMLParser {

	@Override
	protected String getUrl(String... params) {
		return BuildConfig.SERVER + "Rest/Messaging.svc/senderids?user=" + params[0] + "&password=" + params[1]
				+ "&type=" + params[2];
	}
}
