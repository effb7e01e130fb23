/*
 * Base for entities that fill their own fields from a streaming JsonReader.
 */
package com.seltetec.http.entities;

import com.google.gson.stream.JsonReader;
import com.seltetec.http.net.AppException;

public abstract class BaseEntity {

	public abstract void readFromJson(JsonReader reader) throws AppException;
}
