/*
 * Maps plain model objects to and from JSON and HTTP parameters by reflecting over the fields
 * declared on the model's class. Reading JSON goes through setDataToModel, which fills String,
 * int, boolean and double fields from JSONUtil's getters. Writing goes through getFieldVaule,
 * which also handles byte and float and returns null for every other type, so such fields are left
 * out. The three writers (JSON object, POST pairs and GET query string) share one escapeList
 * filter that skips fields by exact name.
 */
package com.seltetec.common.utils;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflectUtil {
	private static final String TAG = "ReflectUtil";
    public static void reflectJSONObjectToModel(JSONObject jsonObject, Object model) {
        if (jsonObject == null || model == null) {
            return;
        }
        // getDeclaredFields excludes inherited fields, so values held in a superclass are neither
        // read nor written.
        Field allFields[] = model.getClass().getDeclaredFields();
        for (Field field : allFields) {
            setDataToModel(model, field,jsonObject);
        }
    }

    private static void setDataToModel(Object model, Field field, JSONObject jsonObject ) {
        String fieldName = field.getName();
        String fieldType = field.getType().getName();
        // Allows private fields to be written; without it field.set throws IllegalAccessException.
        field.setAccessible(true);
       
        try {
            // Type names are matched exactly, so a field typed long, Long or a nested model is
            // passed over.
            if (isStringType(fieldType)) {
       		 	String value = JSONUtil.getString(jsonObject, fieldName);
       		 	if (value != null) {
       		 		field.set(model, value);
       		 	}
            } else if(isIntegerType(fieldType)){
            	int value = JSONUtil.getInt(jsonObject, fieldName);
            	// JSONUtil.getInt reports a missing key as -1, so a JSON value of -1 leaves the
            	// field at its current value; doubles behave the same way below.
            	if (value != -1) {
            		field.set(model,value);
            	}
            } else if(isBooleanType(fieldType)){
            	Boolean value = JSONUtil.getBoolean(jsonObject, fieldName);
                if (value != null) {
            		field.set(model,value);
            	}
            } else if(isDoubleType(fieldType)){
                double value = JSONUtil.getDouble(jsonObject, fieldName);
                if (value != -1) {
                    field.set(model,value);
                }
            }
		} catch (Exception e) {
			// A failure, such as a final field, is logged and skips only that field; the loop goes
			// on with the remaining fields.
			LogUtil.e(TAG, "setDataToModel: "+e+" model is  "+model+"  fieldName is  "+fieldName +" fieldType is "+fieldType);
		}
        
    }

    public static JSONObject reflectModelToJSONObject(Object model) {
    	return reflectModelToJSONObject(model,null);
    }
    public static JSONObject reflectModelToJSONObject(Object model,List<String> escapeList) {
		if (model == null) {
			return null;
		}
        Field[] allFields = model.getClass().getDeclaredFields();
        JSONObject jsonObject = new JSONObject();

        for (Field field : allFields) {
        	// escapeList holds field names to omit; null keeps every field.
        	if (escapeList == null || !escapeList.contains(field.getName())) {
				Object obj = getFieldVaule(model, field);
				if (obj != null) {
					try {
						jsonObject.put(field.getName(), obj);
					} catch (JSONException e) {
						LogUtil.e(TAG, "reflectModelToJSONObject, JSONException, e=" + e.toString());
						// One failed put discards the whole object. For example, a double field
						// holding NaN makes org.json throw, and the method returns null.
						return null;
					}
				}
			}
        }

        return jsonObject;
    }

    private static Object getFieldVaule(Object obj, Field field) {
    	String fieldType = field.getType().getName();
        field.setAccessible(true);
        Object objam = null;
        try {
            if (isStringType(fieldType)) {
                // field.get boxes primitives, so these casts only narrow the Object; a null
                // reference field gives null, and callers then drop it.
                objam = (String) field.get(obj);
            } else if (isIntegerType(fieldType)) {
                objam = (Integer) field.get(obj);
            } else if (isBooleanType(fieldType)) {
                objam = (Boolean) field.get(obj);
            } else if (isDoubleType(fieldType)) {
                objam = (Double) field.get(obj);
            } else if (isByteType(fieldType)) {
                objam = (Byte) field.get(obj);
            } else if (isFloatType(fieldType)) {
                objam = (Float) field.get(obj);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getFieldVaule: "+e+" obj is  "+obj+"  fieldName is  "+field.getName() +" fieldType is "+fieldType);
        }
        return objam;
    }
    
    private static boolean isFloatType(String fieldType) {
        return fieldType.equals("float") || fieldType.equals("java.lang.Float");
    }
	
    private static boolean isByteType(String fieldType) {
        return fieldType.equals("byte") || fieldType.equals("java.lang.Byte");
    }
    
    private static boolean isDoubleType(String fieldType) {
        return fieldType.equals("double") || fieldType.equals("java.lang.Double");
    }

    private static boolean isBooleanType(String fieldType) {
        return fieldType.equals("boolean") || fieldType.equals("java.lang.Boolean");
    }

    private static boolean isIntegerType(String fieldType) {
        return fieldType.equals("int") || fieldType.equals("java.lang.Integer");
    }

    private static boolean isStringType(String fieldType) {
        return fieldType.equals("java.lang.String");
    }

    /**
     * Retained at runtime so reflection can read it from fields; value() carries a tag string, and
     * the two constants are declared alongside it.
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @Target({ ElementType.FIELD })
    public static @interface Sign {
        String SIGN_TYPE_ENCRYPT = "encrypt";
        String SIGN_CAN_NOT_INIT_BY_JSON = "CAN_NOT_INIT_BY_JSON";
        String value();
    }
    
	public static ArrayList<BasicNameValuePair> getPostParamBody(Object model) {
		return getPostParamBody(model,null);
	}
	
    public static ArrayList<BasicNameValuePair> getPostParamBody(Object model,List<String> escapeList) {
		if (model == null) {
			return null;
		}
        Field[] allFields = model.getClass().getDeclaredFields();
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        for (Field field : allFields) {
        	if (escapeList == null || !escapeList.contains(field.getName())) {
				Object obj = getFieldVaule(model, field);
				if (obj != null) {
					// Values go in as plain toString text, without the URL encoding that
					// getGetParamStr applies.
					nameValuePairs.add(new BasicNameValuePair(field.getName(), obj.toString()));
				}
			}
        }

        return nameValuePairs;
    }

	public static String getGetParamStr(Object model) {
		return getGetParamStr(model,null);
	}
	
    public static String getGetParamStr(Object model,List<String> escapeList) {
        Field[] allFields = model.getClass().getDeclaredFields();
        String paramStr = "";

        for (Field field : allFields) {
        	if (escapeList == null || !escapeList.contains(field.getName())) {
				Object obj = getFieldVaule(model, field);
				if (obj != null) {
					// Names are concatenated as is and values are URL encoded as UTF-8; e.g. a=1 and
					// b=x give "a=1&b=x".
					paramStr += field.getName() + "=" + encodeParam(obj.toString()) + "&";
				}
			}
        }
        
        // Drops the single trailing separator; if no field qualified, the result is an empty
        // string.
        if (paramStr.endsWith("&")) {
        	paramStr = paramStr.substring(0, paramStr.length() - 1);
        }

        return paramStr;
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it did, the value would pass through unencoded.
            return value;
        }
    }
}
