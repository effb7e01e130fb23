/*
 * Parses a JSON array from the file whose path arrives as the result string, producing one entity
 * per element. The element class comes from the concrete subclass's generic superclass. Each
 * element is created through its no-argument constructor and then fills itself through
 * readFromJson. File, instantiation and I/O failures become an AppException with
 * ParserJsonException status.
 */
package com.seltetec.http.net;

import com.google.gson.stream.JsonReader;
import com.seltetec.http.entities.BaseEntity;
import com.seltetec.http.net.AppException.ExceptionStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

public abstract class JsonArrayCallBack<T extends BaseEntity> extends AbstractCallBack<ArrayList<T>> {

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<T> bindData(String result) throws AppException {
		ArrayList<T> list = null;
		try {
			// path is inherited from AbstractCallBack and is checked before any file is opened.
			if (path == null)
				throw new AppException(ExceptionStatus.ParameterException,
						"you should set path when you use JsonArrayCallBack");

			// This requires the runtime class to extend JsonArrayCallBack directly with a concrete
			// type argument, as in new JsonArrayCallBack<Item>(){}. Otherwise the cast to
			// ParameterizedType or to Class fails.
			ParameterizedType type = (ParameterizedType) this.getClass()
					.getGenericSuperclass();
			Class<T> clazz = (Class<T>) type.getActualTypeArguments()[0];

			FileReader fr = new FileReader(new File(result));
			JsonReader reader = new JsonReader(fr);
			try {

			list = new ArrayList<T>();
			reader.beginArray();
			while (reader.hasNext()) {
				// The entity class needs an accessible no-argument constructor, or newInstance
				// throws.
				T entity = clazz.newInstance();
				entity.readFromJson(reader);
				list.add(entity);
			}
			reader.endArray();
			} finally {
			// Reached on success and on an exception, so the reader is always closed.
			reader.close();
			}
		} catch (FileNotFoundException e) {
			throw new AppException(ExceptionStatus.ParserJsonException, e.getMessage());
		} catch (InstantiationException e) {
			throw new AppException(ExceptionStatus.ParserJsonException, e.getMessage());
		} catch (IllegalAccessException e) {
			throw new AppException(ExceptionStatus.ParserJsonException, e.getMessage());
		} catch (IOException e) {
			throw new AppException(ExceptionStatus.ParserJsonException, e.getMessage());
		}

		return list;
	}
}
