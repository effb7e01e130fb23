/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package com.seltetec.nfmedia.model;

public class ResponseModel {
}
