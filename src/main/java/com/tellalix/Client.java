/*
 * Sends an XML request to each configured server URL in list order and returns the first response
 * obtained, rethrowing the last communication failure if no server answers. The request comes
 * either from a Request object, serialized again on every attempt, or from a caller-supplied XML
 * string, and usingClientRequest records which path is active so getRequestInfo knows where to
 * read the terminal, reference and message type. Each network step runs through the generic
 * getResponse on its own single-thread executor with a timeout, and the state reported by that
 * step is copied into m_kevlarState for the next step. When the static ReliabilityMode option is
 * 1, message types accepted by isKevlarMessageType are wrapped in a head step that fetches an
 * operation token and a post step that reports back afterwards. The class can also produce request
 * XML whose card detail and extended property elements are encrypted under an X.509 certificate.
 */
package com.tellalix;

import android.util.Log;

import com.tellalix.internal.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Client {
	
	private static String SDK_NAME = "CardEaseXMLClient-Android";
	private static String SDK_VERSION = "2.1.1";
	
	/**
	 * Starts with an empty Request, no response, UTF-8 encoding and a None state, so
	 * processRequest() can run once server URLs are added and the request is filled in.
	 */
	public Client() {
		m_serverURLs = new ArrayList<ServerURL>();
		m_request = new Request();
		m_response = null;
		m_xmlEncoding = XMLEncoding.UTF_8;
		m_kevlarState = KevlarState.None;
	}
	
	public static String getCardEaseXMLSDKName() {
		return SDK_NAME;
	}

	public static String getCardEaseXMLSDKVersion() {
		return SDK_VERSION;
	}
	
	/**
	 * Recreates the list when setServerURLs was given null. Entries are tried in the order they
	 * were added, and a null entry is skipped later rather than rejected here.
	 */
	public void addServerURL(ServerURL serverURL) {
		if (m_serverURLs == null) {
			m_serverURLs = new ArrayList<ServerURL>();
		}
		m_serverURLs.add(serverURL);
	}

	public void addServerURL(String url, int timeout) throws CardEaseXMLCommunicationException {
		if (m_serverURLs == null) {
			m_serverURLs = new ArrayList<ServerURL>();
		}
		m_serverURLs.add(new ServerURL(url, timeout));
	}

	public void addServerURL(URL url, int timeout) throws CardEaseXMLCommunicationException {
		if (m_serverURLs == null) {
			m_serverURLs = new ArrayList<ServerURL>();
		}
		m_serverURLs.add(new ServerURL(url, timeout));
	}

	/**
	 * Returns the live list, so changes made through it change which servers processRequest tries.
	 */
	public List<ServerURL> getServerURLs() {
		return m_serverURLs;
	}

	public void setXmlEncryptionCertificate(X509Certificate certificate) 
	{
		m_xmlEncryptionCertificate = certificate;
	}

	public X509Certificate getXmlEncryptionCertificate() 
	{
		return m_xmlEncryptionCertificate;
	}

	/**
	 * Only the path is stored here; isXmlEncryptionAvailable reads the file and replaces any
	 * certificate set directly.
	 */
	public void setXmlEncryptionCertificateFile(String certificate)
	{
		m_xmlEncryptionCertificateFile = certificate;
	}

	public String getXmlEncryptionCertificateFile()
	{
		return m_xmlEncryptionCertificateFile;
	}

	public Request getRequest() {
		return m_request;
	}

	public Response getResponse() {
		return m_response;
	}

	public XMLEncoding getXMLEncoding() {
		return m_xmlEncoding;
	}

	
	/**
	 * Replaces the stored request, so getRequest returns this one afterwards.
	 */
	public Response processRequest(Request request) throws CardEaseXMLCommunicationException, CardEaseXMLRequestException, CardEaseXMLResponseException {
		m_request = request;
		return processRequest();
	}
	
	/**
	 * The response field is cleared first, so getResponse returns null after any failure. Request
	 * and response exceptions propagate at once and end the loop; only communication failures move
	 * on to the next URL. For URLs [A, B], if A times out and B answers, B's response is returned;
	 * if both fail, B's exception is thrown.
	 */
	public Response processRequest() throws CardEaseXMLCommunicationException, CardEaseXMLRequestException, CardEaseXMLResponseException {
		CardEaseXMLCommunicationException lastException = null;

		m_response = null;

		if (m_request == null) {
			throw new CardEaseXMLRequestException("No request to process");
		}

		if (m_serverURLs == null || m_serverURLs.size() == 0) {
			throw new CardEaseXMLCommunicationException("No servers to contact");
		}
		
		// Tells getRequestInfo to read header values from m_request instead of parsing XML.
		usingClientRequest = true;
		
		for (ServerURL serverURL : m_serverURLs) {
			if (serverURL == null) {
				continue;
			}
			try {
				// The request XML is regenerated for every URL attempted, so each attempt sends
				// the request as it stands at that moment.
				return getResponse(serverURL, getRequestAsString());
			} catch (CardEaseXMLCommunicationException ce) {
				lastException = ce;
			}
		}

		if (lastException != null) {
			throw lastException;
		}

		// Reached only when every entry is null, and then returns null.
		return m_response;
	}
	
	/**
	 * Passes the already encrypted XML on unchanged; the raw-string path does no encryption of its
	 * own.
	 */
	public Response processRequestFromEncryptedString(String encryptedXml) throws CardEaseXMLRequestException, CardEaseXMLResponseException, CardEaseXMLCommunicationException {
		return processRequest(encryptedXml);
	}
	
	/**
	 * Same failover loop as processRequest(), but the caller's XML is sent as given, and the state
	 * is reset to None before the first attempt.
	 */
	public Response processRequest(String requestXml) throws CardEaseXMLCommunicationException, CardEaseXMLRequestException, CardEaseXMLResponseException {
		CardEaseXMLCommunicationException lastException = null;

		m_response = null;
		m_kevlarState = KevlarState.None;

		if (requestXml == null) {
			throw new CardEaseXMLRequestException("No request to process");
		}

		if (m_serverURLs == null || m_serverURLs.size() == 0) {
			throw new CardEaseXMLCommunicationException("No servers to contact");
		}
		
		// Makes getRequestInfo parse the terminal, reference and message type out of requestXml.
		usingClientRequest = false;
		
		for (ServerURL serverURL : m_serverURLs) {
			if (serverURL == null) {
				continue;
			}
			try {
				return getResponse(serverURL, requestXml);
			} catch (CardEaseXMLCommunicationException ce) {
				lastException = ce;
			}
		}

		if (lastException != null) {
			throw lastException;
		}

		return m_response;
	}

	/**
	 * Runs up to three steps against one server: an optional head step, the request itself, and an
	 * optional post step. The head step must succeed before anything is sent, but a missing token
	 * or guid is only detected after the request has gone out. Any failure here that surfaces as a
	 * communication exception sends processRequest on to the next URL. Values read from the static
	 * options must be Integer, since each is cast before use.
	 */
	private Response getResponse(ServerURL serverURL, String requestXml) throws CardEaseXMLCommunicationException, CardEaseXMLRequestException, CardEaseXMLResponseException {
		RequestInfo requestInfo = getRequestInfo(requestXml);
		OperationResponse operationResponse = null;
		String operationToken = null;
		String operationGuid = null;
		// Reliability mode 1 wraps the request in an operation head/post exchange
		if (((Integer)getConfigOption(ConfigOptions.ReliabilityMode, 0)) == 1) {
			// A null request type also counts, so a request whose header could not be read still
			// gets the head step.
			if (isKevlarMessageType(requestInfo.requestType)) {
				PerformHead performHead = new PerformHead(getOperationUrl(serverURL.getURL()), ((Integer)getConfigOption(ConfigOptions.OperationHeadTimeout, 10000)).intValue(), 
					requestInfo, m_xmlEncoding);
				operationResponse = (OperationResponse)getResponse(performHead, 
					((Integer)getConfigOption(ConfigOptions.OperationHeadTimeout, 10000)).intValue(), requestInfo.requestType, 
					null, OperationResponse.class);				
				operationToken = operationResponse.operationToken;
			}
		}
		// Takes the token from the head step, or null when that step did not run, and waits for
		// the request for the server URL's own timeout.
		PerformRequest performRequest = new PerformRequest(serverURL, requestXml, m_xmlEncoding, 
			((Integer)getConfigOption(ConfigOptions.ReliabilityMode, 0)).intValue(), 
			((Integer)getConfigOption(ConfigOptions.TransferMode, 0)).intValue(), 
			m_kevlarState, requestInfo, operationToken, getOperationUrl(serverURL.getURL()), 
			((Integer)getConfigOption(ConfigOptions.TransferModePullIntervalTimeout, Integer.valueOf(5000))).intValue());
		// operationGuid is never assigned in this method, so the guid passed is the head step's
		// one or null.
		m_response = (Response)getResponse(performRequest, serverURL.getTimeout(), requestInfo.requestType, 
			(operationResponse != null ? operationResponse.operationGuid : operationGuid), Response.class);
		// m_response is already set at this point, so getResponse returns the server's answer even
		// if the post step below fails.
		if (((Integer)getConfigOption(ConfigOptions.ReliabilityMode, 0)).intValue() == 1) {
			if (isKevlarMessageType(requestInfo.requestType)) {
				if ((operationResponse == null) || (operationToken == null) || (operationToken.length() == 0) || (operationResponse.operationGuid == null) || (operationResponse.operationGuid.length() == 0))
				{
					throw new CardEaseXMLCommunicationException("Unable to notify server of response", (operationResponse != null ? operationResponse.operationGuid : operationGuid), 
						RecoveryAction.getRecoveryAction(requestInfo.requestType, m_response, m_kevlarState));					
				}
				PerformPost performPost = new PerformPost(getOperationUrl(serverURL.getURL()), 
					((Integer)getConfigOption(ConfigOptions.OperationPostTimeout, 10000)).intValue(), m_xmlEncoding, requestInfo, 
					m_kevlarState, operationToken);
				// The post step yields a Boolean; false means the server refused the notification.
				if (!((Boolean)getResponse(performPost, ((Integer)getConfigOption(ConfigOptions.OperationPostTimeout, 10000)).intValue(), 
					requestInfo.requestType, operationResponse.operationGuid, Boolean.class)).booleanValue()) {
					throw new CardEaseXMLCommunicationException("Server rejected notification", operationResponse.operationGuid, 
						RecoveryAction.getRecoveryAction(requestInfo.requestType, m_response, m_kevlarState));					
				}
			}
		}
		return m_response;
	}

	/**
	 * Submits the step to a fresh single-thread executor and waits at most timeout milliseconds.
	 * Timeouts and interrupts cancel the task and become communication exceptions carrying
	 * operationGuid and a recovery action built from the current response and the step's state. A
	 * failure inside the step is unwrapped: a communication cause keeps its message, request and
	 * response causes are rethrown as new exceptions without the original message, and anything
	 * else becomes a generic communication failure.
	 */
	private <V, T extends CardEaseCallable<V>> V getResponse(T callable, int timeout, RequestType requestType, String operationGuid, Class<V> destClass) throws CardEaseXMLCommunicationException, CardEaseXMLRequestException, CardEaseXMLResponseException {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		Future<V> future = executorService.submit(callable);
		V result = null;
	
		try {
			result = future.get(timeout,TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) { 
			future.cancel(true);
			throw new CardEaseXMLCommunicationException("Unable to send request", operationGuid, 
				RecoveryAction.getRecoveryAction(requestType, m_response, callable.getKevlarState()));				
		} catch (InterruptedException e) { 
			future.cancel(true);
			throw new CardEaseXMLCommunicationException("Unable to send request", operationGuid, 
				RecoveryAction.getRecoveryAction(requestType, m_response, callable.getKevlarState()));				
		} catch (ExecutionException ee) { 
			future.cancel(true);
			Throwable cause = ee.getCause();
			if (cause != null) {
				if (cause instanceof CardEaseXMLCommunicationException) {
					throw new CardEaseXMLCommunicationException(cause.getMessage(), operationGuid, 
						RecoveryAction.getRecoveryAction(requestType, m_response, callable.getKevlarState()));				
				}
				if (cause instanceof CardEaseXMLRequestException) {
					throw new CardEaseXMLRequestException();
				}
				if (cause instanceof CardEaseXMLResponseException) {
					throw new CardEaseXMLResponseException();
				}
			}			
			throw new CardEaseXMLCommunicationException("Unable to send request", operationGuid, 
				RecoveryAction.getRecoveryAction(requestType, m_response, callable.getKevlarState()));				
		}

		executorService.shutdownNow();
        // The state is copied only after a successful step, so the next step starts from the state
        // this one ended in.
        m_kevlarState = callable.getKevlarState();
        return destClass.cast(result);
	}

	static URL getOperationUrl(URL url) {
		URL operationUrl = null;
		String query = "";
		if (url.getQuery() != null) {
			query = "?" + url.getQuery();
		}
		try {
			operationUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), 
				(String)getConfigOption(ConfigOptions.OperationPath, "/operation.cex" + query));
        } catch (MalformedURLException e) { 
			// Not expected
        }
        return operationUrl;
	}
	
	/**
	 * Collects the terminal ID, reference and message type for the operation steps and recovery
	 * actions. Values that cannot be found stay null rather than raising an error; only a failure
	 * to encode the string is thrown.
	 */
	RequestInfo getRequestInfo(String requestXml) throws CardEaseXMLCommunicationException {
		String cardEaseReference = null;
        String terminalId = null;
        RequestType requestType = null;
        if (usingClientRequest) {
			terminalId = m_request.getTerminalID();
			cardEaseReference = m_request.getCardEaseReference();
			requestType = m_request.getRequestType();			
		} else {
			if (requestXml != null) {
				// Maps the client's encoding to a charset name for getBytes; any value other than
				// UTF-16 and US-ASCII uses UTF-8.
				String encoding = "UTF-8";
				if (m_xmlEncoding != XMLEncoding.UTF_8) {
					if (m_xmlEncoding == XMLEncoding.UTF_16) {
						encoding = "UTF-16";
					} else if (m_xmlEncoding == XMLEncoding.US_ASCII) {
						encoding = "US-ASCII";
					}
				}
				ByteArrayInputStream bais = null;      
				try {
					bais = new ByteArrayInputStream(requestXml.getBytes(encoding));
				} catch (IOException e) {
					throw new CardEaseXMLCommunicationException("Unable to send request", e);
				}
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance(); 
				try {
					// Rejects documents with a DOCTYPE where the parser supports that feature;
					// otherwise parsing goes on without it.
					domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// Parser does not support this feature
				}
				try {
					DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
					Document document = domBuilder.parse(bais);
					// Each value is the first child node of the first element with that tag, so
					// only the first occurrence counts and an empty element leaves the value null.
					NodeList nodeList = document.getElementsByTagName("CardEaseReference");
					if (nodeList != null && nodeList.getLength() > 0) {
						NodeList subNodes = nodeList.item(0).getChildNodes();
						if (subNodes != null && subNodes.getLength() > 0) {
							cardEaseReference = subNodes.item(0).getNodeValue();
						}
					}
					nodeList = document.getElementsByTagName("TerminalID");
					if (nodeList != null && nodeList.getLength() > 0) {
						NodeList subNodes = nodeList.item(0).getChildNodes();
						if (subNodes != null && subNodes.getLength() > 0) {
							terminalId = subNodes.item(0).getNodeValue();
						}
					}
					nodeList = document.getElementsByTagName("MessageType");
					if (nodeList != null && nodeList.getLength() > 0) {
						NodeList subNodes = nodeList.item(0).getChildNodes();
						if (((subNodes != null) & (subNodes.getLength() > 0)) != false) {
							// valueOf needs the exact enum constant name, so text such as "auth"
							// instead of "Auth" throws, is caught below, and leaves the request
							// type null.
							requestType = RequestType.valueOf(subNodes.item(0).getNodeValue());
						}
					}				
				} catch (Exception e) {
					// Parse errors are only logged; values read before the failure keep what they
					// held.
					Log.d("CardEaseXMLClient", "Failed to retrieve CardEaseV2 request header information");
				}  
			}
		}
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.cardEaseReference = cardEaseReference;
		requestInfo.requestType = requestType;
		requestInfo.terminalId = terminalId;
		return requestInfo;
	}

	/**
	 * Stores the given list itself, not a copy; null is accepted here and makes processRequest
	 * fail with no servers to contact.
	 */
	public void setServerURLs(List<ServerURL> serverURLs) {
		m_serverURLs = serverURLs;
	}
	
	public void setRequest(Request request) {
		m_request = request;
	}

	public String getRequestAsString() throws CardEaseXMLRequestException {
		return saveRequestAsString(false);
	}
	
	/**
	 * Always writes UTF-8 bytes, whatever m_xmlEncoding is.
	 */
	public void saveEncryptedRequestAsFile(String encryptedXmlFile) throws CardEaseXMLRequestException, IOException {
		String base = saveEncryptedRequestAsString();
		FileOutputStream fos = new FileOutputStream(encryptedXmlFile);
		fos.write(base.getBytes("UTF-8"));
		fos.close();
	}

	public String saveEncryptedRequestAsString() throws CardEaseXMLRequestException {    		
		return saveRequestAsString(true);
	}

	/**
	 * Without encryption the request writes itself through an XMLWriter. With encryption the plain
	 * XML is built first, parsed, changed and written back out through a Transformer. Throws when
	 * there is no request or, in the encrypting case, no usable certificate.
	 */
	private String saveRequestAsString(boolean encrypt) throws CardEaseXMLRequestException {    		
		if (m_request == null) {
			throw new CardEaseXMLRequestException("No request to process");
		}
		StringWriter writer = new StringWriter(); 
		XMLWriter xmlWriter = new XMLWriter(writer, m_xmlEncoding); 
		
		if (encrypt) {
			// This check also loads the certificate from the file when a file path is set.
			if (!isXmlEncryptionAvailable()) {
				throw new CardEaseXMLRequestException("Certificate not available");
			}
			Document document = XmlUtils.getXmlDocument(getRequestAsString());
			Element encryptedXml = document.createElement("EncryptedXml");
			// Marks the request with an EncryptedXml child of the root element whose
			// responseEncrypted attribute is false.
			encryptedXml.setAttribute("responseEncrypted", "false");
			if (document.getDocumentElement() != null) {
				document.getDocumentElement().appendChild(encryptedXml);
				// Every CardDetails and ExtendedPropertyList element in the document is collected
				// and encrypted together; the rest of the request is left as it was.
				ArrayList<Element> responseCannotBeEncryptedElements = new ArrayList<Element>();
				ArrayList<Element> elements = XmlUtils.getElementsNamed(document, "CardDetails");
				if (elements != null && elements.size() > 0) {
					responseCannotBeEncryptedElements.addAll(elements);
				}
				elements = XmlUtils.getElementsNamed(document, "ExtendedPropertyList");
				if (elements != null && elements.size() > 0) {
					responseCannotBeEncryptedElements.addAll(elements);
				}				
				try {
					XmlEncryptor encryptor = new XmlEncryptor(m_xmlEncryptionCertificate);
					encryptor.encryptElements(responseCannotBeEncryptedElements);
				} catch (CardEaseXmlEncryptionException e) {
					throw new CardEaseXMLRequestException("Failed to encrypt request", e);					
				}
			}
			
			// An identity transform writes the changed DOM into the same StringWriter; xmlWriter
			// is not used in this branch.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = null;
			try {
				transformer = transformerFactory.newTransformer();
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(writer);
				transformer.transform(source, result);
			} catch (TransformerConfigurationException e) {
				throw new CardEaseXMLRequestException("Failed to write encrypted xml", e);	
			} catch (TransformerException ex) {
				throw new CardEaseXMLRequestException("Failed to write encrypted xml", ex);	
			}    		
		} else {
			m_request.generateRequestXml(xmlWriter);
		}
		
        return writer.toString();
	}

	/**
	 * True when a certificate or a file path is set and usable. A file path takes precedence: the
	 * file must exist and hold an X.509 certificate, which then replaces
	 * m_xmlEncryptionCertificate. A directly set certificate must instead be valid at the current
	 * time; a certificate loaded from a file gets no validity check here.
	 */
	public boolean isXmlEncryptionAvailable() {
		boolean isAvailable = false;

		if (m_xmlEncryptionCertificate != null || m_xmlEncryptionCertificateFile != null) {
			isAvailable = true;

			if (m_xmlEncryptionCertificateFile != null)
			{
				File file = new File(m_xmlEncryptionCertificateFile);
				if (file.exists() == false) {
					isAvailable = false;
				} else {
					try {
						FileInputStream fileInputStream = new FileInputStream(file);
						CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
						m_xmlEncryptionCertificate = (X509Certificate)certificateFactory.generateCertificate(fileInputStream);
					} catch (CertificateException ce) {
						isAvailable = false;
					} catch (FileNotFoundException fe) {
						isAvailable = false;
					}
				}
			} else {
				try {
					m_xmlEncryptionCertificate.checkValidity();
				} catch (CertificateNotYetValidException e) {
					isAvailable = false;
				} catch (CertificateExpiredException e) {
					isAvailable = false;
				}
			}
		}

		return isAvailable;
	}
	   	
	public void setXMLEncoding(XMLEncoding xmlEncoding) {
		m_xmlEncoding = xmlEncoding;
	}

	/**
	 * Options live in one static map shared by every Client. Names are lowercased, so
	 * "reliabilitymode" and "ReliabilityMode" are the same key; a null value removes the option.
	 */
	public static void setConfigOption(String name, Object value) {
		String lowerName = null;
		if (name != null) {
			lowerName = name.toLowerCase();
		}
		if (value == null) {
			m_configOptions.remove(lowerName);
		} else {
			m_configOptions.put(lowerName, value);
		}
	}

	/**
	 * Returns the stored value even when its type differs from defaultValue. Callers cast it, so
	 * an option set to a non-Integer where an Integer is expected fails at the cast. A null name
	 * always gives the default.
	 */
	static Object getConfigOption(String name, Object defaultValue) {
		if (name == null) {
			return defaultValue;
		}
		String lowerName = name.toLowerCase();
		if (m_configOptions.containsKey(lowerName)) {
			return m_configOptions.get(lowerName);
		}
		return defaultValue;
	}

	public Object getConfigOption(String name) {
		return getConfigOption(name, null);
	}

	/**
	 * Decides whether the head and post steps apply: the eleven listed types and a null type
	 * return true, every other type false.
	 */
	static Boolean isKevlarMessageType(RequestType messageType) {
        if (messageType == null) {
            return Boolean.valueOf(true);
        }
        switch (messageType)
        {
            case Auth:
            case Conf:
            case DeferredAuth:
            case Offline:
            case PartialConfirm:
            case PreAuth:
            case Recurring:
            case Refund:
            case Update:
            case VoiceReferralNotification:
            case Void:
                {
                    return Boolean.valueOf(true);
                }
            default:
                break;
        }        
        return Boolean.valueOf(false);
    }	

	private X509Certificate m_xmlEncryptionCertificate;
	private String m_xmlEncryptionCertificateFile;
	private List<ServerURL> m_serverURLs;
	private Request m_request;
	private Response m_response;
	private XMLEncoding m_xmlEncoding;
	/**
	 * Set by each processRequest variant before getRequestInfo reads it; true means the header
	 * comes from m_request.
	 */
	private Boolean usingClientRequest;
	/**
	 * Last state reported by a step; passed into the request and post steps and into recovery
	 * actions.
	 */
	private KevlarState m_kevlarState; 
	
	static HashMap<String, Object> m_configOptions = new HashMap<String, Object>();
	
	/**
	 * Names of the options read here. The defaults in code are 0 for ReliabilityMode and
	 * TransferMode, 5000 ms for the pull interval, 10000 ms for each operation timeout, and
	 * /operation.cex for the path.
	 */
	public class ConfigOptions {
		public static final String ReliabilityMode = "ReliabilityMode";
		public static final String TransferMode = "TransferMode";
		public static final String TransferModePullIntervalTimeout = "TransferModePullIntervalTimeout";
		public static final String OperationPath = "OperationPath";
		public static final String OperationHeadTimeout = "OperationHeadTimeout";
		public static final String OperationPostTimeout = "OperationPostTimeout";
	}

}
