/*
 * Reads one XML string into a DOM once in the constructor, then answers lookups for named settings
 * against that tree. Each protected getter passes a fixed tag and key to getString, which scans
 * elements of that tag in document order and returns a string from the first match. The parsed
 * document is the only shared state. When the input is null or fails to parse, the document stays
 * null and every getter returns the literal text "null" rather than a Java null, so callers
 * compare against that string.
 */
package com.symbol.mxmf.csp.licensemgr;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlParsing {
	/**
	 * Features are set on this factory before the constructor creates the builder, because a
	 * builder takes its settings from the factory when it is created.
	 */
	private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	private DocumentBuilder builder;
	/**
	 * Null until a parse succeeds; getString checks it before any lookup.
	 */
	private Document document;
	/**
	 * Errors from builder creation or parsing are printed and swallowed, so a bad string still
	 * yields an object whose getters all answer "null".
	 */
	public XmlParsing(String xml)
	{
		try
		{
			// Keep external entities and DTDs from being loaded
			disableFeature("http://xml.org/sax/features/external-general-entities");
			disableFeature("http://xml.org/sax/features/external-parameter-entities");
			disableFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd");
			builder = factory.newDocumentBuilder();
			// A null input skips parsing and leaves document null.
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
	 * A feature the parser rejects is skipped, so the other settings and builder creation still go
	 * ahead.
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
	 * Characteristic getters return the version attribute of the first characteristic whose type
	 * matches, e.g. type="LicenseMgr" version="1.0" gives "1.0".
	 */
	protected String parseLicenseMgr() {
		return getString("characteristic", "LicenseMgr");
	}

	protected String parseNewLicense() {

		return getString("characteristic", "NewLicense");

	}

	protected String parseExistingLicense() {

		return getString("characteristic", "ExistingLicense");
	}
	
	/**
	 * Parm getters return the value attribute of the first parm whose name matches; an element
	 * with name="LicenseChoice" value="X" yields "X".
	 */
	protected String LicenseChoice() {
		return getString("parm", "LicenseChoice");
	}
	
	protected String LicenseOemConfigBundle() {
		return getString("parm", "OemConfigBundle");
	}
	
	protected String licenseAction() {
		return getString("parm", "LicenseAction");
	}
	
	protected String verifyMethod() {
		return getString("parm", "VerifyMethod");

	}	
	
	protected String verifyStandardFeatureName()
	{
		return getString("parm", "VerifyStandardFeatureName");
	}	
	
	protected String customFeatureName()
	{
		return getString("parm", "VerifyCustomFeatureName");
	}
	
	protected String licenseMethod() {
		return getString("parm", "LicenseMethod");
	}

	protected String licenseBlob() {
		return getString("parm", "LicenseBlob");
	}

    protected String licensePathAndFileName() {
        return getString("parm", "LicensePathAndFileName");
    }

	protected String selectMethod() {
		return getString("parm", "SelectMethod");
	}
	
	protected String selectStandardFeatureName()
	{
		return getString("parm", "SelectStandardFeatureName");
	}	
	
	protected String selectCustomFeatureName()
	{
		return getString("parm", "SelectCustomFeatureName");
	}
	protected String companyName()
	{
		return getString("parm", "CompanyName");
	}

	
	protected String licenseType() {
		return getString("parm", "LicenseType");
	}
	protected String licenseActionZebra() {
		return getString("parm", "LicenseActionZebra");
	}
		
	protected String activationID() {
		return getString("parm", "ActivationID");
	}
	
	protected String preactivatedBlob() {
		return getString("parm", "PreactivatedBlob");
	}

    protected String preactivatedLicensePathAndFileName() {
        return getString("parm", "PreactivatedLicensePathAndFileName");
    }

	protected String activationQuantity() {
		return getString("parm", "ActivationQuantity");
	}
		
	protected String activationIDReturn() {
		return getString("parm", "ActivationIDReturn");
	}
	
	protected String activationIDRefresh() {
		return getString("parm", "ActivationIDRefresh");
	}
	
	protected String ActivationQuantityReturn() {
		return getString("parm", "ActivationQuantityReturn");
	}
	
	
	protected String licenseSource() {
		return getString("parm", "LicenseSource");
	}
	
	protected String preactivatedlicenseSource()
	{
		return getString("parm", "PreactivatedLicenseSource");
	}
	
	protected String preactivatedLicenseMethod()
	{
		return getString("parm", "PreactivatedLicenseMethod");
	}
	
	/**
	 * The key looked up differs from the method name: ServerFriendlyName here, LicenseCloudURL in
	 * the next getter and URL after that.
	 */
	protected String licenseSourceName() {
		return getString("parm", "ServerFriendlyName");
	}

	protected String licenseSourceCloudType() {
		return getString("parm", "LicenseCloudURL");
	}
	
	protected String licenseSourceURL() {
		return getString("parm", "URL");
	}
	
	protected String returnLicenseSource(){
		return getString("parm", "ReturnLicenseSource");
	}
	
	protected String returnAllLicenseSource(){
		return getString("parm", "ReturnAllLicenseSource");
	}
	
	protected String returnAIDLicenseSourceName(){
		return getString("parm", "ReturnAIDLicenseSourceName");
	}

	protected String returnAllAIDLicenseSourceName() {
		return getString("parm", "ReturnAllAIDLicenseSourceName");
	}

    protected String deleteLicenseSourceName() {
        return getString("parm", "DeleteLicenseSourceName");
    }

	protected String featureToAcquire() {
		return getString("parm", "FeatureToAcquire");
	}
	protected String acquireFeatureVersion() {
		return getString("parm", "AcquireFeatureVersion");
	}
	protected String acquireFeatureCount() {
		return getString("parm", "AcquireFeatureCount");
	}

    protected String licenseInfoQueryFilter(){
        return getString("parm", "LicenseInfoQueryFilter");
    }

	
//*************************************Query********************************************************	

	protected String queryExistingLicense() {

		// Query getters echo the key back on a match, so the result is either the key itself or
		// "null" and works as a presence test.
		return getString("characteristic-query", "ExistingLicense");
	}
	
	protected String queryLicenseMgr()
	{
		return getString("characteristic-query", "LicenseMgr");
	}

    protected String queryLicenseInfo()
    {
        return getString("characteristic-query", "QueryLicenseInfo");
    }

    protected String queryAIDListDetails()
    {
        return getString("characteristic-query", "AIDListDetailsQuery");
    }
	
	/**
	 * Looks up SelectCustomFeatureName under parm-query elements, not parm.
	 */
	protected String selectParmQueryValue() {
		return getString("parm-query", "SelectCustomFeatureName");
	}

	protected String selectParmVersionValue() {
		return getString("parm-query", "Version");
	}

	/**
	 * tagName picks one of four branches, and any other tag returns "null". Characteristic
	 * branches match on the type attribute and parm branches on the name attribute.
	 */
	private String getString(String tagName , String attribute)
	{
		String param_name_value;
		if(document != null)
		{
			// getElementsByTagName searches the whole tree, so nesting depth does not matter, and
			// a later element with the same type is never reached.
			if(tagName.equals("characteristic"))
			{
				NodeList nodeList = document.getElementsByTagName(tagName);
					if(nodeList!= null && nodeList.getLength()>0)
					{
						int nodelistsize = nodeList.getLength();
						for(int x = 0; x<nodelistsize;x++)
						{
							// A null type ends the whole scan at once with "null" instead of
							// moving on to the next element.
							param_name_value = nodeList.item(x).getAttributes().getNamedItem("type").getNodeValue();
							if(param_name_value == null)
							{
								return "null";
							}
							if(param_name_value.equals(attribute))
							{
								// Only the first matching element is read; its version becomes the
								// result.
								param_name_value = nodeList.item(x).getAttributes().getNamedItem("version").getNodeValue();
								if(param_name_value == null)
								{
									param_name_value = "null";
								}
								return param_name_value;
							}
						}
						
					}
					// Reached when no element matched or no element of this tag exists.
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
							// Value of the matching parm; an attribute written as value="" comes
							// back as an empty string, not "null".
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
							// Returns the key, not any attribute of the element.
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
							// Same echo as the characteristic-query branch, matched on name
							// instead of type.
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
		
		// Each path ends in a found attribute string or the text "null", never a Java null.
		return param_name_value;
		
		
	}
	
}
