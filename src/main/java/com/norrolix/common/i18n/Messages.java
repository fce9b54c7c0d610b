package com.norrolix.common.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The programs' texts, from one properties bundle (com/norrolix/common/i18n/messages.properties).
 */
public class Messages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.norrolix.common.i18n.messages",
			java.util.Locale.getDefault(), Messages.class.getClassLoader());

	/** The text of key; a missing key is shown as !key!. */
	public static String getMessage(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
	}

	/** The text of key with its {0}, {1} ... placeholders filled from args. */
	public static String getMessage(String key, Object[] args) {
		return MessageFormat.format(getMessage(key), args);
	}
}
