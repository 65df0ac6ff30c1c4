package com.cysavia.foundation;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class API
{
	/**
	 * A request to be sent to the Api.
	 * Use {@link Builder} to create.
	 */
	public static class Request
	{
		private String resource;
		private String method;
		private Map<String, Object> headers;
		private Map<String, List<Object>> params;
		private String body;
		private String bodyContentType;


		protected Request(String resource, String method, Map<String, Object> headers, Map<String, List<Object>> params, String body, String bodyContentType)
		{
			this.resource = resource;
			this.method = method;
			this.headers = headers;
			this.params = params;
			this.body = body;
			this.bodyContentType = bodyContentType;
		}

		public String getBody()
		{
			return this.body;
		}

		public String getBodyContentType()
		{
			return this.bodyContentType;
		}

		public Map<String, Object> getHeaders()
		{
			return headers;
		}

		public String getMethod()
		{
			return this.method;
		}

		public Map<String, List<Object>> getParams()
		{
			return this.params;
		}

		public String getResource()
		{
			return this.resource;
		}


		/**
		 * A builder for creating a {@link Request}
		 */
		public static class Builder
		{
			private String resource;
			private String method;
			private Map<String, Object> headers;
			private Map<String, List<Object>> params;
			private String body;
			private String bodyContentType;

			/**
			 * Set the body of the request as raw json.
			 * @param json The json string data.
			 * @return This builder.
			 */
			public Builder bodyJSON(String json)
			{
				body = json;
				// Each call replaces any earlier body together with its content type.
				bodyContentType = "application/json";
				return this;
			}

			/**
			 * Build the request.
			 * @return The request.
			 */
			public Request build()
			{
				// Maps are passed without copying, so building again or changing the builder after
				// build also changes the requests already built.
				return new Request(resource, method, headers, params, body, bodyContentType);
			}

			/**
			 * Set a header for the http request.
			 * @param name The name of the header.
			 * @param value The value of the header, or null to remove the header.
			 * @return This builder.
			 */
			public Builder header(String name, Object value)
			{
				// The map is created lazily, so a request with no headers set has a null header
				// map rather than an empty one.
				if (headers == null)
				{
					headers = new HashMap<String, Object>();
				}

				// A null value removes the header, so headers never hold null values.
				if (value == null)
				{
					headers.remove(name);
				}
				else
				{
					headers.put(name, value);
				}

				return this;
			}

			/**
			 * Set the method of the resource as an enum value.
			 * @param value The method.
			 * @return This builder.
			 */
			public Builder method(Method value)
			{
				// The native side receives upper-case names, for example GET or NONE.
				method = value.name().toUpperCase();
				return this;
			}

			/**
			 * Set the method of the resource as a string.
			 * @param value The method.
			 * @return This builder.
			 */
			public Builder methodString(String value)
			{
				method = value;
				return this;
			}

			/**
			 * Add an http parameter. It is possible to call this multiple times for the same name which will result
			 * in a set of values.
			 * @param name The name of the parameter.
			 * @param value The value.
			 * @return This builder.
			 */
			public Builder param(String name, Object value)
			{
				if (params == null)
				{
					params = new HashMap<String, List<Object>>();
				}

				List<Object> paramList = params.get(name);
				if (paramList == null)
				{
					paramList = new ArrayList<Object>();
					params.put(name, paramList);
				}

				// Repeated calls for one name append, so param("a",1) followed by param("a",2)
				// gives a list of two values.
				paramList.add(value);

				return this;
			}

			/**
			 * Add a list of http parameters. This will replace any existing set of values for the name.
			 * @param name The name of the parameter.
			 * @param value The values.
			 * @return This builder.
			 */
			public Builder paramSet(String name, List<Object> value)
			{
				if (params == null)
				{
					params = new HashMap<String, List<Object>>();
				}
				// The caller's list is stored as given, so later changes to it still affect this
				// builder.
				params.put(name, value);
				return this;
			}

			/**
			 * Set all the params.
			 * @param params A map of string parameters to a list of values for the parameter.
			 * @return This builder.
			 */
			public Builder params(Map<String, List<Object>> params)
			{
				// The map replaces everything, so entries from earlier param calls are discarded,
				// and null clears all params.
				this.params = params;
				return this;
			}

			/**
			 * Set the resource for the request.
			 * @param value The resource.
			 * @return This builder.
			 */
			public Builder resource(String value)
			{
				resource = value;
				return this;
			}
		}

	}

	/**
	 * An exception carrying an api error code and details.
	 */
	public static class ApiException extends Exception
	{
		private int code;
		private String details;

		public ApiException(int code, String details)
    	{
    		// The message puts the code first, for example code 404 with details "missing" gives
    		// "404: missing".
    		super(code + ": " + details);
    		this.code = code;
    		this.details = details;
   	 	}

   	 	/**
   	 	 * Get the error code associated with this exception.
   	 	 * @return The error code.
   	 	 */
		public int getCode()
		{
			return this.code;
		}

		/**
		 * Get the details about the issue.
		 * @return The detailed description.
		 */
		public String getDetails()
		{
			return this.details;
		}
	}

	public enum Method
	{
		NONE,
		DELETE,
		GET,
		HEAD,
		OPTIONS,
		PATCH,
		POST,
		PUT,
	}

	/**
	 * The types of events that can take place on subscribed data.
	 */
	public enum EventType
	{
		NONE,
		CREATE,
		UPDATE,
		DELETE,
	}

	/**
	 * A handler for events from the subscriptions.
	 */
	public interface SubscriptionHandler
	{
	 	void OnSubscriptionUpdated(String eventJSON, EventType eventType, Object context);
	}

	/**
	 * These buffers are never set on the Java side and are left for the native library to read and
	 * write.
	 */
	private ByteBuffer nativeAPI;
	private ByteBuffer nativeHostAPI;

	static
	{
		// The library is loaded when the class is first used, so every native method below needs
		// it to have loaded.
		System.loadLibrary("RiotGamesApi");
	}

	/**
	 * Pass-through to the native init, which should run before send or subscribe.
	 */
	public void init(String key, String secret, Map<String, String> session, Context context)
	{
		nativeInit(key, secret, session, context);
	}

	public native void nativeDestroy();
	public native void nativeInit(String key, String secret, Map<String, String> session, Context context);

	private native Object nativeSend(Request request);
	private native Object nativeSubscribe(String resource, SubscriptionHandler handler);
	private native void nativeUnsubscribe(Object subscription);

	public Object send(Request request)
	{
		return nativeSend(request);
	}

	/**
	 * The returned object is the handle to pass to unsubscribe.
	 */
	public Object subscribe(String resource, SubscriptionHandler handler)
	{
		return nativeSubscribe(resource, handler);
	}

	public void unsubscribe(Object subscription)
	{
		nativeUnsubscribe(subscription);
	}
}
