package com.seltetec.vobilesyncapi.utilities.configurations;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQuery.VobileSyncQueryParameterValue;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Specialized parser class for creating {@link com.seltetec.vobilesyncapi.utilities.configurations.ServiceConfiguration} objects from configuration files.
 * <p>It supports only version 2.1 files.
 */
public final class ConfigurationParser {
	/**
	 * Callback interface for notifying when configuration parsing is done.
	 * The interface will report errors or an instance of {@link com.seltetec.vobilesyncapi.utilities.configurations.ServiceConfiguration}
	 * if the operation was successful.
	 */
	public interface ParseCallback {
		/**
		 * Called when the parser is done and result is valid {@link com.seltetec.vobilesyncapi.utilities.configurations.ServiceConfiguration}.
		 * @param configuration valid {@link com.seltetec.vobilesyncapi.utilities.configurations.ServiceConfiguration} object if operation was successful or null otherwise
		 * @param error error object indicating possible problems that could've occurred while parsing or null
		 */
		void onResult(ServiceConfiguration configuration, VobileSyncError error);
	}
	
	private static String abortMessage = "ABORT_PARSING";
	
	ParseCallback prsCallback;
	
	/**
	 * This method performs parsing of configuration files, inputs or resources.
	 * @param	input		Input stream pointing to a version 2.1 configuration file
	 * @param	callback	Callback interface for notifying when parsing is done
	 */
	public final void parse(InputStream input, ParseCallback callback) {
		// A null stream is reported at once, before the callback is stored for the rest of the
		// parse.
		if(input == null) {
			callback.onResult(null, new VobileSyncError(VobileSyncErrorCode.VobileSyncConfURLNotFound, "Configuration file cannot be found."));
			return;
		}
		// The handler reports through this field, so it must be set before parsing starts.
		prsCallback = callback;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			// external entities are not resolved, where the reader supports turning them off
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			// Only endElement of the Configuration element calls the callback on success; a
			// document without that element is reported as an error when the document ends.
			xmlReader.setContentHandler(new ConfigurationHandler());
			xmlReader.parse(new InputSource(input));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			VobileSyncError error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfURLNotFound, "Configuration file cannot be found.");
			prsCallback.onResult(null, error);
		} catch (SAXException e) {
			e.printStackTrace();
			String x = e.getMessage();
			// A fatal error from the handler is rethrown with this marker message, and then no
			// error is reported here, so a malformed file may end without any callback call.
			if(!x.equals(abortMessage)) {
				VobileSyncError error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfFileParsingError, e.getLocalizedMessage());
				prsCallback.onResult(null, error);
			}
		}  catch (MalformedURLException e) {
			e.printStackTrace();
			VobileSyncError error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfURLNotFound, "Configuration file cannot be found.");
			prsCallback.onResult(null, error);
		} catch (IOException e) {
			e.printStackTrace();
			VobileSyncError error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfURLNotFound, "Configuration file cannot be found.");
			prsCallback.onResult(null, error);
		}
	}
	
	final class ConfigurationHandler extends DefaultHandler {
		// current state while parsing
		private ServiceConfiguration configuration;
		private QueryConfiguration query;
		private HintSourceConfiguration hintSource;
		private StringBuffer text;
		private String majorVersion;
		private String minorVersion;
		
		private ConfigurationParser parser;
		ConfigurationHandler() {
			super();
			parser = ConfigurationParser.this;
		}
		
		// all tags that can be present in a configuration file
		private String configurationTag = "Configuration";
		private String majorVersionTag = "MajorVersion";
		private String minorVersionTag = "MinorVersion";
		private String serviceHostTag = "ServiceHost";
		private String servicePortTag = "ServicePort";
		private String serviceSslPortTag = "ServiceSSLPort";
		private String allowLogsTag = "AllowLogs";
		
		private String queryTag = "Query";
		private String typeTag = "Type";
		private String imageTypeValue = "image";
		private String videoTypeValue = "video";
		private String audioTypeValue = "audio";
		private String audiovisualTypeValue = "audiovisual";
		private String liveModeTag = "LiveMode";
		private String cameraIdTag = "CameraID";
		private String durationTag = "Duration";
		private String useHintsTag = "UseHints";
		private String allowSyncTag = "AllowSync";
		private String syncAdjustTag = "SyncAdjust";
		private String trueValue = "true";
		private String falseValue = "false";

		private String hintSourceTag = "HintSource";
		private String sourceTag = "Source";
		private String sourceAuthNameTag = "SourceAuthName";
		private String sourceAuthPassTag = "SourceAuthPass";
		
		private String absThreshTag = "abs_thresh";
		private String incThreshTag = "inc_thresh";
		private String relThreshTag = "rel_thresh";
		private String weaThreshTag = "wea_thresh";
		private String minSampleTag = "min_sample";
		private String maxSampleTag = "max_sample";
		private String dataEncryptedTag = "data_encripted";
		
		/**
		 * Elements are matched by localName, which the reader only fills in when it is
		 * namespace-aware. An already open Configuration, Query or HintSource is kept rather than
		 * replaced, so a nested repeat adds to the same object.
		 */
		public final void startElement(String uri, String localName, String qName, Attributes attributes) {
			if(localName.equals(configurationTag)) { // create new instance for configuration
				if(this.configuration == null)
					this.configuration = ServiceConfiguration.createDefault();
			} else if(localName.equals(queryTag)) { // create new instance of Query item
				if(this.query == null)
					this.query = QueryConfiguration.createDefault();
			} else if(localName.equals(hintSourceTag)) { // create new instance of HintSource item
				if(this.hintSource == null) {
					this.hintSource = HintSourceConfiguration.createDefault();
				}
			}
		}
		
		/**
		 * Chunks are appended as they come; the whole text is trimmed once the element ends.
		 */
		public final void characters(char[] ch, int start, int length) {
			if(this.text == null) {
				this.text = new StringBuffer();
			}
			this.text.append(ch, start, length);
		}
		
		/**
		 * The buffer is reset after every end tag, so each value only holds the text since the
		 * previous end tag. An element with no text reads as an empty value.
		 */
		public final void endElement(String uri, String localName, String qName) throws SAXException {
			this.text = new StringBuffer(this.text == null ? "" : this.text.toString().trim());
			if(localName.equals(configurationTag)) {
				VobileSyncError error = null;
				// we're done parsing the configuration, let's compile everything
				if(this.configuration != null) {
					// check for versions
					if(this.majorVersion != null && this.majorVersion.equals("2")) {
						if(this.minorVersion != null && this.minorVersion.equals("1")) {
							// if we're good up unto now, let's look at more details now
							if(this.configuration != null && this.configuration.queries.size() != 0) {
								// If every query uses hints, host and ports are not checked.
								boolean blnCheck = false;
								// host and ports are only checked if at least one query does not use hints
								for(QueryConfiguration tmpQuery : this.configuration.queries.values()) {
									if(tmpQuery.useHints == false) {
										blnCheck = true;
										break;
									}
								}
								if(blnCheck) {
									if(this.configuration.host == null || this.configuration.host.length() == 0) {
										error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfHostOrPortError, "Host invalid.");
									} else if(this.configuration.port <= 0 || this.configuration.sslPort <= 0) {
										error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfHostOrPortError, "Ports invalid.");
									}
								}
								if(error == null) {
									// let's check for hint availability in the queries that require it
									boolean hasQueriesWithHints = false;
									for(QueryConfiguration tmpQuery : this.configuration.queries.values()) {
										if(tmpQuery.useHints) {
											// Hint lists are keyed by type. Query type audio with
											// hints was renamed to audio-using-hints when the
											// Query element closed, matching the hint source type.
											ArrayList<HintSourceConfiguration> hints = this.configuration.getHintSources(tmpQuery.type);
											if(hints == null) {
												error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfHintSourceNotAvailable, "Hint source not available.");
											} else {
												for(HintSourceConfiguration tmpHint : hints)  {
													if(tmpHint == null || tmpHint.source == null || tmpHint.source.length() == 0) {
														error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfHintSourceNotAvailable, "Hint source not available.");
														break;
													}
												}
											}
											hasQueriesWithHints = true;
											if(error != null)
												break;
										}
									}
									if(error == null) {
										// if all queries that require hints have a source we should still check for consistency
										if(hasQueriesWithHints == false && this.configuration.hintSources.size() > 0) {
											error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfInvalidHintSource, "Hint sources should'nt be available if none of the queries are using hints.");
										} else {
											// check for consistency of hint sources declared
											for(ArrayList<HintSourceConfiguration> tmpHint : this.configuration.hintSources.values()) {
												// Per type, at most two sources are allowed, and two
												// must differ in livemode, for example one Live and
												// one NonLive.
												if(tmpHint.size() > 2) {
													error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfInvalidHintSource, "There shouldn't be more than 2 hint sources for the same type.");
													break;
												} else if(tmpHint.size() == 2) {
													if(tmpHint.get(0).liveMode.equals(tmpHint.get(1).liveMode)) {
														error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfInvalidHintSource, "There shouldn't be the same livemode value for both hint sources of the same type.");
														break;
													}
												} else if(tmpHint.size() == 1) {
													// A single source without livemode takes the
													// livemode of its hint-using query. Query livemode
													// defaults to Both, so this only fails when no such
													// query exists.
													if(tmpHint.get(0).liveMode == VobileSyncQueryParameterValue.Undefined) {
														// livemode not found in hint source for this given type. let's look for it in its query counterpart
														QueryConfiguration tmpQuery = this.configuration.getQuery(tmpHint.get(0).type);
														if(tmpQuery != null && tmpQuery.useHints)
															tmpHint.get(0).liveMode = tmpQuery.liveMode;
														if(tmpHint.get(0).liveMode == VobileSyncQueryParameterValue.Undefined) {
															error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfInvalidHintSource, "Livemode value not available in hint source.");
															break;
														}
													}
												}
											}
											if(error == null) {
												// some extra check for audiovisual definitions. we do this now that the queries and hint sources have been set
												if(this.configuration.getQuery(VobileSyncQueryType.VobileSyncQueryTypeVideoAndAudio) != null) {
													QueryConfiguration videoQuery = this.configuration.getQuery(VobileSyncQueryType.VobileSyncQueryTypeVideo);
													QueryConfiguration audioQuery = this.configuration.getQuery(VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints);
													if(videoQuery == null || audioQuery == null) {
														error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfNoQuery, "Audiovisual query type is specified, but either video or audiohint or both queries are not available in the configuration.");
													}
												}
											}
										}
									}
								}
							} else {
								error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfNoQuery, "No queries are specified in this configuration.");
							}
						} else {
							error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfVersionError, "Minor version not match.");
						} // end minor version
					} else {
						error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfVersionError, "Major version not match.");
					} // end major version
					// The result is reported only once the version and consistency checks are
					// finished, inside the Configuration end tag.
					if(error == null)
						parser.prsCallback.onResult(this.configuration, null);
					else
						parser.prsCallback.onResult(null, error);
				}
			} else if(localName.equals(majorVersionTag)) { // version might be needed, let's retrieve it now
				this.majorVersion = this.text.toString();
			} else if(localName.equals(minorVersionTag)) {
				this.minorVersion = this.text.toString();
			} else if(localName.equals(serviceHostTag)) { // retrieve and set host
				if(this.configuration != null) {
					this.configuration.host = this.text.toString();
				}
			} else if(localName.equals(servicePortTag)) { // retrieve and set port
				if(this.configuration != null) {
					try {
						// Unparsable numbers are ignored and the default is kept; Duration is the
						// one exception and falls back to 0.
						this.configuration.port = Integer.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			} else if(localName.equals(serviceSslPortTag)) { // retrieve and set port
				if(this.configuration != null) {
					try {
						this.configuration.sslPort = Integer.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			} else if(localName.equals(allowLogsTag)) { // retrieve and set global access to logging
				String tmpValue = this.text.toString();
				if(this.configuration != null) {
					// Only the exact lowercase "false" switches logging off; any other text keeps
					// the default.
					if(tmpValue.equals(this.falseValue))
						this.configuration.allowLogs = false;
				}
			} else if(localName.equals(queryTag)) { // done with this Query item, add it to the configuration
				if(this.configuration != null && this.query != null) {
					// Audio queries that use hints get their own type, so this rename needs
					// UseHints to come before the closing Query tag.
					if(this.query.useHints && this.query.type == VobileSyncQueryType.VobileSyncQueryTypeAudio) { // query needs to be normalized to take hints into account
						this.query.type = VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints;
					}
					// Queries of invalid type are dropped silently. A second query of the same
					// type replaces the first.
					if(VobileSyncQuery.isValidType(this.query.type)) {
						this.configuration.queries.put(this.query.type, this.query);
					} // let's add this new query to the main configuration
					this.query = null;
				}
			} else if(localName.equals(typeTag)) { // retrieve and set type data for either Query or HintSource
				// A Type element sets both a query and a hint source if both happen to be open.
				if(this.query != null) {
					if(this.text.toString().equals(this.imageTypeValue)) {
						this.query.type = VobileSyncQueryType.VobileSyncQueryTypeImage;
					} else if(this.text.toString().equals(this.videoTypeValue)) {
						this.query.type = VobileSyncQueryType.VobileSyncQueryTypeVideo;
					} else if(this.text.toString().equals(this.audioTypeValue)) {
						this.query.type = VobileSyncQueryType.VobileSyncQueryTypeAudio;
					} else if(this.text.toString().equals(this.audiovisualTypeValue)) {
						this.query.type = VobileSyncQueryType.VobileSyncQueryTypeVideoAndAudio;
					}
				}
				// a hint source only takes the audio type, mapped to audio using hints
				if(this.hintSource != null) {
					if(this.text.toString().equals(this.audioTypeValue)) {
						this.hintSource.type = VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints;
					}
				}
			} else if(localName.equals(liveModeTag)) { // retrieve and set livemode for either Query or HintSource
				// Livemode is case-insensitive: "both", "live" or "nonlive". Any other text leaves
				// the value unchanged.
				String tmpStr = this.text.toString().toLowerCase();
				String fmtStr = String.format("^(%s|%s|%s)$", "both", "live", "nonlive");
				if(tmpStr.matches(fmtStr)) {
					VobileSyncQueryParameterValue tmpEnum = VobileSyncQueryParameterValue.Both;
					if(tmpStr.equals("live")) {
						tmpEnum = VobileSyncQueryParameterValue.Live;
					} else if(tmpStr.equals("nonlive")) {
						tmpEnum = VobileSyncQueryParameterValue.NonLive;
					}
					if(this.query != null) {
						this.query.liveMode = tmpEnum;
					}
					if(this.hintSource != null) {
						this.hintSource.liveMode = tmpEnum;
					}
				}
			} else if(localName.equals(cameraIdTag)) { // retrieve and set camera ID
				if(this.query != null) {
					try {
						this.query.cameraId = Integer.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			} else if(localName.equals(durationTag)) { // retrieve and set duration
				if(this.query != null) {
					try {
						this.query.duration = Integer.valueOf(this.text.toString());
					} catch(Exception e) {
						this.query.duration = 0;
					}
				}
			} else if(localName.equals(hintSourceTag)) { // we are done with this hint source object, let's normalize it
				if(this.configuration != null && this.hintSource != null) {
					// Only hint sources whose Type was audio are kept; others are dropped, but the
					// slot is still cleared.
					if(VobileSyncQuery.isUsingHintType(this.hintSource.type)) {
						ServiceConfiguration cfg = this.configuration; // reference the configuration
						HintSourceConfiguration hint = this.hintSource; // reference the hint (this)
						VobileSyncQueryType type = this.hintSource.type; // get the hint type
						ArrayList<HintSourceConfiguration> item = cfg.getHintSources(type); // retrieve hint list item for this given type
						if(item == null) { // if the hint list item for this given type isn't instantiated yet, create it
							item = new ArrayList<HintSourceConfiguration>();
							cfg.hintSources.put(type, item);
						}
						item.add(hint); // add the hint source to the list of hints for the given type
					}
					this.hintSource = null;
				}
			} else if(localName.equals(sourceTag)) { // retrieve and set source for given hint source
				if(this.hintSource != null) {
					this.hintSource.source = this.text.toString();
				}
			} else if(localName.equals(sourceAuthNameTag)) { // retrieve and set source authentication name for current hint source
				if(this.hintSource != null) {
					this.hintSource.sourceAuthName = this.text.toString();
				}
			} else if(localName.equals(sourceAuthPassTag)) { // retrieve and set source authentication pass for current hint source
				if(this.hintSource != null) {
					this.hintSource.sourceAuthPass = this.text.toString();
				}
			} else if(localName.equals(absThreshTag)) { // retrieve and set abs_thresh for current hint source
				if(this.hintSource != null) {
					try {
						this.hintSource.absThresh = Integer.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			} else if(localName.equals(incThreshTag)) { // retrieve and set inc_thresh for current hint source
				if(this.hintSource != null) {
					try {
						this.hintSource.incThresh = Integer.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			} else if(localName.equals(relThreshTag)) { // retrieve and set rel_thresh for current hint source
				if(this.hintSource != null) {
					try {
						this.hintSource.relThresh = Integer.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			} else if(localName.equals(weaThreshTag)) { // retrieve and set wea_thresh for current hint source
				if(this.hintSource != null) {
					try {
						this.hintSource.weaThresh = Integer.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			} else if(localName.equals(minSampleTag)) { // retrieve and set minimum samples for current hint source
				if(this.hintSource != null) {
					try {
						this.hintSource.minSample = Integer.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			} else if(localName.equals(maxSampleTag)) { // retrieve and set maximum samples for current hint source

				if(this.hintSource != null) {
					try {
						this.hintSource.maxSample = Integer.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			} else if(localName.equals(dataEncryptedTag)) { // retrieve and set data encryption for given hint source
				if(this.hintSource != null) {
					String tmpValue = this.text.toString();
					// Only "0" turns encryption off; it is on by default.
					if(tmpValue.equals("0"))
						this.hintSource.dataEncrypted = false;
				}
			} else if(localName.equals(useHintsTag)) { // query can use hints
				String tmpValue = this.text.toString();
				if(this.query != null) {
					// The flag can only be switched on; "false" or any other text keeps the
					// default false.
					if(tmpValue.equals(this.trueValue))
						this.query.useHints = true;
				}
			} else if(localName.equals(allowSyncTag)) { // query can use synchronization
				String tmpValue = this.text.toString();
				if(this.query != null) {
					if(tmpValue.equals(this.trueValue))
						this.query.allowSync = true;
				}
			} else if(localName.equals(syncAdjustTag)) { // retrieve and set sync adjustment for current query
				if(this.query != null) {
					try {
						this.query.syncAdjust = Double.valueOf(this.text.toString());
					} catch(Exception e) {}
				}
			}
			this.text = null; // clean up
		}
		
		/**
		 * Reports an error when the document held no Configuration element.
		 */
		public final void endDocument() {
			if(this.configuration == null)
				parser.prsCallback.onResult(null, new VobileSyncError(VobileSyncErrorCode.VobileSyncConfFileParsingError, "Configuration element not found."));
		}
		
		/**
		 * Rethrown with the marker message so parse can tell a handler abort from other SAX
		 * errors.
		 */
		public final void fatalError(SAXParseException e) throws SAXException {
			throw new SAXException(abortMessage);
        }
	}
}
