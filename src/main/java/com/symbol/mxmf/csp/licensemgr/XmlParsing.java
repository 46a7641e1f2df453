package com.symbol.mxmf.csp.licensemgr;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads license-manager request values from an XML string. Every getter returns the text "null",
 * never a Java null, when there is no document or no matching element, so callers compare against
 * that string.
 */
public class XmlParsing {
	private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	private DocumentBuilder builder;
	private Document document;
	public XmlParsing(String xml)
	{
		try
		{
			// Keep external entities and DTDs from being loaded
			disableFeature("http://xml.org/sax/features/external-general-entities");
			disableFeature("http://xml.org/sax/features/external-parameter-entities");
			disableFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd");
			// The builder is created after the features are switched off because factory settings
			// apply only to builders made afterwards.
			builder = factory.newDocumentBuilder();
			// With null input, or on any parse failure caught below, document stays null and every
			// getter yields "null".
			if(xml != null)
			{
				document = builder.parse(new InputSource(new StringReader(xml)));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches one parser feature off. A parser that rejects the feature throws, and that is
	 * ignored so construction goes on with the other settings.
	 */
	private void disableFeature(String feature)
	{
		try
		{
			factory.setFeature(feature, false);
		}
		catch (ParserConfigurationException e) {
			// The parser does not support this feature
		}
	}
	
	/**
	 * Returns the version attribute of the characteristic whose type is LicenseMgr, not its type.
	 */
	protected String parseLicenseMgr() {
		String requestLicenseMgr =getString("characteristic", "LicenseMgr");
		return requestLicenseMgr;
	}

	protected String parseNewLicense() {

		String requestNewLicense =getString("characteristic", "NewLicense");
		return requestNewLicense;

	}

	protected String parseExistingLicense() {

		String requestExistingLicense =getString("characteristic", "ExistingLicense");
		return requestExistingLicense;
	}
	
	/**
	 * This getter and the ones after it return the value attribute of the first parm element with
	 * the given name.
	 */
	protected String LicenseChoice() {
		String requestExistingLicense =getString("parm", "LicenseChoice");
		return requestExistingLicense;
	}
	
	protected String LicenseOemConfigBundle() {
		String requestExistingLicense =getString("parm", "OemConfigBundle");
		return requestExistingLicense;
	}
	
	protected String licenseAction() {
		String requestExistingLicense =getString("parm", "LicenseAction");
		return requestExistingLicense;
	}
	
	protected String verifyMethod() {
		String requestExistingLicense =getString("parm", "VerifyMethod");
		return requestExistingLicense;

	}	
	
	protected String verifyStandardFeatureName()
	{
		String requestExistingLicense =getString("parm", "VerifyStandardFeatureName");
		return requestExistingLicense;
	}	
	
	protected String customFeatureName()
	{
		// The key is VerifyCustomFeatureName even though the method name lacks the Verify prefix.
		String requestExistingLicense =getString("parm", "VerifyCustomFeatureName");
		return requestExistingLicense;
	}
	
	protected String licenseMethod() {
		String requestExistingLicense =getString("parm", "LicenseMethod");
		return requestExistingLicense;
	}

	protected String licenseBlob() {
		String requestExistingLicense =getString("parm", "LicenseBlob");
		return requestExistingLicense;
	}

    protected String licensePathAndFileName() {
        String requestExistingLicense =getString("parm", "LicensePathAndFileName");
        return requestExistingLicense;
    }

	protected String selectMethod() {
		String requestExistingLicense =getString("parm", "SelectMethod");
		return requestExistingLicense;
	}
	
	protected String selectStandardFeatureName()
	{
		String requestExistingLicense =getString("parm", "SelectStandardFeatureName");
		return requestExistingLicense;
	}	
	
	protected String selectCustomFeatureName()
	{
		String requestExistingLicense =getString("parm", "SelectCustomFeatureName");
		return requestExistingLicense;
	}
	protected String companyName()
	{
		String requestExistingLicense =getString("parm", "CompanyName");
		return requestExistingLicense;
	}

	
	protected String licenseType() {
		String requestExistingLicense =getString("parm", "LicenseType");
		return requestExistingLicense;
	}
	protected String licenseActionZebra() {
		String requestExistingLicense =getString("parm", "LicenseActionZebra");
		return requestExistingLicense;
	}
		
	protected String activationID() {
		String requestExistingLicense =getString("parm", "ActivationID");
		return requestExistingLicense;
	}
	
	protected String preactivatedBlob() {
		String requestExistingLicense =getString("parm", "PreactivatedBlob");
		return requestExistingLicense;
	}

    protected String preactivatedLicensePathAndFileName() {
        String requestExistingLicense =getString("parm", "PreactivatedLicensePathAndFileName");
        return requestExistingLicense;
    }

	protected String activationQuantity() {
		String requestExistingLicense =getString("parm", "ActivationQuantity");
		return requestExistingLicense;
	}
		
	protected String activationIDReturn() {
		String requestExistingLicense =getString("parm", "ActivationIDReturn");
		return requestExistingLicense;
	}
	
	protected String activationIDRefresh() {
		String requestExistingLicense =getString("parm", "ActivationIDRefresh");
		return requestExistingLicense;
	}
	
	protected String ActivationQuantityReturn() {
		String requestExistingLicense =getString("parm", "ActivationQuantityReturn");
		return requestExistingLicense;
	}
	
	
	protected String licenseSource() {
		String requestExistingLicense =getString("parm", "LicenseSource");
		return requestExistingLicense;
	}
	
	protected String preactivatedlicenseSource()
	{
		String requestExistingLicense =getString("parm", "PreactivatedLicenseSource");
		return requestExistingLicense;
	}
	
	protected String preactivatedLicenseMethod()
	{
		String requestExistingLicense =getString("parm", "PreactivatedLicenseMethod");
		return requestExistingLicense;
	}
	
	protected String licenseSourceName() {
		// The parm key is ServerFriendlyName, which differs from the method name.
		String requestExistingLicense =getString("parm", "ServerFriendlyName");
		return requestExistingLicense;
	}

	protected String licenseSourceCloudType() {
		// The parm key is LicenseCloudURL, which differs from the method name.
		String requestExistingLicense =getString("parm", "LicenseCloudURL");
		return requestExistingLicense;
	}
	
	protected String licenseSourceURL() {
		String requestExistingLicense =getString("parm", "URL");
		return requestExistingLicense;
	}
	
	protected String returnLicenseSource(){
		String requestExistingLicense =getString("parm", "ReturnLicenseSource");
		return requestExistingLicense;
	}
	
	protected String returnAllLicenseSource(){
		String requestExistingLicense =getString("parm", "ReturnAllLicenseSource");
		return requestExistingLicense;
	}
	
	protected String returnAIDLicenseSourceName(){
		String requestExistingLicense =getString("parm", "ReturnAIDLicenseSourceName");
		return requestExistingLicense;
	}

	protected String returnAllAIDLicenseSourceName() {
		String requestExistingLicense = getString("parm", "ReturnAllAIDLicenseSourceName");
		return requestExistingLicense;
	}

    protected String deleteLicenseSourceName() {
        String requestExistingLicense = getString("parm", "DeleteLicenseSourceName");
        return requestExistingLicense;
    }

	protected String featureToAcquire() {
		String requestExistingLicense =getString("parm", "FeatureToAcquire");
		return requestExistingLicense;
	}
	protected String acquireFeatureVersion() {
		String requestExistingLicense =getString("parm", "AcquireFeatureVersion");
		return requestExistingLicense;
	}
	protected String acquireFeatureCount() {
		String requestExistingLicense =getString("parm", "AcquireFeatureCount");
		return requestExistingLicense;
	}

    protected String licenseInfoQueryFilter(){
        String requestExistingLicense =getString("parm", "LicenseInfoQueryFilter");
        return requestExistingLicense;
    }

	
//*************************************Query********************************************************	

	protected String queryExistingLicense() {

		// Query getters return the matched type itself rather than a version, so a result equal to
		// the key means the element is present. For example, a characteristic-query with type
		// ExistingLicense yields "ExistingLicense".
		String requestLicenseMgr =getString("characteristic-query", "ExistingLicense");
		return requestLicenseMgr;
	}
	
	protected String queryLicenseMgr()
	{
		String requestLicenseMgr =getString("characteristic-query", "LicenseMgr");
		return requestLicenseMgr;
	}

    protected String queryLicenseInfo()
    {
        String requestLicenseMgr =getString("characteristic-query", "QueryLicenseInfo");
        return requestLicenseMgr;
    }

    protected String queryAIDListDetails()
    {
        String requestLicenseMgr =getString("characteristic-query", "AIDListDetailsQuery");
        return requestLicenseMgr;
    }
	
	protected String selectParmQueryValue() {
		// Only the name of a parm-query is checked. The result is "SelectCustomFeatureName" when
		// present, else "null".
		String requestLicenseMgr =getString("parm-query", "SelectCustomFeatureName");
		return requestLicenseMgr;
	}

	protected String selectParmVersionValue() {
		String requestVersionValue =getString("parm-query", "Version");
		return requestVersionValue;
	}

	/**
	 * The tag name decides which attribute is matched (type or name) and which is returned. Nodes
	 * are scanned in document order and the first match wins, so later duplicates are ignored. An
	 * unknown tag gives "null".
	 */
	private String getString(String tagName , String attribute)
	{
		String param_name_value;
		if(document != null)
		{
			if(tagName.equals("characteristic"))
			{
				NodeList nodeList = document.getElementsByTagName(tagName);
					if(nodeList!= null && nodeList.getLength()>0)
					{
						int nodelistsize = nodeList.getLength();
						for(int x = 0; x<nodelistsize;x++)
						{
							// A null type value ends the whole scan with "null" rather than moving
							// on to later nodes.
							param_name_value = nodeList.item(x).getAttributes().getNamedItem("type").getNodeValue();
							if(param_name_value == null)
							{
								return "null";
							}
							if(param_name_value.equals(attribute))
							{
								param_name_value = nodeList.item(x).getAttributes().getNamedItem("version").getNodeValue();
								if(param_name_value == null)
								{
									param_name_value = "null";
								}
								return param_name_value;
							}
						}
						
					}
					// Reached when no characteristic type matched.
					param_name_value = "null";
			}
			else if(tagName.equals("parm"))
			{
				
				NodeList nodeList = document.getElementsByTagName(tagName);
				if(nodeList!= null && nodeList.getLength()>0)
				{
					int nodelistsize = nodeList.getLength();
					for(int x = 0; x<nodelistsize;x++)
					{
						param_name_value = nodeList.item(x).getAttributes().getNamedItem("name").getNodeValue();
						if(param_name_value == null)
						{
							return "null";
						}
						if(param_name_value.equals(attribute))
						{
							// For a parm, the result is its value attribute, not its name.
							param_name_value = nodeList.item(x).getAttributes().getNamedItem("value").getNodeValue();
							
							if(param_name_value == null)
							{
								param_name_value = "null";
							}
							
							return param_name_value;
						}
					}
					
				}
				param_name_value = "null";
			}
			else if (tagName.equals("characteristic-query")){
				
				NodeList nodeList = document.getElementsByTagName(tagName);
				if(nodeList!= null && nodeList.getLength()>0)
				{
					int nodelistsize = nodeList.getLength();
					for(int x = 0; x<nodelistsize;x++)
					{
						param_name_value = nodeList.item(x).getAttributes().getNamedItem("type").getNodeValue();
						if(param_name_value == null)
						{
							return "null";
						}
						if(param_name_value.equals(attribute))
						{
							return param_name_value;
						}
					}
					
				}
				param_name_value = "null";
				
				
			}
			
			else if(tagName.equals("parm-query"))
			{
				NodeList nodeList = document.getElementsByTagName(tagName);
				if(nodeList!= null && nodeList.getLength()>0)
				{
					int nodelistsize = nodeList.getLength();
					for(int x = 0; x<nodelistsize;x++)
					{
						param_name_value = nodeList.item(x).getAttributes().getNamedItem("name").getNodeValue();
						
						if(param_name_value == null)
						{
							return "null";
						}
						if(param_name_value.equals(attribute))
						{
							return param_name_value;
						}
					}
					
				}
				param_name_value = "null";
			}
			else
			{
				param_name_value = "null";
			}
		}
		else
		{
			param_name_value = "null";
		}
		
		return param_name_value;
		
		
	}
	
}
