package com.htc.magnet.android.console;

import com.htc.magnet.android.vita.core.json.JsonFactory;
import com.htc.magnet.android.vita.core.json.JsonObject;
import com.htc.magnet.android.vita.core.log.Logger;
import com.htc.magnet.android.vita.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class MessageRequest.
 * 
 */
public class MessageRequest {
	
	/** The Constant TAG. */
	private static final String TAG = "MessageRequest";
	
	/** The Constant KEY_VERB. */
	private static final String KEY_VERB = "verb";
	
	/** The Constant KEY_RESOURCE. */
	private static final String KEY_RESOURCE = "resource";
	
	/** The Constant KEY_HEADER. */
	private static final String KEY_HEADER = "header";
	
	/** The Constant KEY_BODY. */
	private static final String KEY_BODY = "body";

	/**
	 * Apart from mMessage, every field starts non-null (empty text, empty map, Get), so a request
	 * that fails to parse still gives usable values.
	 */
	private String mMessage;
	private String mBody = "";
	private Map<String, String> mHeader = new HashMap<String, String>();
	private String mResource = "";
	private MessageRequestVerb mVerb = MessageRequestVerb.Get;

	/**
	 * The Enum MessageRequestVerb.
	 */
	public enum MessageRequestVerb {
		/** Get. */
		Get, 
		/** Head. */
		Head, 
		/** Post. */
		Post, 
		/** Put. */
		Put, 
		/** Delete. */
		Delete
	}

	/**
	 * Gets the body.
	 *
	 * @return the body
	 */
	public String getBody() {
		return mBody;
	}

	/**
	 * Gets the header.
	 *
	 * @return the header
	 */
	public Map<String, String> getHeader() {
		return mHeader;
	}

	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * Gets the resource.
	 *
	 * @return the resource
	 */
	public String getResource() {
		return mResource;
	}

	/**
	 * Gets the verb.
	 *
	 * @return the verb
	 */
	public MessageRequestVerb getVerb() {
		return mVerb;
	}

	/**
	 * Parses a message request from its JSON text.
	 *
	 * @param message the message
	 * @return the message request
	 */
	public static MessageRequest parse(String message) {
		MessageRequest request = new MessageRequest();
		// The raw text is stored before any check, so getMessage returns the input even when it is
		// blank or not valid JSON.
		request.mMessage = message;

		if (StringUtils.isNullOrWhiteSpace(message))
			return request;

		JsonObject jsonObj = JsonFactory.getInstance().getJsonObject(message);
		if (jsonObj == null) {
			Logger.getInstance(TAG).error(
					String.format("Can not parse message request. Message: %s",
							message));
			return request;
		}

		// A missing or unrecognised verb becomes Get.
		request.mVerb = parseVerb(jsonObj.parseString(KEY_VERB));

		String resource = jsonObj.parseString(KEY_RESOURCE);
		// A blank resource or body keeps the default empty string rather than null.
		if (!StringUtils.isNullOrWhiteSpace(resource)) {
			request.mResource = resource;
		}

		// The header is replaced even when absent, because parseHeader returns an empty map for
		// null.
		request.mHeader = parseHeader(jsonObj.parseJsonObject(KEY_HEADER));

		String body = jsonObj.parseString(KEY_BODY);
		if (!StringUtils.isNullOrWhiteSpace(body)) {
			request.mBody = body;
		}

		return request;
	}

	/**
	 * Parses the header.
	 *
	 * @param headerObj the header obj
	 * @return the map
	 */
	private static Map<String, String> parseHeader(JsonObject headerObj) {
		Map<String, String> header = new HashMap<String, String>();

		if (headerObj == null) {
			return header;
		}

		// Entries whose key or value is blank are dropped.
		for (String key : headerObj.allKeys()) {
			if (StringUtils.isNullOrWhiteSpace(key))
				continue;

			String value = headerObj.parseString(key);

			if (StringUtils.isNullOrWhiteSpace(value))
				continue;

			header.put(key, value);
		}

		return header;
	}

	/**
	 * Parses the verb.
	 *
	 * @param verb the verb
	 * @return the message request verb
	 */
	private static MessageRequestVerb parseVerb(String verb) {
		MessageRequestVerb result = MessageRequestVerb.Get;

		if (StringUtils.isNullOrWhiteSpace(verb))
			return result;

		for (MessageRequestVerb element : MessageRequestVerb.values()) {
			// The match ignores case, so "POST" and "post" both give Post.
			if (element.toString().equalsIgnoreCase(verb)) {
				result = element;
				break;
			}
		}

		return result;
	}

	/**
	 * Put header if not null and not white space.
	 *
	 * @param key the key
	 * @param value the value
	 * @return the message request
	 */
	MessageRequest putHeaderIfNotNullAndNotWhiteSpace(String key, String value) {
		// mHeader is checked because setHeader can store null.
		if (!StringUtils.isNullOrWhiteSpace(key)
				&& !StringUtils.isNullOrWhiteSpace(value) && mHeader != null) {
			mHeader.put(key, value);
		}
		return this;
	}

	/**
	 * Sets the body.
	 *
	 * @param body the body
	 * @return the message request
	 */
	MessageRequest setBody(String body) {
		// This setter, unlike parse, can store null or blank text.
		mBody = body;
		return this;
	}

	/**
	 * Sets the header.
	 *
	 * @param header the header
	 * @return the message request
	 */
	MessageRequest setHeader(Map<String, String> header) {
		mHeader = header;
		return this;
	}

	/**
	 * Sets the message.
	 *
	 * @param message the message
	 * @return the message request
	 */
	MessageRequest setMessage(String message) {
		mMessage = message;
		return this;
	}

	/**
	 * Sets the resource.
	 *
	 * @param resource the resource
	 * @return the message request
	 */
	MessageRequest setResource(String resource) {
		mResource = resource;
		return this;
	}

	/**
	 * Sets the verb.
	 *
	 * @param verb the verb
	 * @return the message request
	 */
	MessageRequest setVerb(MessageRequestVerb verb) {
		mVerb = verb;
		return this;
	}

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		JsonObject headerJsonObject = JsonFactory.getInstance()
				.createJsonObject();
		// This requires mHeader to be non-null. Blank entries are skipped just as parseHeader
		// skips them, so a parse of this output yields the same header set.
		for (String key : mHeader.keySet()) {
			if (!StringUtils.isNullOrWhiteSpace(key)
					&& !StringUtils.isNullOrWhiteSpace(mHeader.get(key))) {
				headerJsonObject.put(key, mHeader.get(key));
			}
		}

		return JsonFactory.getInstance().createJsonObject()
				.put(KEY_BODY, mBody).put(KEY_HEADER, headerJsonObject)
				.put(KEY_RESOURCE, mResource).put(KEY_VERB, mVerb.toString())
				.toString();
	}
}
