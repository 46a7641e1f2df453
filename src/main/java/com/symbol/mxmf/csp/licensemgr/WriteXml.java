/*
 * Builds license-manager responses as a DOM tree under a single wap-provisioningdoc root and turns
 * that tree into an indented XML string. The constructor creates the document and its root once.
 * Each w* method appends one or more LicenseMgr characteristic elements under that root, stamps
 * them with DSD_VERSION, and passes the document to wTransformXml, which returns the text or null.
 * The document is shared instance state and nothing is ever removed from it. So a second builder
 * call on the same instance returns the earlier elements as well, and an instance yields one
 * self-contained response only when a single builder is called on it.
 */
package com.symbol.mxmf.csp.licensemgr;

import com.zebra.licensemgrservice.FeatureDetail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WriteXml {

	/** The doc. */
	private Document doc;

	/**
	 * Used only by the constructor to obtain the builder; its default settings are left unchanged,
	 * so the document is not namespace-aware.
	 */
	private DocumentBuilderFactory docFactory  = DocumentBuilderFactory.newInstance();
	
	/**
	 * Set once in the constructor, where it only supplies the empty document.
	 */
	private DocumentBuilder docBuilder;
	
	/**
	 * Root wap-provisioningdoc element. Every builder appends its characteristics here, and
	 * wTransformXml writes the tree starting from here. This field and doc are both set after a
	 * successful construction and both null after a failed one.
	 */
	private Element rootElement;

	/** The Constant DSD_VERSION. */
	private final static String DSD_VERSION = "8.1";
	
	   
    /**
     * Instantiates a new write xml.
     */
    public  WriteXml() {
		// A ParserConfigurationException can only come from newDocumentBuilder, before doc is
		// assigned. On failure, doc and rootElement therefore both stay null, and the null guard
		// in each builder makes it return null.
		try {
			docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
			rootElement = doc.createElement("wap-provisioningdoc");
			// The root must be attached to the document so that getDocumentElement in
			// wTransformXml finds it.
			doc.appendChild(rootElement);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Reports installed licenses as one LicenseMgr characteristic per feature, pairing entry i of
	 * each list. companyname and licensetype must each hold at least featurename.size() entries;
	 * otherwise get(i) throws an IndexOutOfBoundsException that nothing here catches. For two
	 * features, the output has two LicenseMgr characteristics, each with an ExistingLicense child
	 * carrying SelectCustomFeatureName, CompanyName and LicenseType parms. An empty featurename
	 * list adds nothing and yields just the root.
	 */
	protected String wLicenseInstalled(List<String> companyname, List<String> licensetype, List<String> featurename) {
		String returnval = null;
		// False only after a failed construction; the method then returns null without reading any
		// of the lists.
		if ((doc != null) && (rootElement != null)) {

			List<Element> licenseMgrElements = new ArrayList<Element>();
			List<Element> existingLicenseElements = new ArrayList<Element>();
			List<Element> featureNameParms = new ArrayList<Element>();
			List<Element> companyNameParms = new ArrayList<Element>();
			List<Element> licenseTypeParms = new ArrayList<Element>();

			try {
				// Creates all elements for every index first, and the next loop wires them
				// together. The five lists always have the same length, so index i addresses one
				// feature's set of elements in each list.
				for (int i=0;i<featurename.size();i++) {
					licenseMgrElements.add(doc.createElement("characteristic"));
					existingLicenseElements.add(doc.createElement("characteristic"));
					featureNameParms.add(doc.createElement("parm"));
					companyNameParms.add(doc.createElement("parm"));
					licenseTypeParms.add(doc.createElement("parm"));
				}

				for (int i=0;i<featurename.size();i++) {
					// Elements can be attached before their attributes are set because DOM nodes
					// are live; serialization sees the final attributes.
					rootElement.appendChild(licenseMgrElements.get(i));
					licenseMgrElements.get(i).setAttribute("type", "LicenseMgr");
					licenseMgrElements.get(i).setAttribute("version", DSD_VERSION);

					licenseMgrElements.get(i).appendChild(existingLicenseElements.get(i));
					existingLicenseElements.get(i).setAttribute("type", "ExistingLicense");

					existingLicenseElements.get(i).appendChild(featureNameParms.get(i));
					featureNameParms.get(i).setAttribute("name", "SelectCustomFeatureName");
					featureNameParms.get(i).setAttribute("value", featurename.get(i));

					existingLicenseElements.get(i).appendChild(companyNameParms.get(i));
					companyNameParms.get(i).setAttribute("name", "CompanyName");
					companyNameParms.get(i).setAttribute("value", companyname.get(i));

					existingLicenseElements.get(i).appendChild(licenseTypeParms.get(i));
					licenseTypeParms.get(i).setAttribute("name", "LicenseType");
					licenseTypeParms.get(i).setAttribute("value", licensetype.get(i));
				}
		    
				// Serializes the whole shared document, including anything earlier calls on this
				// instance appended.
				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}
	
	  /**
	   * Describes license query results as a nested tree. There is one ActivationId_n
	   * characteristic per key of aidToProdToFeature, one Product_n per product key inside it, and
	   * one Feature_n per FeatureDetail inside that. Numbering starts at 1, restarts within each
	   * parent, and follows HashMap iteration order, not insertion order. Each activation id needs
	   * an aidInformation entry with at least six values; a missing entry throws a
	   * NullPointerException at the first aidInfo read. QueryType must be non-null because equals
	   * is called on it.
	   */
	  protected String wZebraQueryResponse(HashMap<String,HashMap<String, ArrayList<FeatureDetail>>> aidToProdToFeature, HashMap<String, String[]> aidInformation,int windbackState, String QueryType,String filter) {
		    String returnval = null;
		    Element CharActivationId;
		    Element CharproductName;
		    Element CharFeature;
		    Element ParamActivationCount;
		    Element ParamProductCount;
		    Element ParamFeaturesCount;
		    Element ParamActivationId;
		    Element ParamExpiryDate;
		    Element ParamStartDate;
		    Element ParamIssueDate;
		    Element ParamPurchasedBy;
		    Element ParamPurchasedById;
		    Element ParamLicenseModel;
		    Element paramProdName;
		    Element paramFeatureName;
		    Element paramFeatureVersion;
		    Element paramFeatureCount;
		    Element ParamWindbackState;
		    
		    if ((doc != null) && (rootElement != null)) {
		      try {  
		        Element licenseMgrElement = doc.createElement("characteristic");
		        rootElement.appendChild(licenseMgrElement);

		        licenseMgrElement.setAttribute("type", "LicenseMgr");
		        licenseMgrElement.setAttribute("version", DSD_VERSION);

		        /******** Characteristic Query
		         * 
		         * Characteristic Query */
		        Element charquery = doc.createElement("characteristic-query");
		        licenseMgrElement.appendChild(charquery);
		        charquery.setAttribute("type", QueryType);

		        // Only the QueryLicenseInfo query carries a filter parm; other query types emit no
		        // LicenseInfoQueryFilter, whatever filter holds.
		        if(QueryType.equals("QueryLicenseInfo")){
		          Element queryFilter = doc.createElement("parm");
		          charquery.appendChild(queryFilter);
		          queryFilter.setAttribute("name", "LicenseInfoQueryFilter");
		          queryFilter.setAttribute("value", filter);
		        }

		        /* Get all Activation Ids */
		        Set<String> keys = aidToProdToFeature.keySet();

		        /* Adding Number of Activation Ids */
		        ParamActivationCount = doc.createElement("parm");
		        charquery.appendChild(ParamActivationCount);
		        ParamActivationCount.setAttribute("name", "NumOfActivationIds");
		        // Equals the number of ActivationId_n characteristics that follow, because the
		        // loop below visits exactly these keys.
		        ParamActivationCount.setAttribute("value", Integer.toString(keys.size()));

		        /* Adding clock windback state as parameter */
		        ParamWindbackState = doc.createElement("parm");
		        charquery.appendChild(ParamWindbackState);
		        ParamWindbackState.setAttribute("name", "Clock-Windback");
		        // Only the value 1 maps to true; 0, negative values and any other number are
		        // reported as false.
		        if(windbackState == 1) {
		          ParamWindbackState.setAttribute("value", "true");
		        } else {
		          ParamWindbackState.setAttribute("value", "false");
		        }
		        /* One characteristic per Activation Id */
		        Iterator<String> activationIterator = keys.iterator();
		        // Suffix for ActivationId_n. It is incremented at the end of each pass, so the
		        // first id becomes ActivationId_1.
		        int aidCount = 1;

		        while (activationIterator.hasNext()) {
		          String activationId = activationIterator.next();
		          // Positions 0 to 5 of this array fill the ExpiryDate, StartDate, IssueDate,
		          // PurchasedBy, PurchasedById and LicenseModel parms in that order. A shorter
		          // array throws an ArrayIndexOutOfBoundsException partway through the element.
		          String[] aidInfo = aidInformation.get(activationId);

		          /* Characteristic for aid */

		          CharActivationId = doc.createElement("characteristic");
		          charquery.appendChild(CharActivationId);
		          CharActivationId.setAttribute("type", "ActivationId_" + aidCount);

		          /* ActivationId */
		          ParamActivationId = doc.createElement("parm");
		          CharActivationId.appendChild(ParamActivationId);
		          ParamActivationId.setAttribute("name", "AID");
		          ParamActivationId.setAttribute("value", activationId);

		          /* Expiry Date */
		          ParamExpiryDate = doc.createElement("parm");
		          CharActivationId.appendChild(ParamExpiryDate);
		          ParamExpiryDate.setAttribute("name", "ExpiryDate");
		          ParamExpiryDate.setAttribute("value", aidInfo[0]);

		          /* Start Date */
		          ParamStartDate = doc.createElement("parm");
		          CharActivationId.appendChild(ParamStartDate);
		          ParamStartDate.setAttribute("name", "StartDate");
		          ParamStartDate.setAttribute("value", aidInfo[1]);

		          /* Issue Date */
		          ParamIssueDate = doc.createElement("parm");
		          CharActivationId.appendChild(ParamIssueDate);
		          ParamIssueDate.setAttribute("name", "IssueDate");
		          ParamIssueDate.setAttribute("value", aidInfo[2]);

		          /* Purchase Details */
		          ParamPurchasedBy = doc.createElement("parm");
		          CharActivationId.appendChild(ParamPurchasedBy);
		          ParamPurchasedBy.setAttribute("name", "PurchasedBy");
		          ParamPurchasedBy.setAttribute("value", aidInfo[3]);

		          ParamPurchasedById = doc.createElement("parm");
		          CharActivationId.appendChild(ParamPurchasedById);
		          ParamPurchasedById.setAttribute("name", "PurchasedById");
		          ParamPurchasedById.setAttribute("value", aidInfo[4]);

		          /* License Model */
		          ParamLicenseModel = doc.createElement("parm");
		          CharActivationId.appendChild(ParamLicenseModel);
		          ParamLicenseModel.setAttribute("name", "LicenseModel");
		          ParamLicenseModel.setAttribute("value", aidInfo[5]);

		          /* Get values for products */
		          HashMap<String, ArrayList<FeatureDetail>> productToFeatures = aidToProdToFeature.get(activationId);

		          // An empty product map gives NumOfProducts 0 and no Product_n children. A null
		          // map for this id throws a NullPointerException here.
		          Set<String> productNames = productToFeatures.keySet();

		          ParamProductCount = doc.createElement("parm");
		          CharActivationId.appendChild(ParamProductCount);
		          ParamProductCount.setAttribute("name", "NumOfProducts");
		          ParamProductCount.setAttribute("value", Integer.toString(productNames.size()));

		          Iterator<String> productsIterator = productNames.iterator();
		          String product = null;
		          // Reset for each activation id, so every id's products start again at Product_1.
		          // Example: one id with two products, the second having three features, yields
		          // NumOfActivationIds 1 and ActivationId_1 holding Product_1 and Product_2, with
		          // Feature_1 to Feature_3 under Product_2 only.
		          int productCount = 1;

		          while (productsIterator.hasNext()) {
		            product = productsIterator.next();

		            /*Characteristic of product */
		            CharproductName = doc.createElement("characteristic");
		            CharActivationId.appendChild(CharproductName);
		            CharproductName.setAttribute("type", "Product_" + productCount);

		            /* Adding Product Name as parm */
		            paramProdName = doc.createElement("parm");
		            CharproductName.appendChild(paramProdName);
		            paramProdName.setAttribute("name", "ProductName");
		            paramProdName.setAttribute("value", product);

		            /* Getting Features for the product retrieved above */
		            ArrayList<FeatureDetail> featuresList = productToFeatures.get(product);

		            ParamFeaturesCount = doc.createElement("parm");
		            CharproductName.appendChild(ParamFeaturesCount);
		            ParamFeaturesCount.setAttribute("name", "NumOfFeatures");
		            // The features list must be non-null. An empty list gives NumOfFeatures 0 and
		            // no Feature_n children.
		            ParamFeaturesCount.setAttribute("value", Integer.toString(featuresList.size()));

		            Iterator<FeatureDetail> featureIterator = featuresList.iterator();
		            FeatureDetail feature = null;
		            // Restarts at 1 for each product, so feature numbering never continues from a
		            // previous product.
		            int featureCount = 1;

		            while (featureIterator.hasNext()) {
		              feature = featureIterator.next();
		              CharFeature = doc.createElement("characteristic");
		              CharproductName.appendChild(CharFeature);
		              CharFeature.setAttribute("type", "Feature_" + featureCount);

		              paramFeatureName = doc.createElement("parm");
		              CharFeature.appendChild(paramFeatureName);
		              paramFeatureName.setAttribute("name", "FeatureName");
		              paramFeatureName.setAttribute("value", feature.featureName);

		              paramFeatureVersion = doc.createElement("parm");
		              CharFeature.appendChild(paramFeatureVersion);
		              paramFeatureVersion.setAttribute("name", "FeatureVersion");
		              paramFeatureVersion.setAttribute("value", feature.version);

		              paramFeatureCount = doc.createElement("parm");
		              CharFeature.appendChild(paramFeatureCount);
		              paramFeatureCount.setAttribute("name", "FeatureCount");
		              // count is written as decimal text; featureName and version are copied into
		              // their attributes unchanged.
		              paramFeatureCount.setAttribute("value",Integer.toString(feature.count));
		              featureCount++;
		            }

		            productCount++;
		          }

		          aidCount++;
		        }

		        // Serializes the whole shared document, so any elements from earlier calls on this
		        // instance appear before this query.
		        returnval=wTransformXml(doc);
		      } catch (TransformerException tfe) {
		        tfe.printStackTrace();
		      }
		    } 
		    return returnval;
		  }
		  
	
	
	/**
	 * Confirms a single licensed feature. It adds one LicenseMgr characteristic with a
	 * LicenseAction parm of apply, followed by an ExistingLicense characteristic holding the
	 * feature, company and license type. The children keep that order, and all three values are
	 * written as given.
	 */
	protected String wFeatureLicensed(String companyname, String licensetype, String featurename) {
		String returnval = null;
		if ((doc != null) && (rootElement != null)) {

			try {  
				Element licenseMgrElement = doc.createElement("characteristic");
				rootElement.appendChild(licenseMgrElement);

				licenseMgrElement.setAttribute("type", "LicenseMgr");
				licenseMgrElement.setAttribute("version", DSD_VERSION);

				Element licenseActionParm = doc.createElement("parm");
				licenseMgrElement.appendChild(licenseActionParm);
				licenseActionParm.setAttribute("name", "LicenseAction");
				licenseActionParm.setAttribute("value", "apply");

				Element existingLicenseElement = doc.createElement("characteristic");
				licenseMgrElement.appendChild(existingLicenseElement);
				existingLicenseElement.setAttribute("type", "ExistingLicense");

				Element featureNameParm = doc.createElement("parm");
				existingLicenseElement.appendChild(featureNameParm);
				featureNameParm.setAttribute("name", "SelectCustomFeatureName");
				featureNameParm.setAttribute("value", featurename);

				Element companyNameParm = doc.createElement("parm");
				existingLicenseElement.appendChild(companyNameParm);
				companyNameParm.setAttribute("name", "CompanyName");
				companyNameParm.setAttribute("value", companyname);

				Element licenseTypeParm = doc.createElement("parm");
				existingLicenseElement.appendChild(licenseTypeParm);
				licenseTypeParm.setAttribute("name", "LicenseType");
				licenseTypeParm.setAttribute("value", licensetype);

				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}

	/**
	 * Reports the unlicensed case with a characteristic-error element of type ExistingLicense
	 * instead of parms. It takes no input, so the desc text is fixed.
	 */
	protected String wFeatureNotLicensed() {
		String returnval = null;
		if ((doc != null) && (rootElement != null)) {

			try {  
				Element licenseMgrElement = doc.createElement("characteristic");
				rootElement.appendChild(licenseMgrElement);

				licenseMgrElement.setAttribute("type", "LicenseMgr");
				licenseMgrElement.setAttribute("version", DSD_VERSION);

				Element existingLicenseError = doc.createElement("characteristic-error");
				licenseMgrElement.appendChild(existingLicenseError);
				existingLicenseError.setAttribute("type", "ExistingLicense");
				existingLicenseError.setAttribute("desc", "Feature is not licensed");
				

				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}

	/**
	 * Success result: the outcome sits in the desc attribute of a nested characteristic of type
	 * LicenseMgr. The fixed-result builders below share this shape and differ only in the nested
	 * element name and the desc text.
	 */
	protected String wApplyLicensePassed() {
		String returnval = null;
		if ((doc != null) && (rootElement != null)) {

			try {  
				Element licenseMgrElement = doc.createElement("characteristic");
				rootElement.appendChild(licenseMgrElement);

				licenseMgrElement.setAttribute("type", "LicenseMgr");
				licenseMgrElement.setAttribute("version", DSD_VERSION);

				// A plain characteristic tag marks success; the failure builders use
				// characteristic-error for the same nested slot.
				Element resultElement = doc.createElement("characteristic");
				licenseMgrElement.appendChild(resultElement);
				resultElement.setAttribute("type", "LicenseMgr");
				resultElement.setAttribute("desc", "APPLY_LICENSE_SUCCESSFUL");

				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}

	/**
	 * Failure counterpart of wApplyLicensePassed, with desc APPLY_LICENSE_FAILED.
	 */
	protected String wApplyLicenseFailed() {
		String returnval = null;
		if ((doc != null) && (rootElement != null)) {

			try {  
				Element licenseMgrElement = doc.createElement("characteristic");
				rootElement.appendChild(licenseMgrElement);

				licenseMgrElement.setAttribute("type", "LicenseMgr");
				licenseMgrElement.setAttribute("version", DSD_VERSION);

				// The characteristic-error tag sets this result apart from the success case by
				// element name as well as by desc.
				Element resultElement = doc.createElement("characteristic-error");
				licenseMgrElement.appendChild(resultElement);
				resultElement.setAttribute("type", "LicenseMgr");
				resultElement.setAttribute("desc", "APPLY_LICENSE_FAILED");

				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}

	/**
	 * Fixed success result for removal, built like wApplyLicensePassed with desc
	 * REMOVE_LICENSE_SUCCESSFUL.
	 */
	protected String wRemoveLicensePassed() {
		String returnval = null;
		if ((doc != null) && (rootElement != null)) {

			try {  
				Element licenseMgrElement = doc.createElement("characteristic");
				rootElement.appendChild(licenseMgrElement);

				licenseMgrElement.setAttribute("type", "LicenseMgr");
				licenseMgrElement.setAttribute("version", DSD_VERSION);

				Element resultElement = doc.createElement("characteristic");
				licenseMgrElement.appendChild(resultElement);
				resultElement.setAttribute("type", "LicenseMgr");
				resultElement.setAttribute("desc", "REMOVE_LICENSE_SUCCESSFUL");

				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}

	/**
	 * Fixed failure result for removal, nested as a characteristic-error with desc
	 * REMOVE_LICENSE_FAILED.
	 */
	protected String wRemoveLicenseFailed() {
		String returnval = null;
		if ((doc != null) && (rootElement != null)) {

			try {  
				Element licenseMgrElement = doc.createElement("characteristic");
				rootElement.appendChild(licenseMgrElement);

				licenseMgrElement.setAttribute("type", "LicenseMgr");
				licenseMgrElement.setAttribute("version", DSD_VERSION);

				Element resultElement = doc.createElement("characteristic-error");
				licenseMgrElement.appendChild(resultElement);
				resultElement.setAttribute("type", "LicenseMgr");
				resultElement.setAttribute("desc", "REMOVE_LICENSE_FAILED");

				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}

	/**
	 * Puts the caller's status directly on the outer LicenseMgr characteristic's desc attribute,
	 * with no nested result element.
	 */
	protected String wLicensePassed(String status) {
		String returnval = null;
		if ((doc != null) && (rootElement != null)) {

			try {  
				Element licenseMgrElement = doc.createElement("characteristic");
				rootElement.appendChild(licenseMgrElement);

				licenseMgrElement.setAttribute("type", "LicenseMgr");
				licenseMgrElement.setAttribute("version", DSD_VERSION);
				// status is stored as given, so the caller decides the full description text.
				licenseMgrElement.setAttribute("desc", status );

				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}

	/**
	 * Failure counterpart of wLicensePassed. Here the outer element itself is
	 * characteristic-error, still typed LicenseMgr and versioned, with status as its desc.
	 */
	protected String wLicenseFailed(String status) {
		String returnval = null;
		if ((doc != null) && (rootElement != null)) {

			try {  
				// Unlike the other builders, the error tag sits directly under the root instead of
				// inside a LicenseMgr characteristic.
				Element licenseMgrElement = doc.createElement("characteristic-error");
				rootElement.appendChild(licenseMgrElement);

				licenseMgrElement.setAttribute("type", "LicenseMgr");
				licenseMgrElement.setAttribute("version", DSD_VERSION);
				licenseMgrElement.setAttribute("desc", status );

				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}

	/**
	 * Fixed error result with desc INVALID_LICENSE_ACTION, built like wApplyLicenseFailed.
	 */
	protected String wInvalidLicenseAction() {
		String returnval = null;
		if ((doc != null) && (rootElement != null)) {

			try {  
				Element licenseMgrElement = doc.createElement("characteristic");
				rootElement.appendChild(licenseMgrElement);

				licenseMgrElement.setAttribute("type", "LicenseMgr");
				licenseMgrElement.setAttribute("version", DSD_VERSION);

				Element resultElement = doc.createElement("characteristic-error");
				licenseMgrElement.appendChild(resultElement);
				resultElement.setAttribute("type", "LicenseMgr");
				resultElement.setAttribute("desc", "INVALID_LICENSE_ACTION");

				returnval=wTransformXml(doc);
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		}
		return returnval;
	}

	/**
	 * Transform a document to XML output in string format
	 * @param xdoc
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	private String wTransformXml(Document xdoc) throws TransformerFactoryConfigurationError, TransformerException {
		// Returns null when doc is null or when any step below throws, because every Exception is
		// caught and dropped. Callers therefore get null after both a failed construction and a
		// failed transform.
		String returnval = null;
		if (doc != null) {
			try {
				// A new factory and transformer are created on each call, so no transformer state
				// carries over between responses.
				TransformerFactory factory = TransformerFactory.newInstance();
				Transformer transformer = factory.newTransformer();

				Properties outFormat = new Properties();
				// Indentation puts each element on its own line; the indent width is left to the
				// transformer implementation.
				outFormat.setProperty( OutputKeys.INDENT , "yes" );
				outFormat.setProperty( OutputKeys.METHOD, "xml" );
				// The returned string starts directly with the wap-provisioningdoc element, with
				// no XML declaration before it.
				outFormat.setProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
				outFormat.setProperty( OutputKeys.VERSION, "1.0" );
				outFormat.setProperty( OutputKeys.ENCODING, "UTF-8" );

				transformer.setOutputProperties( outFormat );

				// Writes starting from doc's own root element, so the whole accumulated tree is
				// written on every call.
				DOMSource domSource = new DOMSource(doc.getDocumentElement());

				// Writes to an in-memory buffer; nothing leaves this method except the returned
				// string.
				OutputStream output = new ByteArrayOutputStream();

				StreamResult result = new StreamResult(output);
				transformer.transform(domSource, result);
				// ByteArrayOutputStream.toString decodes the buffered bytes with the platform
				// default charset.
				returnval = output.toString();
			}
			catch(Exception ex) {
				//do nothing
			}
		}
		// Null here means the caller gets no XML at all, and the builders pass that null straight
		// through.
		return returnval;
	}
}
